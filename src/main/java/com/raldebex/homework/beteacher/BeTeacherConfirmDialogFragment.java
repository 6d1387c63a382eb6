/*
 * Yes/no dialog that shows a text and, on OK, calls onOkButton on its callback before dismissing;
 * cancel only dismisses. onAttach takes the callback from the hosting context, so the host must
 * implement BeTeacherConfirmDialogCallback or the cast throws. onCreateDialog falls back to the
 * target fragment only while the callback is still null.
 */
package com.raldebex.homework.beteacher;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class BeTeacherConfirmDialogFragment extends CommonDialogFragment {

    /**
     * Read once in onViewCreated, so setText must run before the view is created to take effect.
     */
    private String            content   = "";
    private BeTeacherConfirmDialogCallback callback;

    public static BeTeacherConfirmDialogFragment newInstance() {
        Bundle args = new Bundle();
        BeTeacherConfirmDialogFragment fragment = new BeTeacherConfirmDialogFragment();
        return fragment;
    }

    public interface BeTeacherConfirmDialogCallback {
        void onOkButton();
    }

    public BeTeacherConfirmDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            if (callback == null) {
                callback = (BeTeacherConfirmDialogCallback)getTargetFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A touch outside closes the dialog like cancel, without calling the callback.
        getDialog().setCanceledOnTouchOutside(true);

        super.onViewCreated(view, savedInstanceState);

        TV_common_content.setText(content);
    }

    public void setText(String txt) {
        content = txt;
    }

    @Override
    protected void okButtonEvent() {
        // The callback runs before dismiss; in BeTeacherActivity it starts completeStamp.
        callback.onOkButton();
        this.dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (BeTeacherConfirmDialogCallback)context;
    }

}
