/*
 * Declares an empty public class in the theme package, with no fields or methods.
 */
package com.motorola.tools.myui.theme;

public class PlaceHolder {
}
