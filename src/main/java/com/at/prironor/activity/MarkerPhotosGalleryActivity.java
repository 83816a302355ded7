package com.at.prironor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;
import com.at.msa.utils.MsaUtils;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;
import shared.utils.CommonUtils;

import app.gallery.PhotoPagerAdapter;
import app.kml.source.StreamSource;
import app.ui.callbacks.GalleryNextButtonListener;
import app.ui.callbacks.GalleryNextClickListener;
import app.ui.callbacks.PagerTabClickListener;
import app.ui.callbacks.ShareStreamRunnable;
import app.ui.callbacks.SystemUiVisibilityListener;
import app.ui.callbacks.ToggleVisibilityClickListener;

import java.util.ArrayList;

/**
 * Simple photos gallery for a stream source in a full-screen activity.<br>
 * Swipe-able.
 */
public class MarkerPhotosGalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{
	/** Default index of the photo to open first. **/
	public static final int DEFAULT_INDEX = 0;
	/** The view pager showing photos. **/
	public ViewPager viewPager;
	/** Toolbar showing the marker's title. **/
	public Toolbar toolbar;
	/** Container of the indicators telling which photo is being seen. **/
	public LinearLayout pagerTabIndicators;
	/** Navigation button to the previous photo or marker. **/
	public MaterialButton previousButton;
	/** Navigation button to the next photo or marker. **/
	public MaterialButton nextButton;
	/** Bottom container holding the {@link #pagerTabIndicators} along with the {@link #nextButton} and {@link #previousButton}. **/
	public LinearLayout bottomBarContainer;
	/** Pager adapter used to set pages into the photos pager. **/
	public PhotoPagerAdapter adapter;

	/** Photos to be displayed as ordered list of URLs. **/
	public ArrayList<String> photoUrls;
	/** The source that owns the photos. **/
	public StreamSource source;
	/** ID of the previous marker, or null if there is none. **/
	public String previousMarkerId;

