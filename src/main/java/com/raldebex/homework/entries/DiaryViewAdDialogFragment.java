/*
 * Dialog asking whether to watch a rewarded ad. Its text is formatted with PaperUtil.REWARD_VALUE.
 * OK calls the host's onOkAdView and closes the dialog, while Cancel only closes it. The host
 * Activity is bound as a ViewAdDialogCallback in onAttach.
 */
package com.raldebex.homework.entries;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class DiaryViewAdDialogFragment extends CommonDialogFragment {

    private ViewAdDialogCallback callback;

    public DiaryViewAdDialogFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement ViewAdDialogCallback, callback stays null.
            callback = (ViewAdDialogCallback) context;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        // The guide string is a format pattern whose placeholder receives the reward value.
        TV_common_content.setText(String.format(getString(R.string.ask_reward_view_guide), PaperUtil.REWARD_VALUE));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void okButtonEvent() {
        callback.onOkAdView();
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        dismiss();
    }

    public interface ViewAdDialogCallback {
        void onOkAdView();
    }
}
