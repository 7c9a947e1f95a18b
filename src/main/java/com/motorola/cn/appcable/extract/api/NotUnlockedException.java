/*
 * Checked exception with a fixed message for a never-unlocked key bag.
 */
package com.motorola.cn.appcable.extract.api;

public class NotUnlockedException extends Exception {
    public NotUnlockedException() {
        super("Key bag was never unlocked");
    }
}
