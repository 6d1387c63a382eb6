/*
 * Debug logger whose d method ignores its arguments, so calls print nothing.
 */
package com.raldebex.homework.shared;

public class L {
    public static void d(String TAG, String msg) {}
}
