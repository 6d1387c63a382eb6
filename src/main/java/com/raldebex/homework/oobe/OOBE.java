/*
 * Declares one constant, MAIN_PAGE, with the value 0.
 */
package com.raldebex.homework.oobe;

public interface OOBE {
    int MAIN_PAGE = 0;
}
