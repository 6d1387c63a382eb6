/*
 * Butter Knife view binding for PhotoDetailViewerDialogFragment: the constructor looks up the
 * required ViewPager with id VP_diary_photo_detail inside the source view and assigns it to the
 * fragment's VPDiaryPhotoDetail field. unbind clears that field and the stored target, so a second
 * unbind throws IllegalStateException.
 */
package com.raldebex.homework.entries.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldebex.homework.R;

public class PhotoDetailViewerDialogFragment_ViewBinding implements Unbinder {
  private PhotoDetailViewerDialogFragment target;

  @UiThread
  public PhotoDetailViewerDialogFragment_ViewBinding(PhotoDetailViewerDialogFragment target,
      View source) {
    this.target = target;

    target.VPDiaryPhotoDetail = Utils.findRequiredViewAsType(source, R.id.VP_diary_photo_detail, "field 'VPDiaryPhotoDetail'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDetailViewerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.VPDiaryPhotoDetail = null;
  }
}
