/*
 * Runs the same timed check as a DialogFragment built on CommonDialogFragment: a progress bar
 * fills over a given time, then a result message and an OK button appear, and OK reports to the
 * target fragment. onCreateDialog takes the callback from getTargetFragment. onViewCreated sets up
 * the bar, the buttons and an optional banner, and setProgress starts a ProgressTask after 200 ms
 * on the held Handler. The Handler and the task are kept in fields so that onDestroyView can stop
 * both when the dialog goes away.
 */
package com.raldebex.homework.entries.diary;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.Util;
import com.raldebex.homework.shared.gui.CommonDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class DiaryCheckDialogFragment extends CommonDialogFragment{

    /**
     * Milliseconds the task counts down; setProgress sets it before the task reads it.
     */
    private int timer;
    private CheckDialogCallback callback;
    private boolean isSNS = false;
    /**
     * One Handler kept as a field, not one per call, so onDestroyView can drop a start that has
     * not fired yet.
     */
    private Handler mHandler = new Handler();
    /**
     * The running task, kept so onDestroyView can cancel it; null until the first delayed start
     * fires.
     */
    private ProgressTask task;

    public void setAdRequest(AdRequest adRequest){
        this.adRequest = adRequest;
    }

    public void setSNS(boolean set){
        this.isSNS = set;
    }

    public void showOkButton(){
        // Neither branch shows the cancel button, which onViewCreated left GONE.
        if(isSNS){
            TV_common_content.setText(getResources().getString(R.string.process_dialog_teacher_complete_sns));
            But_common_ok.setText(getResources().getString(R.string.process_dialog_teacher_go_result_sns));
            But_common_ok.setVisibility(View.VISIBLE);
        } else {
            TV_common_content.setText(getResources().getString(R.string.process_dialog_teacher_complete));
            But_common_ok.setText(getResources().getString(R.string.process_dialog_teacher_go_result));
            But_common_ok.setVisibility(View.VISIBLE);
        }
    }

    private void setProgressBar(final int value){
        Progress_Check.setProgress(value);
    }

    /**
     * activity is not used, and unlike CheckDialogPopupWindow there is no premium shortening. For
     * example, 3200 gives timer 3000 after the 200 ms delay. The Handler binds to the Looper of the
     * thread that made the fragment, the UI thread.
     */
    public void setProgress(Activity activity, int progress){
        timer = progress-200;
        mHandler.postDelayed(new Runnable() {
            public void run() {
                task = new ProgressTask();
                task.execute();
            }
        }, 200);
    }

    public interface CheckDialogCallback{
        void onCheckOkButton();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // A target that does not implement CheckDialogCallback makes the cast throw; the
            // exception is only printed and callback stays null, as it also does with no target,
            // so okButtonEvent needs a target that implements the interface.
            callback = (CheckDialogCallback) getTargetFragment();
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    //로딩바
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        ProgressTask() {

        }

        /**
         * Unlike the popup's task, this one leaves the buttons alone, since onViewCreated has
         * already set them.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... Param)
        {
            try
            {
                int mProgressSecondsMillis = timer;
                // Timer 3000 gives gab 300 and 10 passes with percents 10 to 100.
                int gab = timer/10;

                int mProgressValue = 0;
                // A timer of 0 or less skips the loop, and one that is not a multiple of 10
                // overshoots: 1005 ends at 109 percent.
                while( mProgressValue < mProgressSecondsMillis )
                {
                    mProgressValue += gab;
                    int percent = (int)((((float)mProgressValue)/mProgressSecondsMillis)*100);

                    setProgressBar(percent);
                    L.d("PBAR:", ""+(mProgressValue/mProgressSecondsMillis*100));
                    Thread.sleep( gab );
                }
            }
            catch (InterruptedException e)
            {
                // cancel(true) in onDestroyView interrupts the sleep and lands here; because the
                // task is cancelled, AsyncTask skips onPostExecute, so showOkButton is not
                // reached.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the last step and writes to the inherited views.
            showOkButton();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Outside taps no longer close the dialog while the bar runs.
        getDialog().setCanceledOnTouchOutside(false);

        Progress_Check.setVisibility(View.VISIBLE);
        // The bar shows 25 until the task's first step overwrites it with 10.
        Progress_Check.setProgress(25);
        But_common_ok.setVisibility(View.INVISIBLE);
        But_common_cancel.setVisibility(View.GONE);

        String enableBanner
                = Util.getPrefString(getContext(), Util.PREF_BANNER.FILE_KEY + "ADMOB", "SQUARE_TEACHER");

        // Only the exact string Y shows the banner; TextUtils.equals returns false for null, so a
        // missing preference hides the ad area.
        if(TextUtils.equals(enableBanner, "Y")) {
            createBanner(getResources().getString(R.string.banner_Teacher_ad_unit_id));
            mAdViewLayout.setVisibility(View.VISIBLE);

            // Relies on createBanner, just above, having made mAdViewCommonDialog; each listener
            // method only logs its ad event.
            mAdViewCommonDialog.setAdListener(new AdListener() {
                private void showToast(String message) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdLoaded() {
                    // 이 곳은 광고를 받으면 호출됩니다.
                    L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // 이 곳은 에러 상황에서 호출합니다.
                    L.d("ADMOB",String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    // 이 곳은 광고에서 화면을 채우는 오버레이가 열리면 호출합니다.
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
                }

                @Override
                public void onAdClosed() {
                    // 이 곳은 사용자가 광고를 클릭한 후 앱으로 되돌아가려고 하면 호출합니다.
                    L.d("ADMOB","Ad closed. 사용자가 광고를 클릭한 후 앱으로 되돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    // 이 곳은 광고가 앱에서 벗어나면 호출합니다.
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }
            });
        } else {
            this.mAdViewLayout.setVisibility(View.GONE);
        }

        // The checking message stays until showOkButton replaces it when the bar finishes.
        TV_common_content.setText(getString(R.string.process_dialog_teacher_check));

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // A dismissed dialog stops its countdown, so the task never reaches the detached fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (task != null) task.cancel(true);
        super.onDestroyView();
    }

    @Override
    protected void okButtonEvent() {
        // The callback runs first, then the banner is destroyed and the dialog dismissed; callback
        // must be non-null here, see onCreateDialog.
        this.callback.onCheckOkButton();

        if(this.mAdViewCommonDialog!=null) {
            this.mAdViewCommonDialog.destroy();
        }

        this.dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        // Cancel destroys the banner and closes without calling back.
        if(this.mAdViewCommonDialog!=null) {
            this.mAdViewCommonDialog.destroy();
        }
        this.dismiss();
    }
}
