package com.motorola.cn.devicemigration;

/**
 * This class is used to trigger data binding.
 */
public class DataBindingTriggerClass {
}
