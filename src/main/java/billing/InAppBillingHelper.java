/*
 * Wraps IabHelper for in-app purchases. startSetup connects to billing and queries the inventory
 * for the given SKUs, caching which ones the user owns. purchaseItem then buys, consumes or
 * refuses a SKU based on that cache. A purchase completes only when the hosting Activity forwards
 * its onActivityResult here. Consuming an owned item loops back into purchaseItem to buy it again.
 * Successful buys store premium state in preferences and set the paper allowance through
 * PaperUtil. startSetup must run before purchaseItem or onActivityResult, because both use
 * mHelper, which startSetup creates.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.Util;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingHelper {

    public static final String TAG = InAppBillingHelper.class.getSimpleName();

    /**
     * In test mode every purchase and consume is sent for this SKU instead of the real one, while
     * success handling still uses the real SKU.
     */
    private static final String TEST_SKU = "android.test.purchased";
    /**
     * Request code given to launchPurchaseFlow; the matching activity result has to reach
     * onActivityResult for the purchase callback to fire.
     */
    public static final int REQUEST_CODE = 1001;

    // ITEM
    public int ITEM_FREEPASS = 0, ITEM_365 = 1, ITEM_100 = 2;
    /**
     * Set by a successful purchase or a restore; nothing in this class sets it back to false.
     */
    public boolean isPremiumBuyed = false;

    /**
     * Static, so every instance shares it; it indexes mOwnedItems for consumeAllItemsForServer,
     * and only handleError resets it, to 0.
     */
    private static int sPurchaaseCount = 0;

    private IabHelper mHelper;
    private Activity mActivity;
    private Inventory mInventory;
    private String mPublicKey;
    private boolean mIsTest;

    /**
     * Owned SKUs: those from mItems that the last successful query reported as purchased, plus
     * completed purchases, minus consumed ones.
     */
    private ArrayList<String> mOwnedItems = new ArrayList<>();
    public List<String> mItems = new ArrayList<>();

    /**
     * startSetup calls onBefore synchronously first, then onFail if setup or the query fails,
     * otherwise onSuccess with the queried inventory.
     */
    public interface InventoryLoadListener {
        void onBefore();
        void onSuccess(Inventory inventory);
        void onFail();
    }

    /**
     * Leaves mPublicKey null, and IabHelper receives that null as its key.
     */
    public InAppBillingHelper(Activity activity) {
        init(activity);
    }

    public InAppBillingHelper(Activity activity, String publicKey) {
        mPublicKey = publicKey;
        init(activity);
    }

    /**
     * Resets test mode to false, so setTest has to be called after init, not before.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mIsTest = false;
    }

    public void setTest(boolean isTest) {
        mIsTest = isTest;
    }

    /**
     * The list is kept by reference, so removing the test SKU also changes the caller's list. Only
     * its first occurrence is removed. The test SKU is left out of the query even in test mode.
     */
    public void startSetup(ArrayList<String> items, final InventoryLoadListener listener) {
        listener.onBefore();
        this.mItems = items;
        for(int i=0; i<mItems.size(); i++) {
            if(mItems.get(i).equals(TEST_SKU)) {
                mItems.remove(mItems.get(i));
                break;
            }
        }

        mHelper = new IabHelper(mActivity, mPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    listener.onFail();
                    return;
                }
                loadItemInventory(listener);
            }
        });
    }

    /**
     * A successful query rebuilds mOwnedItems from scratch, keeping only SKUs from mItems: for
     * items [premium, premium_365] with only premium owned, the cache becomes [premium]. On
     * failure the previous cache and mInventory stay as they were.
     */
    private void loadItemInventory(final InventoryLoadListener listener) {
        mHelper.queryInventoryAsync(true, mItems, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    mInventory = inv;
                    mOwnedItems.clear();
                    for(String sku : mItems) {
                        if(inv.hasPurchase(sku)) mOwnedItems.add(sku);
                    }
                    listener.onSuccess(inv);
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * Answers from the cache alone, so it returns false for every SKU until an inventory query has
     * succeeded.
     */
    public boolean getPurchases(String sku) {
        return mOwnedItems.contains(sku);
    }

    /**
     * Checks run in this order. An owned premium blocks every purchase, premium included. An owned
     * target SKU is consumed first, and the consume re-enters this method. Otherwise the purchase
     * flow starts.
     */
    public void purchaseItem(final String sku) {
        final String refinedSKU = mIsTest ? TEST_SKU : sku;

        // used item
        if(mOwnedItems.contains("premium")) {
            // 프리미엄을 사용중에 있으면 구매할 수 없음.
            new HAToast(mActivity).makeShow(mActivity,mActivity.getResources().getString(R.string.premium_buy_fail_just1), Toast.LENGTH_SHORT);

        }else if(mOwnedItems.contains(refinedSKU)) { // 이미 구매된 상품이므로 Consume구현
            // Passes the unrefined sku, because consumeItem applies the test substitution itself.
            consumeItem(sku, null);
        } else {
            // purchasable
            mHelper.launchPurchaseFlow(mActivity, refinedSKU, REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isSuccess()) {
                                // Caches the SKU the store reports, which is the test SKU in test
                                // mode, while succesItemBuy gets the requested SKU.
                                mOwnedItems.add(info.getSku());

                                succesItemBuy(sku);
                                new HAToast(mActivity).makeShow(mActivity,mActivity.getResources().getString(R.string.premium_buy_success), Toast.LENGTH_SHORT);

                            } else if (result.getResponse() == 7) {  //구매되어 있을때 Consume구현

                                //프리미엄의 경우 consume을 실시하지 않는다
                                if(TextUtils.equals(sku,"premium")){
                                    new HAToast(mActivity).makeShow(mActivity,mActivity.getResources().getString(R.string.premium_buy_fail_just1), Toast.LENGTH_SHORT);
                                }else {
                                    consumeItem(sku, null);
                                }

                            } else if(result.getResponse() == -1005 || result.getResponse() == 1){
                                //결제 취소됬을때 Toast
                                new HAToast(mActivity).makeShow(mActivity,mActivity.getResources().getString(R.string.premium_buy_canceled), Toast.LENGTH_SHORT);
                            }else {

                                //구매에러
                                new HAToast(mActivity).makeShow(mActivity,mActivity.getResources().getString(R.string.premium_buy_fail), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }


    /**
     * Stores premium status and the SKU in preferences, then grants paper: unlimited for premium,
     * 365 for premium_365, 100 for premium_100. Any other SKU gets only the preferences and the
     * flag.
     */
    private void succesItemBuy(String sku){

        // 유저행동추적
        new AnalyticsUtil(mActivity).setEvent("구매완료","구매완료아이템-"+sku);

        Util.setPref(mActivity, Util.PREF_PREMIUM.FILE_KEY,"PREMIUM",true);
        Util.setPref(mActivity, Util.PREF_PREMIUM.FILE_KEY,"ITEM",sku);

        if(TextUtils.equals(sku, "premium")){
            PaperUtil.setMyPaperUnlimit(mActivity,sku);

        }else if(TextUtils.equals(sku, "premium_365")){
            PaperUtil.setMyPaper(mActivity,365, sku);

        }else if(TextUtils.equals(sku, "premium_100")){
            PaperUtil.setMyPaper(mActivity,100, sku);

        }

        isPremiumBuyed = true;

    }

    /**
     * Writes the same preferences as a purchase but logs no analytics event. Only premium gets an
     * allowance here, so restoring premium_365 or premium_100 sets the flags without a paper
     * count.
     */
    public void restoreItemBuy(String sku){
        //do 복원

        Util.setPref(mActivity, Util.PREF_PREMIUM.FILE_KEY,"PREMIUM",true);
        Util.setPref(mActivity, Util.PREF_PREMIUM.FILE_KEY,"ITEM",sku);

        if(TextUtils.equals(sku, "premium")){
            PaperUtil.setMyPaperUnlimit(mActivity,sku);
        }
        isPremiumBuyed = true;

    }

    /**
     * Call from the Activity's onActivityResult, and only after startSetup, since mHelper is null
     * before then. Results IabHelper does not handle go to the overridable onActivityResultError
     * hook.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            onActivityResultError(requestCode, resultCode, data);
        }
    }

    public void onActivityResultError(int requestCode, int resultCode, Intent data) {}

    public void onDestroy() {}

    /**
     * With a null purchase, the lookup uses mInventory, the snapshot from the last query. A
     * purchase made after that query is therefore not found, and nothing is consumed. On success
     * the SKU leaves the cache and purchaseItem buys it again; a failed consume does nothing.
     */
    private void consumeItem(final String sku, Purchase purchase) {
        final String refinedSKU = mIsTest ? TEST_SKU : sku;

        if (purchase == null) {
            if (!mInventory.hasPurchase(refinedSKU)) return;
            purchase = mInventory.getPurchase(refinedSKU);
        }

        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                if (result.isSuccess()) {  // consume 성공할때
                    mOwnedItems.remove(purchase.getSku());
                    purchaseItem(sku);

                }
            }
        });
    }

    /**
     * Works on the owned SKU at the shared index. If mInventory holds its purchase, it starts a
     * consume and then, without waiting, a purchase. Because the SKU is still cached as owned at
     * that moment, purchaseItem also takes its consume branch. Otherwise handleError resets the
     * state.
     */
    public void consumeAllItemsForServer() {
        if(mOwnedItems.size() > sPurchaaseCount && mOwnedItems.get(sPurchaaseCount) != null) {
            String sku = mOwnedItems.get(sPurchaaseCount);
            Purchase purchase = mInventory.getPurchase(sku);
            if(purchase != null) {
                purchase.getToken();
                consumeItem(sku, null);
                purchaseItem(sku);
            }else{
                handleError();
            }
        } else {
            handleError();
        }
    }

    /**
     * Resets the shared index to 0 and empties the owned cache, so getPurchases reports nothing
     * until the next inventory query.
     */
    private void handleError() {
        sPurchaaseCount = 0;
        mOwnedItems.clear();
        if(mActivity != null) {
        }
    }

}
