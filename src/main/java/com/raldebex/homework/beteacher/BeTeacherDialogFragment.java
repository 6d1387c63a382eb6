/*
 * Shows a confirmation dialog with a single OK button. Its message comes from setText. Pressing OK
 * calls onSubmitSuccess on a BeTeacherDialogCallback and then dismisses the dialog. The callback
 * is taken from the host context in onAttach, or from the target fragment if it is still null when
 * the dialog is built.
 */
package com.raldebex.homework.beteacher;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class BeTeacherDialogFragment extends CommonDialogFragment {

    private String content = "";
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateDialog, so the target
     * fragment is only consulted when this is still null at that point.
     */
    private BeTeacherDialogCallback callback;

    public static BeTeacherDialogFragment newInstance() {
        Bundle args = new Bundle();
        BeTeacherDialogFragment fragment = new BeTeacherDialogFragment();
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            if(callback == null)
                callback = (BeTeacherDialogCallback) getTargetFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        super.onViewCreated(view, savedInstanceState);
        // The message is read only here, so setText must be called before the view is created;
        // later calls do not change the text already shown.
        TV_common_content.setText(content);
        // Hiding the cancel button leaves OK as the only button, and OK is the only path that
        // reaches the callback.
        But_common_cancel.setVisibility(View.GONE);
    }

    public void setText(String text) {
        content = text;
    }

    @Override
    protected void okButtonEvent() {
        callback.onSubmitSuccess();
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host context does not implement
        // BeTeacherDialogCallback, so every host activity must implement it.
        callback = (BeTeacherDialogCallback) context;
    }

    public interface BeTeacherDialogCallback {
        void onSubmitSuccess();
    }

}
