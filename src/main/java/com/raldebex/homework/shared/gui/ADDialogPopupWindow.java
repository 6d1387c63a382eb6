/*
 * Popup with a message, OK and Cancel buttons and an optional medium-rectangle banner, built on
 * HAPopupDialog. The superclass constructor calls onCreate, which inflates ad_dialog_common, hides
 * the progress bar, image and ad container, and wires both buttons to this class's onClick, which
 * only dismisses. Callers then set the message, font, ad request and banner, and show the popup
 * through the inherited methods.
 */
package com.raldebex.homework.shared.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ADDialogPopupWindow extends HAPopupDialog implements View.OnClickListener{
    /**
     * onCreate assigns these fields while the superclass constructor is still running, so giving
     * any of them an initializer would reset it after onCreate had set it.
     */
    protected raldeBexButton But_common_ok;
    protected raldeBexButton But_common_cancel;
    protected TextView TV_common_content;
    protected ImageView IV_common_dialog;
    protected ProgressBar Progress_Check;
    protected Typeface font;
    protected AdView mAdViewCommonDialog;
    protected LinearLayout mAdViewLayout;
    private AdRequest adRequest;
    private ViewGroup root;
    private TextView tvMsg;
    private String msg;

    @Override
    protected void onCreate() {
        final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (ViewGroup) inflater.inflate(R.layout.ad_dialog_common, null);
        setContentView(root);
        mAdViewLayout = (LinearLayout) root.findViewById(R.id.adViewCommonDialog);
        Progress_Check = (ProgressBar) root.findViewById(R.id.Progress_Check);
        Progress_Check.setVisibility(View.GONE);
        TV_common_content = (TextView) root.findViewById(R.id.TV_common_content);
        IV_common_dialog = (ImageView) root.findViewById(R.id.IV_common_dialog);
        IV_common_dialog.setVisibility(View.GONE);
        // Same id as TV_common_content, so tvMsg and TV_common_content are one view.
        tvMsg = (TextView) root.findViewById(R.id.TV_common_content);
        But_common_ok = (raldeBexButton) root.findViewById(R.id.But_common_ok);
        But_common_cancel = (raldeBexButton) root.findViewById(R.id.But_common_cancel);
        But_common_ok.setOnClickListener(this);
        But_common_cancel.setOnClickListener(this);
        mAdViewLayout.setVisibility(View.GONE);
        if(font == null)
            TypeFaceUtil.setFont(context, root);
        else
            TypeFaceUtil.setFont(context, root);
    }

    /**
     * Each call adds another AdView to the container and keeps only the newest in
     * mAdViewCommonDialog; the ad loads with the request stored by setAdRequest, so that is set
     * first.
     */
    public void createBanner(String id) {
        mAdViewCommonDialog = new AdView(context);
        mAdViewCommonDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdViewCommonDialog.setAdUnitId(id);
        mAdViewLayout.addView(mAdViewCommonDialog);
        mAdViewCommonDialog.loadAd(adRequest);
        mAdViewLayout.setVisibility(View.VISIBLE);
    }

    public void setAdListener(AdListener adListener) {
        // mAdViewCommonDialog exists only after createBanner, so call that first.
        mAdViewCommonDialog.setAdListener(adListener);

    }

    public void setFont(Typeface font) {
        this.font = font;
        // onCreate ran in the constructor, before any font could be set, so it is applied here.
        TypeFaceUtil.setFont(context, root, font);
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public ADDialogPopupWindow(Context context) {
        super(context);
    }

    public ADDialogPopupWindow(Context context, Boolean isGrow) {
        super(context, isGrow);
    }

    /**
     * Replaces the default dismissing listener, so the passed listeners decide whether the popup
     * closes.
     */
    public void setOnClickListener(View.OnClickListener ok, View.OnClickListener cancel) {
        But_common_ok.setOnClickListener(ok);
        But_common_cancel.setOnClickListener(cancel);
    }

    public void setMessage( String msg) {
        tvMsg.setText(msg);
    }

    public void setCancelText(String text) {
        But_common_cancel.setText(text);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.But_common_ok) {
            dismiss();
        }
        else if(v.getId() == R.id.But_common_cancel) {
            dismiss();
        }
    }

}
