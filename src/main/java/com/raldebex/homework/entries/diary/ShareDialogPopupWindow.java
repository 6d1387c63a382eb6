/*
 * Shows a popup whose progress bar fills over a timed period and then reveals an OK button with a
 * completion message, optionally hosting a medium-rectangle banner ad. onCreate inflates the
 * layout and wires the views; setProgress waits 200 ms, then starts ProgressTask, which fills the
 * bar in the background and calls showOkButton when done. The banner is optional: createBanner
 * loads it with the request stored by setAdRequest, so that call comes first, and setAdListener
 * reaches the AdView only after createBanner has built it.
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

public class ShareDialogPopupWindow extends HAPopupDialog implements View.OnClickListener {
	protected TextView TV_common_content;
	protected ImageView IV_common_dialog;

	protected raldeBexButton But_common_ok;
	protected raldeBexButton But_common_cancel;

	protected AdView mAdViewCommonDialog;
	protected LinearLayout mAdViewLayout;
	protected Typeface font;

	private CheckDialogCallback callback;
	protected ProgressBar Progress_Check;
	private ViewGroup root;
	private AdRequest adRequest;
	private boolean isSNS = false;
	private String msg;
	private TextView tvMsg;
	/**
	 * Length of the progress animation in milliseconds, set by setProgress and read by
	 * ProgressTask.
	 */
	private int timer;
	public ShareDialogPopupWindow(Context context) {
		super(context);
	}

	public ShareDialogPopupWindow(Context context,Boolean isGrow) {
		super(context, isGrow);
	}

	public interface CheckDialogCallback {
		void onProgressCompleted();
	}



	public void setSNS(boolean b) {
		isSNS = b;
	}


	/**
	 * Swaps the message to the completion text as the button appears, so the two always change
	 * together.
	 */
	public void showOkButton(){
		TV_common_content.setText(context.getResources().getString(R.string.process_dialog_sharelist_ok));
		But_common_ok.setText(context.getResources().getString(R.string.process_dialog_sharelist_okbtn));
		But_common_ok.setVisibility(View.VISIBLE);
	}

	private void setProgressBar(int progress) {
		Progress_Check.setProgress(progress);
	}

	public void setProgress(Activity act, int value) {
		int time = value;
		// When SPFManager.getPremiumUser returns 0 or more, the wait is cut to a third, e.g. 3000
		// becomes 1000.
		if(SPFManager.getPremiumUser(act.getApplicationContext()) > -1 ) time = time/3;

		// The 200 ms start delay below is taken from the total, so value 3000 gives timer 2800 and
		// the bar completes about 3000 ms after this call.
		timer = time-200;

		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressTask task = new ProgressTask();
				task.execute();
			}
		}, 200);

	}

	@Override
	protected void onShow() {
		if (mAdViewCommonDialog != null)
			mAdViewCommonDialog.resume();
	}

	@Override
	protected void onCreate() {

		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 다이얼 로그 등록
		root = (ViewGroup) inflator.inflate(R.layout.ad_dialog_common, null);
		setContentView(root);

		mAdViewLayout = (LinearLayout) root.findViewById(R.id.adViewCommonDialog);
		Progress_Check = (ProgressBar) root.findViewById(R.id.Progress_Check);
		Progress_Check.setVisibility(View.VISIBLE);
		TV_common_content = (TextView) root.findViewById(R.id.TV_common_content);
		IV_common_dialog = (ImageView) root.findViewById(R.id.IV_common_dialog);
		IV_common_dialog.setVisibility(View.GONE);


		// Same view as TV_common_content, so setMessage and showOkButton overwrite each other's
		// text.
		tvMsg = (TextView) root.findViewById(R.id.TV_common_content);
		But_common_ok = (raldeBexButton) root.findViewById(R.id.But_common_ok);
		But_common_cancel = (raldeBexButton) root.findViewById(R.id.But_common_cancel);
		// INVISIBLE keeps the button's space in the layout while hidden, so the dialog does not
		// resize when it appears; cancel is GONE and takes no space.
		But_common_ok.setVisibility(View.INVISIBLE);
		But_common_cancel.setVisibility(View.GONE);
		But_common_ok.setOnClickListener(this);
		But_common_cancel.setOnClickListener(this);


		mAdViewLayout.setVisibility(View.GONE);
		if (font == null) {
			TypeFaceUtil.setFont(context, root);


		} else {

			TypeFaceUtil.setFont(context, root);
		}
	}

	/**
	 * The AdView is added to mAdViewLayout, which onCreate hid, so the layout is made visible only
	 * once the banner exists.
	 */
	public void createBanner(String bannerId) {
		mAdViewCommonDialog = new AdView(context);
		mAdViewCommonDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdViewCommonDialog.setAdUnitId(bannerId);
		mAdViewLayout.addView(mAdViewCommonDialog);
		mAdViewCommonDialog.loadAd(adRequest);

		mAdViewLayout.setVisibility(View.VISIBLE);
	}

	public void setAdListener(AdListener adListener) {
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

	/**
	 * Replaces this dialog's own onClick, so its ad pausing and dismissing no longer run for these
	 * buttons.
	 */
	public void setOnClickListener(View.OnClickListener PositiveButton, View.OnClickListener NegativeButton) {
		But_common_ok.setOnClickListener(PositiveButton);
		But_common_cancel.setOnClickListener(NegativeButton);
	}

	public void setMessage(String msg) {
		tvMsg.setText(msg);
	}

	/**
	 * Hiding the button lets a reused dialog start without it. The banner pauses while the dialog
	 * is hidden and resumes when it is shown again.
	 */
	public void release() {
		But_common_ok.setVisibility(View.GONE);
		isSNS = false;
		dismiss();
		if (mAdViewCommonDialog != null)
			mAdViewCommonDialog.pause();


	}

	@Override
	public void onClick(View v) {
		// The banner is paused before dismissing so it does not keep running while the dialog is
		// hidden; onShow resumes it.
		if (v.getId() == R.id.But_common_ok) {
			if (mAdViewCommonDialog != null)
				mAdViewCommonDialog.pause();


			dismiss();
		} else if (v.getId() == R.id.But_common_cancel) {
			if (mAdViewCommonDialog != null)
				mAdViewCommonDialog.pause();

			dismiss();
			dismiss();
		}
	}

	private class ProgressTask extends AsyncTask<Void, Void, Void> {
		int mProgressValue = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				final int mProgressSecondsMillis = timer;
				// Ten steps of timer/10 ms each: timer 2800 gives steps of 280 ms and percentages
				// 10, 20, … 100.
				int gab = timer/10;
				while (mProgressValue < mProgressSecondsMillis) {
					mProgressValue += gab;
					// Float division keeps the fraction, e.g. 280/2800*100 gives 10 rather than 0.
					int percent = (int) ((float) mProgressValue / mProgressSecondsMillis * 100f);
					setProgressBar(percent);
					L.d("PBAR:", "" + (mProgressValue/(mProgressSecondsMillis)*100));
					Thread.sleep(gab);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the loop ends, so it can change views.
			showOkButton();
			super.onPostExecute(result);
		}

	}



}
