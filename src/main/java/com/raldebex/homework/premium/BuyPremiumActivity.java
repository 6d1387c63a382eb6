/*
 * Screen that sells three premium items through an in-app billing helper and restores earlier
 * purchases. onCreate builds the helper and a three-entry SKU list, and starts inventory loading;
 * when it succeeds, the price of each SKU is appended to its label. Clicks start a purchase or a
 * restore, and the purchase result comes back through onActivityResult, which is forwarded to the
 * helper. On back navigation the helper's isPremiumBuyed flag decides between opening the first
 * diary and a plain close.
 */
package com.raldebex.homework.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import billing.InAppBillingHelper;
import billing.Inventory;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.TypeFaceUtil;

import java.util.ArrayList;

public class BuyPremiumActivity extends BaseActivity implements View.OnClickListener{

	private Context context;

	private String TAG = "BuyPremiumActivity";

	// 인앱 관련
	private InAppBillingHelper mHelper;
	/**
	 * SKU ids in a fixed order. purchaseItem reads them by index using the helper's item
	 * constants, so reordering this list changes which product each button buys.
	 */
	private ArrayList<String> skuList;

	/**
	 * 인앱 구매 화면 생성
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		new AnalyticsUtil(BuyPremiumActivity.this)
				.setScreen();

		setContentView(R.layout.activity_buypremium);

		// Runs before any click can arrive, because onClick, onBackPressed and onDestroy all
		// dereference mHelper.
		setupIAP();
		
		// 뒤로가기 버튼
		((Button) findViewById(R.id.btn_diary_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		
		// 적용될 폰트
		TypeFaceUtil.setFont(context, getWindow().getDecorView());
	}

	@Override
	public void onBackPressed() {
		// After a purchase the user is sent to the first diary topic. firstTopic[0] is its title
		// and firstTopic[1] its id as text, parsed to a long for the extra.
		if (mHelper.isPremiumBuyed) {
			DBManager db = new DBManager(BuyPremiumActivity.this);
			db.opeDB();
			String[] firstTopic = db.getFirstDiaryTopic();
			db.closeDB();

			Intent intent = new Intent(BuyPremiumActivity.this,
					DiaryActivity.class);
			intent.putExtra("topicId", Long.parseLong(firstTopic[1]));
			intent.putExtra("diaryTitle", firstTopic[0]);
			// If DiaryActivity is already in the back stack, the activities above it are cleared,
			// so going back does not return to this purchase screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isFromPremiumBuy", true);
			// An empty first-topic title is taken to mean there are no diary entries yet, so
			// has_entries is false.
			if (TextUtils.isEmpty(firstTopic[0])) {
				intent.putExtra("has_entries", false);
			}else {
				intent.putExtra("has_entries", true);
			}
			
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		// Each product has three clickable views (row, price label and go button), and all three
		// start the same purchase.
		switch (v.getId()) {
		case R.id.iap_freepass:
			purchaseItem(mHelper.ITEM_FREEPASS);
			break;
		case R.id.tv_premium:
			purchaseItem(mHelper.ITEM_FREEPASS);
			break;
		case R.id.go_premium:
			purchaseItem(mHelper.ITEM_FREEPASS);
			break;
		case R.id.iap_365:
			purchaseItem(mHelper.ITEM_365);
			break;
		case R.id.tv_premium_365:
			purchaseItem(mHelper.ITEM_365);
			break;
		case R.id.go_premium_365:
			purchaseItem(mHelper.ITEM_365);
			break;
		case R.id.iap_100:
			purchaseItem(mHelper.ITEM_100);
			break;
		case R.id.tv_premium_100:
			purchaseItem(mHelper.ITEM_100);
			break;
		case R.id.go_premium_100:
			purchaseItem(mHelper.ITEM_100);
			break;
		case R.id.btnPremiumRestore:
			restoreItem();
			break;
		default:
			break;
		}
	}

	/**
	 * 구매 셋업
	 */
	private void setupIAP() {
		/* base-64 encoded public key */
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// The helper is only constructed here; billing is not usable until startSetup below has
		// run with the SKU list and listener.
		mHelper = new InAppBillingHelper(this, base64EncodedPublicKey);

		skuList = new ArrayList<String>();
		skuList.add("premium");
		skuList.add("premium_365");
		skuList.add("premium_100");

		// On a successful load, onSuccess appends " - " plus the store price to each label's
		// current text. For example, a label "Premium" becomes "Premium - <price>".
		InAppBillingHelper.InventoryLoadListener lsnr = new InAppBillingHelper.InventoryLoadListener() {

			@Override
			public void onBefore() {
				L.d(TAG, "onBefore");
			}

			@Override
			public void onSuccess(Inventory inv) {
				L.d(TAG, "onSuccess");

				((TextView) findViewById(R.id.tv_premium)).setText(((TextView) findViewById(R.id.tv_premium)).getText() + " - " + inv.getSkuDetails("premium").getPrice());
				((TextView) findViewById(R.id.tv_premium_365)).setText(((TextView) findViewById(R.id.tv_premium_365)).getText() + " - " + inv.getSkuDetails("premium_365").getPrice());
				((TextView) findViewById(R.id.tv_premium_100)).setText(((TextView) findViewById(R.id.tv_premium_100)).getText() + " - " + inv.getSkuDetails("premium_100").getPrice());

			}

			@Override
			public void onFail() {
				L.d(TAG, "onFail");
			}
		};

		/* 인앱 결제 셋업 시작 */
		mHelper.startSetup(skuList, lsnr);
	}

	/**
	 * ITEM is a position in skuList. An analytics event naming that SKU is logged before the
	 * purchase flow is launched.
	 */
	private void purchaseItem(int ITEM) {
		new AnalyticsUtil(BuyPremiumActivity.this)
		.setEvent("구매창오픈", "아이템-"+skuList.get(ITEM));

		mHelper.purchaseItem(skuList.get(ITEM));
	}

	/**
	 * The SKUs are checked in the order premium, premium_365, premium_100, and only the first one
	 * owned is reported and restored. premium_restore_ok is a format string filled with that
	 * item's display name; if nothing is owned, no toast appears.
	 */
	private void restoreItem() {

		String msg = getString(R.string.premium_restore_ok);
		if(mHelper.getPurchases("premium")){
			new AnalyticsUtil(BuyPremiumActivity.this)
			.setEvent("구매이력 복구", "아이템-프리패스");
			msg = String.format(msg, getString(R.string.premium_freepass) );
			new HAToast(BuyPremiumActivity.this).makeShow(BuyPremiumActivity.this, msg, Toast.LENGTH_SHORT);

			mHelper.restoreItemBuy("premium");

		}else if(mHelper.getPurchases("premium_365")){
			new AnalyticsUtil(BuyPremiumActivity.this)
			.setEvent("구매이력 복구", "아이템-365장");
			msg = String.format(msg, getString(R.string.premium_type1) );
			new HAToast(BuyPremiumActivity.this).makeShow(BuyPremiumActivity.this, msg, Toast.LENGTH_SHORT);

			mHelper.restoreItemBuy("premium_365");

		}else if(mHelper.getPurchases("premium_100")){
			new AnalyticsUtil(BuyPremiumActivity.this)
			.setEvent("구매이력 복구", "아이템-100장");
			msg = String.format(msg, getString(R.string.premium_type2) );
			new HAToast(BuyPremiumActivity.this).makeShow(BuyPremiumActivity.this, msg, Toast.LENGTH_SHORT);

			mHelper.restoreItemBuy("premium_100");

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the helper release its billing resources when the screen is torn down.
		mHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		mHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}
}
