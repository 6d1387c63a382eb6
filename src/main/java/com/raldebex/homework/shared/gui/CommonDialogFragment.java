/*
 * Abstract DialogFragment that shows a title-less dialog built from dialog_fragment_common, with
 * OK and Cancel buttons routed to subclass hooks. onCreateDialog removes the title bar,
 * onCreateView inflates the layout, hides the progress bar and image and applies a font, and
 * onClick maps each button to okButtonEvent or cancelButtonEvent. Subclasses supply those hooks
 * and may set adRequest and call createBanner to add an ad.
 */
package com.raldebex.homework.shared.gui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class CommonDialogFragment extends DialogFragment implements View.OnClickListener {
    protected raldeBexButton But_common_ok;
    protected raldeBexButton But_common_cancel;
    protected RelativeLayout RL_common_view;
    protected TextView TV_common_content;
    protected ImageView IV_common_dialog;
    protected ProgressBar Progress_Check;
    protected Typeface font;
    protected AdRequest adRequest;
    protected AdView mAdViewCommonDialog;
    protected LinearLayout mAdViewLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, and the view from onCreateView
        // is attached only after this dialog is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * mAdViewLayout is assigned in onCreateView, so this works only once the view exists; it loads
     * the protected adRequest, which has no setter here, and leaves the container's visibility as
     * the layout defines it.
     */
    public void createBanner(String id) {
        mAdViewCommonDialog = new AdView(getContext());
        mAdViewCommonDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdViewCommonDialog.setAdUnitId(id);
        mAdViewLayout.addView(mAdViewCommonDialog);
        mAdViewCommonDialog.loadAd(adRequest);

    }

    /**
     * Takes effect only when called before onCreateView; afterwards the stored font is not
     * reapplied.
     */
    public void setFont(Typeface font) {
        this.font = font;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_fragment_common, container);
        mAdViewLayout = (LinearLayout) rootView.findViewById(R.id.adViewCommonDialog);
        Progress_Check = (ProgressBar) rootView.findViewById(R.id.Progress_Check);
        Progress_Check.setVisibility(View.GONE);
        TV_common_content = (TextView) rootView.findViewById(R.id.TV_common_content);
        IV_common_dialog = (ImageView) rootView.findViewById(R.id.IV_common_dialog);
        IV_common_dialog.setVisibility(View.GONE);
        But_common_ok = (raldeBexButton) rootView.findViewById(R.id.But_common_ok);
        But_common_cancel = (raldeBexButton) rootView.findViewById(R.id.But_common_cancel);
        But_common_ok.setOnClickListener(this);
        But_common_cancel.setOnClickListener(this);
        if (font == null)
            TypeFaceUtil.setFont(getActivity(), rootView);
        else
            TypeFaceUtil.setFont(getActivity(), rootView, font);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Neither hook is followed by dismiss here, so closing the dialog is up to the subclass.
        switch (v.getId()) {
            case R.id.But_common_ok:
                okButtonEvent();
                break;
            case R.id.But_common_cancel:
                cancelButtonEvent();
                break;
        }
    }
    protected abstract void okButtonEvent();

    protected abstract void cancelButtonEvent();
}
