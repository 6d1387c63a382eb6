/*
 * Tests the premium purchase screen under Robolectric. With the screen's own store, every buy
 * button ends in a failure toast and restore shows nothing, leaving the premium flag at -1 and the
 * papers at their initial count. The second test swaps the inner store object by reflection for
 * PaidStore, whose purchase flow reports success at once. It then checks what each item grants and
 * that back leads to the diary home.
 */
package com.raldebex.homework.premium;

import android.app.Activity;
import android.widget.TextView;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.SPFManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import billing.IabHelper;
import billing.IabResult;
import billing.InAppBillingHelper;
import billing.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium: the billing stand-in answers unpaid; only a store played here takes payment. */
@RunWith(RobolectricTestRunner.class)
public class BuyPremiumTest extends AppTest {

    /** A store where every purchase goes through. */
    static class PaidStore extends IabHelper {
        PaidStore(Activity activity) {
            super(activity, "test-key");
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
            // Calls the listener synchronously with result code 0 and a purchase for the requested
            // sku, so each click completes inside performClick and the toast can be read right
            // after.
            listener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(sku, "token-" + sku));
        }
    }

    private BuyPremiumActivity openPremium() {
        DiaryActivity home = newUserDiaryHome();
        home.findViewById(R.id.btn_premium).performClick();
        return openNext(BuyPremiumActivity.class);
    }

    @Test
    public void everyPurchaseAnswersUnpaidAndRestoreFindsNothing() {
        BuyPremiumActivity premium = openPremium();
        assertEquals(premium.getString(R.string.premium_freepass),
                ((TextView) premium.findViewById(R.id.tv_premium)).getText().toString());

        // Each item has three views, an icon, a label and a button, and all nine are checked to
        // show one failure toast each.
        int[] buttons = {R.id.iap_freepass, R.id.tv_premium, R.id.go_premium, R.id.iap_365, R.id.tv_premium_365,
                R.id.go_premium_365, R.id.iap_100, R.id.tv_premium_100, R.id.go_premium_100};
        for (int id : buttons) {
            // Counting toasts before and after each click shows that exactly one appeared.
            int shown = ShadowToast.shownToastCount();
            premium.findViewById(id).performClick();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(premium.getString(R.string.premium_buy_fail), latestToastText().trim());
        }
        int shown = ShadowToast.shownToastCount();
        premium.findViewById(R.id.btnPremiumRestore).performClick();
        // Restore adds no toast when nothing is found.
        assertEquals(shown, ShadowToast.shownToastCount());

        // After all the failed buys the premium flag is still -1 and the paper total is unchanged.
        assertEquals(-1, SPFManager.getPremiumUser(premium));
        assertEquals(PaperUtil.INITIAL_VALUE, PaperUtil.getMyPaperTotal(premium));
        premium.findViewById(R.id.btn_diary_back).performClick();
        assertTrue(premium.isFinishing());
        // Back from here only finishes the screen; no other screen is started, unlike after a
        // purchase.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void paidItemsGrantPapersOrUnlimitedAndBackLeadsHome() throws Exception {
        BuyPremiumActivity premium = openPremium();
        // The screen holds an InAppBillingHelper in mHelper, which holds the store in its own
        // mHelper; the inner one is replaced so that purchases go through PaidStore.
        Field billing = BuyPremiumActivity.class.getDeclaredField("mHelper");
        billing.setAccessible(true);
        Field store = InAppBillingHelper.class.getDeclaredField("mHelper");
        store.setAccessible(true);
        store.set(billing.get(premium), new PaidStore(premium));
        String success = premium.getString(R.string.premium_buy_success);

        premium.findViewById(R.id.go_premium_365).performClick();
        assertEquals(success, latestToastText().trim());
        assertEquals(1, SPFManager.getPremiumUser(premium));
        // The 365 item adds 365 papers and sets the flag to 1; the 100 item then adds 100, for 465
        // in all, and sets the flag to 2.
        assertEquals(PaperUtil.INITIAL_VALUE + 365, PaperUtil.getMyPaperTotal(premium));

        premium.findViewById(R.id.tv_premium_100).performClick();
        assertEquals(2, SPFManager.getPremiumUser(premium));
        assertEquals(PaperUtil.INITIAL_VALUE + 465, PaperUtil.getMyPaperTotal(premium));

        premium.findViewById(R.id.iap_freepass).performClick();
        assertEquals(success, latestToastText().trim());
        assertEquals(0, SPFManager.getPremiumUser(premium));
        // The free pass sets the flag to 0 and makes papers unlimited, so the total passes
        // UNLIMIT_BASE; buying it again is refused with the just-one message.
        assertTrue(PaperUtil.getMyPaperTotal(premium) > PaperUtil.UNLIMIT_BASE);
        premium.findViewById(R.id.go_premium).performClick();
        assertEquals(premium.getString(R.string.premium_buy_fail_just1), latestToastText().trim());

        premium.findViewById(R.id.btn_diary_back).performClick();
        // After a purchase, back starts the diary home as well as finishing this screen; the home
        // title is checked to show it is the right screen.
        DiaryActivity home = openNext(DiaryActivity.class);
        assertEquals("일기장", ((TextView) home.findViewById(R.id.tv_diary_title)).getText().toString());
        assertTrue(premium.isFinishing());
    }
}
