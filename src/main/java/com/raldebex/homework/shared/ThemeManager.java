package com.raldebex.homework.shared;

/**
 * Holder for the app's theme colours; adapters keep a reference to it.
 */
public class ThemeManager {
}
