package com.solsatra.android.GAND.GloftM3HP.GLUtils;

/**
 * Marks the billing model's settings holder; it declares nothing.
 */
public interface Config {
}
