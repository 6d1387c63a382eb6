/*
 * Lets a caller query and switch an object's edit mode.
 */
package com.raldebex.homework.shared;

public interface EditMode {
    boolean isEditMode();
    void setEditMode(boolean mode);
}
