/*
 * Shows a list of image paths as swipeable full-screen pages, opened at a chosen page. newInstance
 * stores the paths and the start position in the fragment's arguments. onCreateView reads them
 * back, binds the ViewPager and gives it an inner adapter that builds one ImageView per page and
 * loads the image with Glide. onDestroyView releases the view bindings made in onCreateView.
 * Missing arguments or a null path list give an empty pager at position 0.
 */
package com.raldebex.homework.entries.photo;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raldebex.homework.R;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Full-screen viewer for diary photos: one page per photo path, opened at the given position.
 */
public class PhotoDetailViewerDialogFragment extends DialogFragment {

    /**
     * Keys written by newInstance and read by onCreateView; both sides must use the same constant.
     */
    private static final String ARG_PATHS = "paths";
    private static final String ARG_POSITION = "position";

    @BindView(R.id.VP_diary_photo_detail)
    ViewPager VPDiaryPhotoDetail;

    private Unbinder unbinder;

    /**
     * The values go into the arguments Bundle rather than fields, so they are still there when the
     * system recreates the fragment.
     */
    public static PhotoDetailViewerDialogFragment newInstance(ArrayList<String> paths, int position) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PATHS, paths);
        args.putInt(ARG_POSITION, position);
        PhotoDetailViewerDialogFragment fragment = new PhotoDetailViewerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen black theme without a title makes the dialog cover the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_photo_detail_viewer, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        ArrayList<String> paths = null;
        int position = 0;
        Bundle args = getArguments();
        if (args != null) {
            paths = args.getStringArrayList(ARG_PATHS);
            position = args.getInt(ARG_POSITION, 0);
        }
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (paths == null) {
            paths = new ArrayList<>();
        }

        VPDiaryPhotoDetail.setAdapter(new PhotoPagerAdapter(paths));
        // Passing false jumps to the page without a smooth-scroll animation; ViewPager clamps a
        // position past the last page to the last page.
        VPDiaryPhotoDetail.setCurrentItem(position, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null afterwards makes a second call do nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<String> paths;

        PhotoPagerAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView; nothing is reused, and destroyItem removes the view
            // again.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide is tied to the fragment, so loads follow its lifecycle.
            Glide.with(PhotoDetailViewerDialogFragment.this).load(paths.get(position)).into(imageView);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
