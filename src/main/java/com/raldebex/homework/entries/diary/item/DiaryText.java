package com.raldebex.homework.entries.diary.item;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldebex.homework.shared.TypeFaceUtil;

/**
 * A text row of a diary page. Its view is a borderless EditText in the diary font and text size.
 */
public class DiaryText implements IDairyRow {

    private EditText editText;
    private KeyListener editKeyListener; // kept so that edit mode can be switched back on
    private int position;

    public DiaryText(Context context) {
        editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setBackground(null);
        editText.setTypeface(TypeFaceUtil.getFont(context));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TypeFaceUtil.getDIARY_TEXT_SIZE(context, TypeFaceUtil.TEXTTYPE.PDIARY));
        editKeyListener = editText.getKeyListener();
    }

    /**
     * Shows at most maxLines lines and refuses line breaks beyond that count. Only line breaks are
     * counted, not lines wrapped by the width; text that would add a break too many is cut before
     * that break.
     */
    public void setMaxLimitLines(final int maxLines) {
        editText.setMaxLines(maxLines);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                int keptBreaks = countBreaks(dest, 0, dstart) + countBreaks(dest, dend, dest.length());
                int allowedBreaks = maxLines - 1 - keptBreaks;
                int breaks = 0;
                for (int i = start; i < end; i++) {
                    if (source.charAt(i) == '\n') {
                        breaks++;
                        if (breaks > allowedBreaks) {
                            return source.subSequence(start, i);
                        }
                    }
                }
                return null; // accept as is
            }
        }});
    }

    private static int countBreaks(CharSequence text, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    @Override
    public void setHint(String tag) {
        editText.setHint(tag);
    }

    @Override
    public String getContent() {
        return editText.getText().toString();
    }

    @Override
    public void setContent(String tag) {
        editText.setText(tag);
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    @Override
    public View getView() {
        return editText;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * true makes the text editable, false read-only (no keyboard input, no focus, no cursor).
     */
    @Override
    public void setEditMode(boolean mode) {
        if (mode) {
            editText.setKeyListener(editKeyListener);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setCursorVisible(true);
        } else {
            editText.clearFocus();
            editText.setKeyListener(null);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
        }
    }
}
