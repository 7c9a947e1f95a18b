// Stand-in for AOSP setupcompat's Mixin marker (no artifact is served): a part of a setup page.
package com.google.android.setupcompat.template;

public interface Mixin {}