	/** ID of the next marker, or null if there is none. **/
	public String nextMarkerId;
	/** Indicator bitmap for the selected photo, tinted with the accent color. **/
	public Bitmap selectedIndicatorBitmap;
	/** Indicator bitmap for unselected photos, tinted white. **/
	public Bitmap unselectedIndicatorBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_photos_gallery);

		/* Get the layout components */
		toolbar = findViewById(R.id.toolbar);
		pagerTabIndicators = findViewById(R.id.viewpager_indicators_container);
		previousButton = findViewById(R.id.previous_imagebutton);
		nextButton = findViewById(R.id.next_imagebutton);
		viewPager = findViewById(R.id.viewpager);
		bottomBarContainer = findViewById(R.id.bottom_bar_container);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/**** Read extras ****/

		source = getIntent().getParcelableExtra("EXTRA_SOURCE");
		String markerTitle = getIntent().getStringExtra("EXTRA_MARKER_TITLE");
		photoUrls = getIntent().getStringArrayListExtra("EXTRA_PHOTOS_URLS");
		int index = getIntent().getIntExtra("EXTRA_INDEX", DEFAULT_INDEX);
		previousMarkerId = getIntent().getStringExtra("EXTRA_PREVIOUS_MARKER_ID");
		nextMarkerId = getIntent().getStringExtra("EXTRA_NEXT_MARKER_ID");

		/* Set activity title as the originator marker's title */
		if (markerTitle != null && !markerTitle.isEmpty())
			setTitle(markerTitle);

		/* Set listeners */
		previousButton.setOnClickListener(new GalleryNextButtonListener(this));
		nextButton.setOnClickListener(new GalleryNextClickListener(this));
		viewPager.setOnClickListener(new ToggleVisibilityClickListener(this));


		/* Instantiate the ViewPager's adapter & set the adapter into the ViewPager */
		adapter = new PhotoPagerAdapter(getSupportFragmentManager(), source, photoUrls);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);

		/*  If there are multiple photos to be displayed into the gallery, we show indicators */
		if (adapter.getCount() > 1) {
			pagerTabIndicators.setVisibility(View.VISIBLE);
			selectedIndicatorBitmap = MsaUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_indicator_light), getResources().getColor(R.color.colorAccent));
			unselectedIndicatorBitmap = MsaUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_indicator_light), getResources().getColor(R.color.white));

			/* Create the layout parameters */
			LinearLayout.LayoutParams pagerTabImageViewLayoutParams =
					new LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 10), LinearLayout.LayoutParams.MATCH_PARENT);
			pagerTabImageViewLayoutParams.leftMargin = CommonUtils.dpToPx(this, 5);
			pagerTabImageViewLayoutParams.rightMargin = CommonUtils.dpToPx(this, 5);
			/* Create one indicator per photo */
			for (int i = 0; i < adapter.getCount(); ++i) {
				ImageView pagerTabImageView = new ImageView(this);
				pagerTabImageView.setLayoutParams(pagerTabImageViewLayoutParams);
				pagerTabImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The first indicator starts out selected; the onPageSelected(index) call below
				// moves the selection to the real starting page.
				pagerTabImageView.setImageBitmap(i == 0 ? selectedIndicatorBitmap : unselectedIndicatorBitmap);
				// The tag holds this indicator's position i.
				pagerTabImageView.setTag(i);
				pagerTabImageView.setClickable(true);
				pagerTabImageView.setOnClickListener(new PagerTabClickListener(this));
				pagerTabIndicators.addView(pagerTabImageView);
			}
		} else if (previousMarkerId == null && nextMarkerId == null) {
			/* ... else if only one photo & no navigation to do, we don't display the bottom part */
			bottomBarContainer.setVisibility(View.GONE);
		}

		viewPager.setCurrentItem(index);
		// onPageSelected() is called directly because ViewPager does not report a page selection
		// when the item does not change, for example at index 0. Without this call, the indicators
		// and buttons would keep their initial state.
		onPageSelected(index);

		// A first launch shows the controls. After recreation, the saved visibility is restored. A
		// duration of 0 applies the change without animation.
		if (savedInstanceState == null)
			setControlsVisible(true, 0);
		else
			setControlsVisible(savedInstanceState.getBoolean("STATE_WAS_SYSTEM_UI_VISIBLE"), 0);

		/* Detect when navigation bars are shown or hidden. */
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.marker_photos_gallery_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.marker_photos_gallery_activity_menu_action_share_photo) {
			String currentPhotoUrl = photoUrls.get(viewPager.getCurrentItem());

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, getTitle().toString());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			// This inserts an empty image entry into MediaStore. It is null when the insert fails,
			// and then nothing is shared. The rest runs on a separate thread, off the UI thread.
			Uri dbPicture = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (dbPicture != null) {
				new Thread(new ShareStreamRunnable(this, currentPhotoUrl, dbPicture, shareIntent)).start();
			}

		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Any non-zero toolbar alpha counts as visible, so a fade that is only partly done is
		// saved as shown.
		outState.putBoolean("STATE_WAS_SYSTEM_UI_VISIBLE", toolbar.getAlpha() != 0.0f);
	}

	/** Shows or hides the system bars and the controls, animated unless the duration is 0. **/
	public void setControlsVisible(boolean shouldDisplay, long animationDuration)
	{
		// Any non-zero duration gives a fixed 300 ms fade; the value passed in is not used.
		if (shouldDisplay) {
			/* Show bars */
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
																	 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			if (animationDuration == 0) {
				toolbar.setAlpha(1);
				bottomBarContainer.setAlpha(1);
			} else {
				toolbar.animate().alpha(1).setDuration(300).start();
				bottomBarContainer.animate().alpha(1).setDuration(300).start();
			}
		} else {
			/* Hide bars */
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
																	 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
			if (animationDuration == 0) {
				toolbar.setAlpha(0);
				bottomBarContainer.setAlpha(0);
			} else {
				toolbar.animate().alpha(0).setDuration(300).start();
				bottomBarContainer.animate().alpha(0).setDuration(300).start();
			}
		}
	}

	/**
	 * No-op; only page selection is acted on.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{ }

	@Override
	public void onPageSelected(int position)
	{
		/* Update current index indicator */
		if (adapter.getCount() > 1) {
			// Every indicator is reset first, then the one at position is marked. This assumes
			// there is exactly one child per page.
			for (int i = 0; i < pagerTabIndicators.getChildCount(); ++i)
				((ImageView) pagerTabIndicators.getChildAt(i)).setImageBitmap(unselectedIndicatorBitmap);
			((ImageView) pagerTabIndicators.getChildAt(position)).setImageBitmap(selectedIndicatorBitmap);
		}

		/*  Display correct navigation buttons icon and if needed, correct visibility. */
		if (previousMarkerId != null)
			previousButton.setIconResource(position == 0 ? R.drawable.ic_action_chevron_double_left_light : R.drawable.ic_action_chevron_left_light);
		else
			previousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		// This mirrors the previous button, using the last position, adapter.getCount() - 1.
		if (nextMarkerId != null)
			nextButton.setIconResource(position == adapter.getCount() - 1 ? R.drawable.ic_action_chevron_double_right_light : R.drawable.ic_action_chevron_right_light);
		else
			nextButton.setVisibility(position == adapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * No-op; only page selection is acted on.
	 */
	@Override
	public void onPageScrollStateChanged(int state)
	{ }

	/**
	 * ViewPager that performs a click when a touch is released.
	 */
	public static class MarkerPhotosGalleryViewPager extends ViewPager
	{
		public MarkerPhotosGalleryViewPager(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// ViewPager handles touches itself, so a click listener set on it would otherwise not
			// fire. A click is performed on each ACTION_UP seen here, and the event still goes to
			// the superclass so swiping keeps working.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
			}

			return super.onInterceptTouchEvent(event);
		}
	}
}
