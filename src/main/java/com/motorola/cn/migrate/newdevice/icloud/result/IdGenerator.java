/*
 * Hands out consecutive int ids starting at 1 from one shared AtomicInteger, so concurrent callers
 * each get a distinct value until the counter wraps past Integer.MAX_VALUE.
 */
package com.motorola.cn.migrate.newdevice.icloud.result;

import java.util.concurrent.atomic.AtomicInteger;

public enum IdGenerator {
    INSTANCE;

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    public int get() {
        return idGenerator.getAndAdd(1);
    }
}
