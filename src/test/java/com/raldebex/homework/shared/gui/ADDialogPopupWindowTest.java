/*
 * Drives the ad popup inside a Robolectric activity and checks both ways its buttons end it. With
 * no listener, the OK button dismisses the dialog. With the host set as listener, a cancel click
 * reaches Host.onClick, which records the button id and dismisses. The visible text is checked as
 * message, then cancel label, then OK label.
 */
package com.raldebex.homework.shared.gui;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad popup shows its message; its buttons close it, or call the host's listeners instead. */
@RunWith(RobolectricTestRunner.class)
public class ADDialogPopupWindowTest extends AppTest {

    public static class Host extends AppCompatActivity implements View.OnClickListener {
        final List<Integer> clicks = new ArrayList<>();
        ADDialogPopupWindow popup;

        @Override
        public void onClick(View v) {
            clicks.add(v.getId());
            // popup must be assigned before any button click reaches this method, or this call
            // fails on null.
            popup.dismiss();
        }
    }

    @Test
    public void buttonsCloseThePopupOrCallTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ADDialogPopupWindow popup = new ADDialogPopupWindow(host);
        popup.setMessage("Thank you for watching!");
        popup.show(0, 0, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = visibleText(dialog.getWindow().getDecorView());
        // Each visible text ends with a newline, so this expects exactly three texts in this
        // order.
        assertEquals("Thank you for watching!\n" + host.getString(R.string.cancel) + "\n" + host.getString(R.string.ok) + "\n", text);
        dialog.findViewById(R.id.But_common_ok).performClick();
        assertFalse(dialog.isShowing());

        host.popup = new ADDialogPopupWindow(host);
        // The host is passed as both arguments; the clicks list at the end shows the cancel id
        // exactly once.
        host.popup.setOnClickListener(host, host);
        host.popup.setCancelText("Later");
        host.popup.show(0, 0, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains("Later\n"));
        dialog.findViewById(R.id.But_common_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(R.id.But_common_cancel), host.clicks);
    }
}
