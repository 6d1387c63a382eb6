/*
 * Single-button confirmation for writing to social media. onAttach binds the host as a
 * WriteSNSDialogCallback. onViewCreated hides the ad area and the Cancel button and sets the
 * prompt text. OK notifies the host through onWriteSNS, destroys any ad view, then dismisses the
 * dialog.
 */
package com.raldebex.homework.entries;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class DiaryWriteSNSDialogFragment extends CommonDialogFragment {

    private WriteSNSDialogCallback callback;

    public interface WriteSNSDialogCallback {
        void onWriteSNS();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement WriteSNSDialogCallback, the exception is swallowed
            // and callback stays null.
            callback = (WriteSNSDialogCallback) context;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(true);
        mAdViewLayout.setVisibility(View.GONE);
        // With Cancel hidden, the dialog can be closed only through OK or by touching outside it,
        // which the line above enables.
        But_common_cancel.setVisibility(View.GONE);
        TV_common_content.setText(getString(R.string.really_write_sns));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void okButtonEvent() {
        callback.onWriteSNS();
        if (mAdViewCommonDialog != null) {
            mAdViewCommonDialog.destroy();
        }
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {

        if (mAdViewCommonDialog != null) {
            mAdViewCommonDialog.destroy();
        }
        dismiss();
    }
}
