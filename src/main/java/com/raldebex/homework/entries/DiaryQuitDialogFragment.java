/*
 * Quit confirmation dialog that may show a banner ad and, by a random draw, turns its Cancel
 * button into a rate-app or share-app prompt. onAttach captures the host as a QuitDialogCallback
 * along with its Context. onViewCreated decides whether the banner is visible from a stored
 * preference, draws mRand, and picks the message and cancel label. cancelButtonEvent reads the
 * same mRand again to choose its follow-up action. OK reports onBack to the host, and both buttons
 * destroy any ad view before dismissing.
 */
package com.raldebex.homework.entries;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.ShareToUtil;
import com.raldebex.homework.shared.Util;
import com.raldebex.homework.shared.gui.CommonDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Random;

/**
 * It has only one call back - onBack()
 */
public class DiaryQuitDialogFragment extends CommonDialogFragment {

    private QuitDialogCallback callback;
    /**
     * 10% of appears rateApp guide dialog.
     */
    private int mRand;
    private int mPRATE;
    /**
     * Used by cancelButtonEvent to build the analytics helper, read the package name and start the
     * store intent. It is set only when the cast above succeeds.
     */
    private Context context;

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (QuitDialogCallback) context;
            this.context = context;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(true);

        // The banner is created only when the preference stored under the ADMOB file key for
        // SQUARE_DIALOG equals "Y". Any other value hides the ad container.
        if (TextUtils.equals(Util.getPrefString(getContext(), Util.PREF_BANNER.FILE_KEY + "ADMOB", "SQUARE_DIALOG"), "Y")){
            createBanner(getResources().getString(R.string.banner_CDialog_ad_unit_id));
            mAdViewLayout.setVisibility(View.VISIBLE);
            // Every callback of this listener only logs the ad lifecycle event.
            mAdViewCommonDialog.setAdListener(new AdListener() {
                private void showToast(String message) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdLoaded() {

                    L.d("ADMOB", "Ad Loaded " + "광고를 받으면 호출됩니다.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.d("ADMOB", String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    L.d("ADMOB", "Ad opened. " + "광고에서 화면을 채우는 오버레이가 열리면 호출");
                }

                @Override
                public void onAdClosed() {
                    L.d("ADMOB", "Ad closed. " + "사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    L.d("ADMOB", "Ad left application. " + "광고가 앱에서 벗어나면 호출");
                }
            });
        } else {
            mAdViewLayout.setVisibility(View.GONE);
        }
        String strMessage = getResources().getString(R.string.quit_message);
        String strCancelText = getResources().getString(android.R.string.cancel);

        mPRATE = 10;
        Random rand = new Random();
        // nextInt(10) yields 0 to 9, so each special case below has a 1 in 10 chance. A value of 7
        // (mPRATE - 3) adds the rate-app prompt, 8 (mPRATE - 2) adds the share-app prompt, and 0
        // to 6 or 9 keep the plain quit message.
        mRand = rand.nextInt(mPRATE);
        L.d("QUIT_RAND:", "" + mRand);


        // Both prompts hide the banner so that only the text shows. The two checks cannot both
        // match because mRand holds a single value.
        if (mRand == mPRATE - 3) {
            strMessage += getResources().getString(R.string.quit_message_rateApp);
            strCancelText = getResources().getString(R.string.quit_message_rateApp_cancel);
            mAdViewLayout.setVisibility(View.GONE);
        }
        if (mRand == mPRATE - 2) {
            strMessage += getResources().getString(R.string.quit_message_shareApp);
            strCancelText = getResources().getString(R.string.quit_message_shareApp_cancel);
            mAdViewLayout.setVisibility(View.GONE);
        }

        But_common_cancel.setText(strCancelText);
        TV_common_content.setText(strMessage);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void okButtonEvent() {
        callback.onBack();
        // The null check guards the case where no ad view exists, so that destroy is only called
        // on a real view.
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

        // These are the same mRand tests as in onViewCreated, so the action matches the label the
        // user saw. 7 logs an analytics event and opens this package's store listing, 8 logs and
        // hands off to ShareToUtil, and any other value just closes the dialog.
        if (mRand == mPRATE - 3) {
            AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
            analyticsUtil.setEvent("종료할때", "투표하러 이동");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme asks an installed app store to open the listing for this app's own
            // package name.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // A device without an app store has nothing to open the listing with.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (mRand == mPRATE - 2) {
            AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
            analyticsUtil.setEvent("종료할때", "앱소개 이동");

            ShareToUtil.ShareApp(context);
        }

        dismiss();
    }


    /**
     * Implemented by the hosting Activity; onBack runs when the user confirms quitting with OK.
     */
    public interface QuitDialogCallback {
        void onBack();
    }
}
