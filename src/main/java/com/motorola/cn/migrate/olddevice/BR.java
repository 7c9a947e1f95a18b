/*
 * Data-binding variable ids, matched by name in DataBinderMapperImpl's InnerBrLookup.
 */
package com.motorola.cn.migrate.olddevice;

public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
