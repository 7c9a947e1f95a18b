package com.motorola.cn.devicemigration;

/**
 * A centralized class that lists resource IDs and variable IDs for data binding library
 */
public class BR {
    /**
     * Binding ids are small ints; zero is reserved for the all-variables entry below.
     */
    public static final int viewModel = 1;
    public static final int _all = 0;
}
