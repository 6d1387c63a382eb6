/*
 * Opens the photo viewer dialog on three paths with index 2 chosen. It checks that the
 * ButterKnife-bound pager has one page per path and starts on the chosen one. After dismissal, the
 * same field must be null again.
 */
package com.raldebex.homework.entries.photo;

import android.support.v4.app.FragmentActivity;

import com.raldebex.homework.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The photo viewer opens on the chosen photo and its ButterKnife binding binds and unbinds. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailViewerTest extends AppTest {

    @Test
    public void opensOnThePhotoAndUnbindsWhenClosed() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Nothing is written at these paths; the test checks only the page count and the
            // starting position, which depend on the list and the index.
            paths.add(new File(app().getCacheDir(), "photo" + i + ".png").getPath());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PhotoDetailViewerDialogFragment viewer = PhotoDetailViewerDialogFragment.newInstance(paths, 2);
        viewer.show(host.getSupportFragmentManager(), "photo");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager field is set only when the view is bound, so waiting for it to be
                // non-null ensures binding has run before the adapter is read.
                return viewer.VPDiaryPhotoDetail != null;
            }
        });
        assertEquals(3, viewer.VPDiaryPhotoDetail.getAdapter().getCount());
        assertEquals(2, viewer.VPDiaryPhotoDetail.getCurrentItem());
        viewer.dismiss();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the view to be destroyed before checking the field, because
                // unbinding is expected to happen during view teardown.
                return viewer.getView() == null;
            }
        });
        assertNull(viewer.VPDiaryPhotoDetail);
    }
}
