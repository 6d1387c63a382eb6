/*
 * Confirmation dialog shown before leaving a screen. onAttach binds the hosting Activity as a
 * BackDialogCallback, and onViewCreated sets the back message once the view exists. OK reports
 * onBack to the host and closes the dialog, while Cancel only closes it.
 */
package com.raldebex.homework.entries;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class ActivityBackDialogFragmentFrom extends CommonDialogFragment {

    private BackDialogCallback callback;

    public interface BackDialogCallback {
        void onBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement BackDialogCallback, the cast failure is swallowed
            // and callback stays null.
            callback = (BackDialogCallback) context;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        super.onViewCreated(view, savedInstanceState);
        TV_common_content.setText(getString(R.string.diary_back_message));
    }

    @Override
    protected void okButtonEvent() {
        callback.onBack();
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        dismiss();
    }
}
