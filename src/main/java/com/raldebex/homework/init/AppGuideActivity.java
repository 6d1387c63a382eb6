/*
 * Guide screen shown before the diary pages, with text that has the app name filled in and a back
 * button that finishes the activity. When onClick receives the btnGo view, it shows a message
 * built from PaperUtil.INITIAL_VALUE. Half a second later it initializes paper state and reads the
 * first diary topic through DBManager. It then opens DiaryActivity with that topic's id and title
 * and closes itself.
 */
package com.raldebex.homework.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.TypeFaceUtil;

/**
 * 다이어리 페이지로 가기 전에 보여주는 앱 안내 페이지이다.
 */
public class AppGuideActivity extends BaseActivity implements Button.OnClickListener {

	private Context context = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_app_guide);
		((TextView) findViewById(R.id.tvContents_1)).setText(String.format(getString(R.string.appguide_contents_1), getString(R.string.app_name)));
        findViewById(R.id.btn_diary_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// The font is applied from the decor view down, after setContentView, so every view in the
		// inflated layout is reached.
		TypeFaceUtil.setFont(this, getWindow().getDecorView());
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGo:
			
			final String strresult =  String.format(getResources().getString(R.string
					.reward_ompleted), PaperUtil.INITIAL_VALUE) + "\n\nWait for Preparing...";
			
			// The worker thread does nothing but post back to the UI thread, where HAToast shows
			// the message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new HAToast(context).makeShow(context, strresult, Toast.LENGTH_SHORT);
						}
					});
					
				}
			}).start();

			Handler mHandler = new Handler();
			// A Handler created on the main thread runs this block on that thread about 500 ms
			// after the message is requested.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					PaperUtil.setMyPaperInitialize(context);

                    DBManager dbManager = new DBManager(context);
                    dbManager.opeDB();
                    
                    // topic[0] holds the title and topic[1] the id, which Long.parseLong turns
                    // into the topicId extra and which throws NumberFormatException if it is not a
                    // number.
                    String[] topic = dbManager.getFirstDiaryTopic();
                    dbManager.closeDB();
                    
					Intent diaryMain = new Intent(AppGuideActivity.this, DiaryActivity.class);
					diaryMain.putExtra("topicId", Long.parseLong(topic[1]));
					diaryMain.putExtra("diaryTitle", topic[0]);
                    diaryMain.putExtra("isFromInit", true);

					// An empty or null title sets has_entries to false; any other title sets it to
					// true.
					if (TextUtils.isEmpty(topic[0]))
						diaryMain.putExtra("has_entries", false);
					else
						diaryMain.putExtra("has_entries", true);
					
					startActivity(diaryMain);
					// Finishing after startActivity takes the guide off the back stack, so Back
					// from the diary does not return here.
					finish();
				}
			}, 500);
			
			
			break;

		default:
			break;
		}
	}
}
