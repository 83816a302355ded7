/*
 * Feeds a ViewPager with one PhotoFragment per url. getItem creates a fresh fragment and passes
 * the url and StreamSource through its arguments bundle. The fragment reads them back in onCreate
 * and builds a full-size ImageView and a centered spinner in code. After the next pre-draw it
 * hands both views to PhotoLoadLauncher for background decoding. The decoded bitmap lives on the
 * fragment and is recycled in onDestroy.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kml.source.StreamSource;

import java.util.ArrayList;

/**
 * A pager adapter handling photos inside the zoomed gallery
 */
public class PhotoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * Held by reference; getItem() indexes it with the pager position.
     */
    public final ArrayList<String>     photoUrls;
    public final StreamSource          photoSource;

    public static class PhotoFragment extends androidx.fragment.app.Fragment {

        public String   photoUrl;
        public StreamSource photoSource;
        /**
         * Written by PhotoDecodeTask on a background thread and read by ImageApplyTask on the main
         * thread.
         */
        public Bitmap bitmap;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final Bundle arguments = getArguments();
            // Keys must match those written in getItem(). A missing bundle leaves both fields null.
            photoSource = (arguments == null) ? null : (StreamSource) arguments.getParcelable("SOURCE");
            photoUrl = (arguments == null) ? null : arguments.getString("PHOTO_URL");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            RelativeLayout relativeLayout = new RelativeLayout(inflater.getContext());
            relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Hidden until ImageApplyTask shows it.
            imageView.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ProgressBar progressBar = new ProgressBar(inflater.getContext());
            progressBar.setIndeterminate(true);

            // 30 dp converted to pixels, used for both the spinner's width and its height.
            final int defaultProgressBarSizePx = shared.utils.CommonUtils.dpToPx(inflater.getContext(), 30);
            RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(defaultProgressBarSizePx, defaultProgressBarSizePx);
            progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(progressBarLp);

            // Child order matters: onViewCreated reads index 0 as the ImageView and index 1 as the
            // ProgressBar.
            relativeLayout.addView(imageView);
            relativeLayout.addView(progressBar);

            return relativeLayout;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (bitmap != null) {
                // Frees the pixel memory. Clearing the field lets the null check skip a bitmap
                // that was already recycled.
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            RelativeLayout relativeLayout = (RelativeLayout)view;
            final ImageView imageView = (ImageView)relativeLayout.getChildAt(0);
            final ProgressBar progressBar = (ProgressBar)relativeLayout.getChildAt(1);

            // Returns the view to its loading state, because a recreated view starts decoding
            // again.
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Waits for a pre-draw so the layout has a size for the scaled decode.
            shared.utils.CommonUtils.runAfterPreDraw(relativeLayout, new PhotoLoadLauncher(this, relativeLayout, view, imageView, progressBar));
        }

    }

    public PhotoPagerAdapter(FragmentManager fm, StreamSource photoSource, ArrayList<String> photoUrls) {
        super(fm);

        this.photoSource = photoSource;
        this.photoUrls = photoUrls;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {

        final StreamSource currentPhotoSource = photoSource;
        // The position indexes photoUrls directly, so it must be below getCount().
        final String currentPhotoUrl = photoUrls.get(position);

        PhotoFragment photoFragment = new PhotoFragment();

        Bundle args = new Bundle();
        // These keys are read back in PhotoFragment.onCreate.
        args.putParcelable("SOURCE", currentPhotoSource);
        args.putString("PHOTO_URL", currentPhotoUrl);

        photoFragment.setArguments(args);

        return photoFragment;
    }

}
