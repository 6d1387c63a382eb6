/*
 * Contract for a topic entry: an id, an editable title, count, color and pinned flag, a drawable
 * icon, and a type from the three constants below.
 */
package com.raldebex.homework.main.topic;

import android.support.annotation.DrawableRes;

public interface ITopic {
    int TYPE_CONTACTS = 0;
    int TYPE_DIARY = 1;
    int TYPE_MEMO = 2;


    long getId();

    String getTitle();

    long getCount();

    @DrawableRes
    int getIcon();

    boolean isPinned();

    void setPinned(boolean toggle);

    int getColor();

    void setColor(int color);

    void setCount(long count);

    void setTitle(String title);

    int getType();
}
