/*
 * Shows a non-cancellable popup whose progress bar fills over a set time, then swaps in a result
 * message and an OK button. onCreate inflates the layout and finds the views. setProgress then
 * waits 200 ms on a Handler and starts a ProgressTask, which hides the buttons, steps the bar on a
 * background thread, and calls showOkButton on the UI thread when done. The isSNS and isPDiary
 * flags, set beforehand, choose which texts showOkButton puts up. The banner is optional:
 * createBanner loads with whatever setAdRequest stored, and setAdListener needs the AdView that
 * createBanner makes.
 */
package com.raldebex.homework.entries.diary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.SPFManager;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.gui.HAPopupDialog;
import com.raldebex.homework.shared.gui.raldeBexButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CheckDialogPopupWindow extends HAPopupDialog implements View.OnClickListener{
    protected raldeBexButton But_common_ok;
    protected raldeBexButton But_common_cancel;
    protected TextView TV_common_content;
    protected ImageView IV_common_dialog;
    protected LinearLayout mAdViewLayout;
    protected AdView mAdViewCommonDialog;
    protected ProgressBar Progress_Check;
    private String msg;
    protected Typeface font;
    /**
     * Milliseconds the ProgressTask counts down, set by setProgress to the requested time less the
     * 200 ms start delay.
     */
    private int timer;
    /**
     * When true, showOkButton uses the SNS texts and also shows the cancel button; it is checked
     * before isPDiary.
     */
    private boolean isSNS = false;
    private boolean isPDiary = false;
    private TextView tvMsg;
    private AdRequest adRequest;
    private ViewGroup root;
    private CheckDialogCallback callback;

    public CheckDialogPopupWindow(Context context) {
        super(context);
        this.setCancellable(false);
    }

    public CheckDialogPopupWindow(Context context, Boolean isGrow) {
        super(context, isGrow);
        this.setCancellable(false);
    }

    public void setSNS(boolean set){
        this.isSNS = set;
    }

    public void setPDiary(boolean set){
        this.isPDiary = set;
    }

    public void showOkButton(){
        // isSNS wins when both flags are set, and only this branch brings back the cancel button
        // that onCreate and onPreExecute left GONE.
        if(isSNS){
            TV_common_content.setText(context.getString(R.string.process_dialog_teacher_complete_sns));
            But_common_ok.setText(context.getString(R.string.process_dialog_teacher_go_result_sns));
            But_common_ok.setVisibility(View.VISIBLE);
            But_common_cancel.setVisibility(View.VISIBLE);
        } else if(isPDiary){
            TV_common_content.setText(context.getString(R.string.process_dialog_pdiary_ok));
            But_common_ok.setText(context.getString(R.string.process_dialog_pdiary_okbtn));
            But_common_ok.setVisibility(View.VISIBLE);
        } else {
            TV_common_content.setText(context.getString(R.string.process_dialog_teacher_complete));
            But_common_ok.setText(context.getString(R.string.process_dialog_teacher_go_result));
            But_common_ok.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the worker thread in doInBackground with each step's percent, from 10 upward.
     */
    private void setProgressBar(final int value){
        Progress_Check.setProgress(value);
    }

    public void setProgress(Activity activity, int progress){
        // Premium users wait a third of the time
        if(SPFManager.getPremiumUser(activity.getApplicationContext())>-1){
            // For example 3000 becomes 1000 here, so timer below ends up 800 and each of the 10
            // steps is 80 ms.
            progress = progress/3;
        }

        // The 200 ms the Handler waits is taken off the total, so 3000 for a non-premium user
        // leaves 2800 ms for the bar; a total of 200 or less makes timer 0 or negative, the loop
        // never runs, and OK appears right after the delay.
        timer = progress-200;
        // new Handler() binds to the calling thread's Looper, so setProgress must be called on a
        // thread that has one, normally the UI thread, for execute to run there.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ProgressTask task = new ProgressTask();
                task.execute();
            }
        }, 200);
    }

    public interface CheckDialogCallback{
        void onProgressCompleted();
    }

    //로딩바
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        ProgressTask() {

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before any step, so both buttons are gone while
            // the bar fills; OK comes back only through showOkButton.
            But_common_cancel.setVisibility(View.GONE);
            But_common_ok.setVisibility(View.GONE);
        }


        @Override
        protected Void doInBackground(Void... Param)
        {
            try
            {
                int mProgressSecondsMillis = timer;
                // The bar advances in steps of timer/10 ms. With timer 3000, gab is 300 and the
                // loop runs 10 times, giving percents 10 to 100. That is about 3000 ms of sleep.
                int gab = timer/10;

                int mProgressValue = 0;
                // When timer is not a multiple of 10 the last step overshoots: 1005 gives gab 100,
                // 11 passes, and a final percent of 109.
                while( mProgressValue < mProgressSecondsMillis )
                {
                    mProgressValue += gab;
                    // Casting to float before dividing keeps the fraction, so 300 of 3000 gives
                    // 0.1 and then 10.
                    int percent = (int)((((float)mProgressValue)/mProgressSecondsMillis)*100);

                    setProgressBar(percent);
                    L.d("PBAR:", ""+(mProgressValue/mProgressSecondsMillis*100));
                    Thread.sleep( gab );
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, which is why the text and button changes are
            // made here and not in doInBackground.
            showOkButton();
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCreate() {
        // Inflated with no parent, this root becomes the popup's content, and every later lookup
        // and setFont call goes through it.
        root = (ViewGroup) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ad_dialog_common, null);
        this.setContentView(root);
        this.mAdViewLayout = (LinearLayout) root.findViewById(R.id.adViewCommonDialog);

        Progress_Check = (ProgressBar) root.findViewById(R.id.Progress_Check);
        Progress_Check.setVisibility(View.VISIBLE);
        TV_common_content = (TextView) root.findViewById(R.id.TV_common_content);
        IV_common_dialog = (ImageView) root.findViewById(R.id.IV_common_dialog);
        IV_common_dialog.setVisibility(View.GONE);
        // tvMsg is looked up by the same id as TV_common_content, so setMessage and showOkButton
        // write one text view and the later call wins.
        this.tvMsg = (TextView) root.findViewById(R.id.TV_common_content);
        But_common_ok = (raldeBexButton) root.findViewById(R.id.But_common_ok);
        But_common_cancel = (raldeBexButton) root.findViewById(R.id.But_common_cancel);
        // OK starts INVISIBLE and keeps its space, while cancel is GONE; both use this class's
        // onClick until setOnClickListener replaces it.
        But_common_ok.setVisibility(View.INVISIBLE);
        But_common_cancel.setVisibility(View.GONE);
        But_common_ok.setOnClickListener(this);
        But_common_cancel.setOnClickListener(this);

        // The ad area stays hidden until createBanner fills and shows it.
        mAdViewLayout.setVisibility(View.GONE);

        if(font==null){
            TypeFaceUtil.setFont(context, root);
        } else {
            TypeFaceUtil.setFont(context, root);
        }
    }

    /**
     * 광고를 셋팅하여 로딩한다.
     */
    public void createBanner(String bannerId){
        // Create an ad.
        this.mAdViewCommonDialog = new AdView(this.context);
        this.mAdViewCommonDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
        this.mAdViewCommonDialog.setAdUnitId(bannerId);

        // Add AdView to LinearLayout
        this.mAdViewLayout.addView(this.mAdViewCommonDialog);

        // Loads with the request stored by setAdRequest, so that call has to come before this one.
        mAdViewCommonDialog.loadAd(this.adRequest);

        this.mAdViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs createBanner to have run first, since mAdViewCommonDialog is null until then.
     */
    public void setAdListener(AdListener adListener){
        mAdViewCommonDialog.setAdListener(adListener);
    }

    public void setFont(Typeface font){
        this.font = font;
        // onCreate ran in the constructor, before any font could be set, so it is applied here.
        TypeFaceUtil.setFont(context, root, font);
    }

    public void setAdRequest(AdRequest adRequest){
        this.adRequest = adRequest;
    }

    /**
     * Replaces this class's own onClick on both buttons, so the given listeners take over pausing
     * the ad and dismissing.
     */
    public void setOnClickListener(View.OnClickListener okListener, View.OnClickListener cancelListener){
        this.But_common_ok.setOnClickListener(okListener);
        this.But_common_cancel.setOnClickListener(cancelListener);
    }

    public void setMessage(String message){
        this.tvMsg.setText(message);
    }

    /**
     * Hides OK and clears isSNS so a reused popup shows the plain texts again, then dismisses;
     * isPDiary keeps its value.
     */
    public void release(){
        this.But_common_ok.setVisibility(View.GONE);

        this.isSNS = false;

        this.dismiss();

        if(this.mAdViewCommonDialog!=null) {
            this.mAdViewCommonDialog.resume();
        }
    }

    @Override
    public void onClick(View v) {

        // Either button pauses the banner, if one was made, and dismisses; they differ only in the
        // id checked.
        if(v.getId() == R.id.But_common_ok) {
            if (mAdViewCommonDialog != null)
                mAdViewCommonDialog.pause();
            // 일단은 끈다
            this.dismiss();
        } else if(v.getId() == R.id.But_common_cancel){
            if (mAdViewCommonDialog != null)
                mAdViewCommonDialog.pause();

            this.dismiss();
        }
    }
}
