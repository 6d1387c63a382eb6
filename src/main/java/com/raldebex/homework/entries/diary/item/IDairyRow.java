/*
 * Contract for one row of a diary entry, giving its type code (text, photo or web block), its
 * view, its content and hint, its list position and its edit mode.
 */
package com.raldebex.homework.entries.diary.item;

import android.view.View;

public interface IDairyRow {
	public final static int TYPE_TEXT = 0;
	public final static int TYPE_PHOTO = 1;
	public final static int TYPE_WEB_BLOCK = 2;

	public void setHint(String tag);

	public String getContent();

	public int getType();

	public View getView();

	public int getPosition();

	public void setPosition(int pos);

	public void setEditMode(boolean mode);

    public void setContent(String tag);
}
