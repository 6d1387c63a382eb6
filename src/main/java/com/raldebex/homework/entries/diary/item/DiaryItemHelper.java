package com.raldebex.homework.entries.diary.item;

import android.text.TextUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of a diary page and their views in the given container in the same order.
 */
public class DiaryItemHelper {

    private LinearLayout container;
    private List<IDairyRow> items = new ArrayList<>();

    public DiaryItemHelper(LinearLayout container) {
        this.container = container;
    }

    /**
     * Empties the page: no rows and no views.
     */
    public void initDiary() {
        items.clear();
        container.removeAllViews();
    }

    /**
     * Appends the row and shows its view at the end of the container.
     */
    public void createItem(IDairyRow item) {
        items.add(item);
        container.addView(item.getView());
    }

    public IDairyRow get(int position) {
        return items.get(position);
    }

    public int getItemSize() {
        return items.size();
    }

    /**
     * Drops the row from the list only; the caller removes its view from the container.
     */
    public void remove(int position) {
        items.remove(position);
    }

    /**
     * After a removal at position, the rows at position - 1 and position are neighbours. When both
     * are text, the second one's text is appended to the first on a new line and the second row
     * and its view are removed.
     */
    public void mergerAdjacentText(int position) {
        if (position < 1 || position >= items.size()) {
            return;
        }
        IDairyRow prev = items.get(position - 1);
        IDairyRow next = items.get(position);
        if (prev.getType() != IDairyRow.TYPE_TEXT || next.getType() != IDairyRow.TYPE_TEXT) {
            return;
        }

        String first = prev.getContent();
        String second = next.getContent();
        if (TextUtils.isEmpty(first)) {
            prev.setContent(second);
        } else if (!TextUtils.isEmpty(second)) {
            prev.setContent(first + "\n" + second);
        }

        items.remove(position);
        container.removeView(next.getView());
    }

    /**
     * Renumbers the rows 0..n-1 in list order.
     */
    public void resortPosition() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
    }

    /**
     * The text of all text rows, joined with line breaks; rows without text are skipped, so the
     * result is empty when the page holds no text.
     */
    public String getTextContents() {
        StringBuilder sb = new StringBuilder();
        for (IDairyRow item : items) {
            if (item.getType() != IDairyRow.TYPE_TEXT) {
                continue;
            }
            String content = item.getContent();
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(content);
        }
        return sb.toString();
    }
}
