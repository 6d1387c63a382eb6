package com.raldebex.homework.entries.diary;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

/**
 * Asks whether the whole diary page should be cleared. OK calls the host's onClear, cancel only
 * closes the dialog. The host must implement ClearDialogCallback.
 */
public class ClearDialogFragment extends CommonDialogFragment {

    private ClearDialogCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (ClearDialogCallback) context;
        } catch (ClassCastException e) {
            // host is not a callback; OK then only dismisses
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        mAdViewLayout.setVisibility(View.GONE);
        TV_common_content.setText(getString(R.string.diary_clear_message));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void okButtonEvent() {
        if (callback != null) {
            callback.onClear();
        }
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        dismiss();
    }

    public interface ClearDialogCallback {
        void onClear();
    }
}
