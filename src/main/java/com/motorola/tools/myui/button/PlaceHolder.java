package com.motorola.tools.myui.button;

/**
 * 用于占位
 */
public class PlaceHolder {
}
