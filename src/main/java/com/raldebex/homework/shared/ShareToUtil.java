/*
 * Captures a view into a JPEG in the app cache and offers it, or plain share text with the store
 * link, to installed apps whose package names match fixed substring lists. ShareWithCaptureView
 * renders and saves the image, then hands the file to openScreenshot or openScreenshotSNS. Each
 * sharing method asks PackageManager which activities accept ACTION_SEND, keeps the matching ones
 * as explicit intents and opens a chooser limited to them. getSNSPackages runs the same kind of
 * query but returns name, label and icon records for an in-app list. ShareApp, ShareApp_List and
 * shareToSNSWrite cast the Context to Activity, so they need an Activity.
 */
package com.raldebex.homework.shared;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.raldebex.homework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareToUtil {

	/**
	 * Request code passed to startActivityForResult by ShareApp, so the calling Activity can
	 * recognise the chooser's result in onActivityResult.
	 */
	public static int SHARE_APP_RESULT_CODE = 406;
	/**
	 * Request code ShareApp_List uses for its activity-picker launch.
	 */
	public static int CODE_FOR_SHARE_RESULT = 401;
	/**
	 * Store link appended to the share text in every method that builds text.
	 */
	public static String STORE_URL ="https://goo.gl/879E3g";

	/*
	 * 뷰 캡쳐하여 공유하기
	 * */
	public static void ShareWithCaptureView(Context context, View view, boolean isSNS){
		// The current time in milliseconds becomes the file name, so two captures in the same
		// millisecond overwrite the same cache file.
		Calendar cal = Calendar.getInstance();
		long long_date = cal.getTimeInMillis();

		try {
			String mPath = context.getCacheDir().toString()+"/"+long_date+".jpg";

			// 흰색으로 배경색을 바꾸고 비트맵 변환 후 투명으로 바꿈.
			view.setBackgroundColor(Color.WHITE);
			// The background is set to white first because JPEG has no alpha channel, and
			// transparent pixels would otherwise not come out white.
			view.setDrawingCacheEnabled(true);
			// The drawing cache is copied before caching is disabled, because disabling it
			// releases the cached bitmap. The view's background ends up transparent afterwards,
			// whatever it was before.
			Bitmap bitmap =  Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
			view.setBackgroundColor( Color.TRANSPARENT );

			//비트맵 카피하기
			int h = bitmap.getHeight() + (int)(bitmap.getHeight() * 0.1);
			// The output is 10% taller than the capture to leave a footer strip. For example, a
			// 1000x800 capture gives h = 800 + 80 = 880.
			Bitmap bitmap_dst = Bitmap.createBitmap(bitmap.getWidth(), h, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas(bitmap_dst);
			Rect dst = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			// The white fill gives the footer strip a white background beneath the copied view.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, null, dst, null);

			// 하단 텍스트 그리기
			Paint mTextPaint = new Paint();
			mTextPaint.setTextSize(40.0f);
			mTextPaint.setTypeface(TypeFaceUtil.getFont(context));
			mTextPaint.setColor(ColorTools.getColor(context, R.color.colorPencilMedium));
			// The baseline sits halfway into the footer and 8% in from the left. For the 1000x800
			// example, x = 80 and y = 800 + 40 = 840.
			canvas.drawText("Shared from ®"+context.getString(R.string.app_name),
								(int)(bitmap.getWidth()*0.08),
								bitmap.getHeight() + (int)(bitmap.getHeight() * 0.1/2), mTextPaint);

			File imageFile = new File(mPath);
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			// Quality 100 is the maximum JPEG quality, which keeps the text sharp at the cost of
			// file size.
			int quality = 100;
			try {
				bitmap_dst.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			// Both bitmaps are freed only after the file stream has closed. Neither may be drawn
			// after this point.
			bitmap.recycle();
			bitmap_dst.recycle();

			//스크린샷 공유하기
			if(isSNS){
				// isSNS picks which app filter and text layout the share uses. Both routes receive
				// the same saved file.
				openScreenshotSNS(context, imageFile);
			}else{
				openScreenshot(context, imageFile);
			}

		} catch(Throwable e) {
			// Any failure, including I/O or FileProvider errors raised in the open methods, is
			// printed and swallowed. The caller gets no signal, and no chooser appears.
			e.printStackTrace();
		}
	}
	
	/* 공책쓰기 위한 sns Apps */
	public static List<Intent> shareToSNSWrite(Context ctx) {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		//앱 링크
		final String text = STORE_URL;

		/*
		 * 아래부터 실제 인테트 공유하기 내부 동작을 구현
		 * */
		final List<Intent> targetedShareIntents = new ArrayList<>();
		// Flag 0 lists every activity that accepts an image send, not only those in the default
		// category.
		final List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			final Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
			targetedShareIntent.setType("image/*");
			// Matching uses substring containment on the package name, so short keys such as
			// "band" or "sms" accept any package that contains them anywhere.
			if(packageName.contains("kakao")
					|| packageName.contains("com.daum") || packageName.contains("mms") || packageName.contains("messag")
					|| packageName.contains("whatsapp") || packageName.contains("facebook") || packageName.contains("naver")
					|| packageName.contains("band") || packageName.contains("twitter") || packageName.contains("instagram")
					|| packageName.contains("sms")
					){
				final ComponentName nComponent = new ComponentName(packageName, resolveInfo.activityInfo.name);
				// These intents carry only the store link text, with no image stream.
				targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
				targetedShareIntent.setComponent(nComponent);
				targetedShareIntent.setPackage(packageName);
				targetedShareIntents.add(targetedShareIntent);
			}
		}

		int CODE_FOR_SHARE_RESULT = 0;

		 // Opens a system activity picker with ctx cast to Activity. The filtered list is only
		 // returned, not attached to this picker.
		 Intent intentPick = new Intent();
		 intentPick.setAction("android.intent.action.PICK_ACTIVITY");
		 ((Activity)ctx).startActivityForResult(Intent.createChooser(intentPick, ctx.getResources().getString(R.string.write_sns_guide)),CODE_FOR_SHARE_RESULT);

		return targetedShareIntents;
	}
	

	/*
	 * 스크린샷 공유하기
	 * */
	public static void openScreenshot(Context ctx, File imageFile) {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		// 앱링크
		final String url = STORE_URL;

		// The text reads "<app name> <share text>", then a newline, then the store link.
		String appText = "";
		appText += ctx.getResources().getString(R.string.app_name) +" ";
		appText += ctx.getResources().getString(R.string.share_appl_text) +"\n" +url;
		final String text = appText;

		/* 아래부터 실제 인테트 공유하기 내부 동작을 구현 */
		final List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, 0);
		
		// If no activity accepts an image send, the method returns without doing anything.
		if (!resInfo.isEmpty()){
			final List<Intent> targetedShareIntents = new ArrayList<>();
			for (ResolveInfo resolveInfo : resInfo) {
				final String packageName = resolveInfo.activityInfo.packageName;
				final Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
				targetedShareIntent.setType("image/*");
				// This filter adds photo, gallery and document apps to the messaging and social
				// keys.
				if( packageName.contains("kakao") || packageName.contains("com.daum") || packageName.contains("mms") || packageName.contains("messag")
						|| packageName.contains("whatsapp") || packageName.contains("facebook") || packageName.contains("naver")
						|| packageName.contains("band") || packageName.contains("twitter") || packageName.contains("instagram")
						|| packageName.contains("photos") || packageName.contains("gallery") || packageName.contains("google.android.apps.docs")
						|| packageName.contains("google.android.apps.docs") || packageName.contains("sms")
						){
					final ComponentName nComponent = new ComponentName(packageName, resolveInfo.activityInfo.name);
					// The content URI lets the receiving app read a cache file it could not open
					// by path. getUriForFile throws if the provider's configured paths do not
					// cover the cache directory.
					Uri uri = FileProvider.getUriForFile(ctx, "raldebex_homework.provider", imageFile);

					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
					targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					targetedShareIntent.setComponent(nComponent);
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);
				}
			}

			// The analytics event is logged only when at least one app matched and the chooser is
			// actually opened.
			if(!targetedShareIntents.isEmpty()){
				AnalyticsUtil analyticsUtil = new AnalyticsUtil(ctx);
				analyticsUtil.setEvent("화면공유하기", "선택창오픈");

				// 선택창 오픈
				final Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), ctx.getResources().getString(R.string.share_appl_guide));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
				// startActivity is used, so no result comes back. No new-task flag is set, so ctx
				// is expected to be an Activity.
				ctx.startActivity(chooserIntent);
			}

		}
	}


	/*
	* 스크린샷 SNS 공유하기
	* */
	public static void openScreenshotSNS(Context ctx, File imageFile) {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		// 앱 링크
		final String url= STORE_URL;

		String appText = "";
		// The app name, share text and link are joined with no space or newline between them,
		// unlike openScreenshot.
		appText += ctx.getResources().getString(R.string.app_name);
		appText += ctx.getResources().getString(R.string.share_appl_text) +url;
		final String text = appText;

		/* 아래부터 실제 Intent 공유하기 내부 동작을 구현 */
		final List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, 0);

		if (!resInfo.isEmpty()){
			final List<Intent> targetedShareIntents = new ArrayList<>();
			for (ResolveInfo resolveInfo : resInfo) {
				final String packageName = resolveInfo.activityInfo.packageName;
				final Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
				targetedShareIntent.setType("image/*");
				// Unlike openScreenshot, this filter includes mail apps and leaves out photo,
				// gallery and document apps.
				if( packageName.contains("kakao") || packageName.contains("com.daum") || packageName.contains("mms") || packageName.contains("messag")
						|| packageName.contains("whatsapp") || packageName.contains("facebook") || packageName.contains("naver")
						|| packageName.contains("band") || packageName.contains("twitter") || packageName.contains("instagram") || packageName.contains("sms")
						|| packageName.contains("gmail") || packageName.contains("mail")
						){
					final ComponentName nComponent = new ComponentName(packageName, resolveInfo.activityInfo.name);

					// uri 로 파일 전달이 가능하도록 하기 위해 FileProvider를 사용한다.
					Uri uri = FileProvider.getUriForFile(ctx, "raldebex_homework.provider", imageFile);
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
					targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					targetedShareIntent.setComponent(nComponent);
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);
				}
			}

			if(!targetedShareIntents.isEmpty()){
				AnalyticsUtil analyticsUtil = new AnalyticsUtil(ctx);
				// This is logged under a separate event from openScreenshot, so the two routes can
				// be counted apart.
				analyticsUtil.setEvent("SNS로 보내기", "SNS선택창오픈");

				// 선택창 오픈
				final Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), ctx.getResources().getString(R.string.share_appl_guide));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
				ctx.startActivity(chooserIntent);
			}

		}
	}
	
	/*
	 * 앱 공유 할 때 사용
	 * */
	public static void ShareApp(Context ctx) {
		// Shares only text (the app name, message and store link) with a subject, with no file
		// attached.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		//앱링크
		final String url= STORE_URL;

		String appText = "";
		appText += ctx.getResources().getString(R.string.app_name) +" ";
		final String title = ctx.getResources().getString(R.string.share_appl_title);
		appText += ctx.getResources().getString(R.string.share_appl_text) +"\n "+url ;
		final String text = appText;

		/*
		 * 아래부터 실제 인테트 공유하기 내부 동작을 구현
		 * */
		final List<Intent> targetedShareIntents = new ArrayList<>();
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
		// implicit send would reach.
		final List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				final String packageName = resolveInfo.activityInfo.packageName;
					final Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					targetedShareIntent.setType("text/plain");
					// Here the key is "com.kakao", which is narrower than the "kakao" used in the
					// image methods, and mail apps are included.
					if( packageName.contains("com.kakao") || packageName.contains("com.daum") || packageName.contains("mms") || packageName.contains("messag")
							|| packageName.contains("whatsapp") || packageName.contains("facebook") || packageName.contains("naver")
							|| packageName.contains("band") || packageName.contains("twitter") || packageName.contains("gmail") || packageName.contains("mail")
						){
						final ComponentName nComponent = new ComponentName(packageName, resolveInfo.activityInfo.name);
						// Each targeted intent carries its own subject and text, because the
						// chooser launches the selected intent exactly as built.
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
						targetedShareIntent.setComponent(nComponent);
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
					}
			}
			if(!targetedShareIntents.isEmpty()){
				// The chooser opens through startActivityForResult with SHARE_APP_RESULT_CODE, so
				// ctx must be an Activity.
				final Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), ctx.getResources().getString(R.string.share_appl_guide));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
				((Activity)ctx).startActivityForResult(chooserIntent, SHARE_APP_RESULT_CODE);
			}
		}
	}


	/*
	 * 공유 할 때 Activity 설정 후 사용
	 * */
	public static void ShareApp_List(Context ctx) {
		// Builds the same filtered app list as ShareApp but launches the system activity picker
		// instead of a chooser. The selection is returned to the calling Activity's
		// onActivityResult, not launched here.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND );
		shareIntent.setType("text/plain");

		//앱링크
		final String url= STORE_URL;

		String appText = "";
		appText += ctx.getResources().getString(R.string.app_name) +" ";

		final String title = ctx.getResources().getString(R.string.share_appl_title);
		appText += ctx.getResources().getString(R.string.share_appl_text) +"\n "+url;
		final String text = appText;

		/*
		 * 아래부터 실제 인테트 공유하기 내부 동작을 구현
		 * */
		final List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			// Subject and text go only on the base intent handed to the picker. The targeted
			// intents below carry no extras.
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);

			final List<Intent> targetedShareIntents = new ArrayList<>();
			for (ResolveInfo resolveInfo : resInfo) {
				final String packageName = resolveInfo.activityInfo.packageName;
				if( packageName.contains("com.kakao") || packageName.contains("com.daum") || packageName.contains("mms") || packageName.contains("messag")
						|| packageName.contains("whatsapp") || packageName.contains("facebook") || packageName.contains("naver")
						|| packageName.contains("band") || packageName.contains("twitter") || packageName.contains("gmail") || packageName.contains("mail")
						){
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					targetedShare.setType("text/plain");
					final ComponentName nComponent = new ComponentName(packageName, resolveInfo.activityInfo.name);
					targetedShare.setComponent(nComponent);
					targetedShare.setPackage(packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			if(!targetedShareIntents.isEmpty()){
				shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

				// PICK_ACTIVITY shows shareIntent's matches plus the initial intents and returns
				// the chosen one with request code CODE_FOR_SHARE_RESULT.
				Intent shareTarget = new Intent();
				shareTarget.setAction("android.intent.action.PICK_ACTIVITY");
				shareTarget.putExtra(Intent.EXTRA_TITLE, ctx.getResources().getString(R.string.share_appl_guide));
				shareTarget.putExtra(Intent.EXTRA_INTENT, shareIntent);
				shareTarget.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
				((Activity)ctx).startActivityForResult(shareTarget, CODE_FOR_SHARE_RESULT);

			}
		}
	}

	/* SNS 패키지 가져오기 */
	public static List<AppItem> getSNSPackages(Context context) {
		// Returns one record per matching activity, so a package with several image-send
		// activities appears more than once. If nothing matches, the list is empty.
		List<AppItem> packages = new ArrayList<>();
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			// 지원되는 SNS 패키지만 저장
			if(packageName.contains("kakao")
					|| packageName.contains("com.daum") || packageName.contains("mms") || packageName.contains("messag")
					|| packageName.contains("whatsapp") || packageName.contains("facebook") || packageName.contains("naver")
					|| packageName.contains("band") || packageName.contains("twitter") || packageName.contains("instagram")
					|| packageName.contains("sms")
					){
				// A package that cannot be found when its icon or label is read is skipped
				// silently and left out of the list.
				try{
					Drawable app_icon = context.getPackageManager().getApplicationIcon(packageName);
					String app_name = context.getPackageManager().getApplicationLabel(
										context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES)).toString();
					AppItem item = new AppItem(packageName, app_name, app_icon);
					packages.add(item);
				}catch (final PackageManager.NameNotFoundException e) {}
			}
		}
		return packages;
	}


	/* 공유 패키지 내부 클래스 */
	static public class AppItem{
		/**
		 * Plain holder, used only by getSNSPackages, for a package name, its display label and its
		 * icon. The fields are set once in the constructor.
		 */
		String packge_name;
		String app_name;
		Drawable icon;
		public String getPackge_name() { return packge_name; }
		public String getApp_name() { return app_name; }
		public Drawable getIcon() {	return icon; }

		public AppItem(String packge_name, String app_name, Drawable icon){
			this.packge_name = packge_name;
			this.app_name = app_name;
			this.icon = icon;
		}

	}//end of class


}
