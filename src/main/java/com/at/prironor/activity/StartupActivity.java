package com.at.prironor.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;
import com.at.prironor.ui.NonSwipeableViewPager;
import com.at.msa.utils.MsaUtils;

import shared.utils.CommonUtils;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.mapdb.AppPreferences;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.NextPageClickListener;
import app.ui.callbacks.PagerScrollToEndClickListener;
import app.ui.callbacks.GestureTouchForwarder;
import app.ui.callbacks.StartupConsentClickListener;
import app.ui.callbacks.StartupPageTabClickListener;
import app.ui.callbacks.StartupFragment;
import app.prironor.api.AdsConsentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tutorial pages and, while still needed, a page asking for the privacy policy / EULA agreement
 * and the personalised ads choice.
 */
public class StartupActivity extends BaseActivity implements ViewPager.OnPageChangeListener, StartupFragment.StartupFragmentListener,
		AdsConsentManager.ConnectionListener
{
	public static final int FIRST_PAGE = 0;

	/**
	 * One Bundle of fragment arguments per page. The adapter keeps this same list, not a copy.
	 */
	public final ArrayList<Bundle> pages = new ArrayList<>();
	public LinearLayout indicatorsContainer;
	public Bitmap selectedIndicator;
	public Bitmap unselectedIndicator;

	/**
	 * Kept from onCreate and passed to every rebuild, so each rebuild restores the checkbox values
	 * and page stored there.
	 */
	public Bundle savedState;

	public Button finishButton;
	public Button ignoreButton;
	public Button nextButton;
	public NonSwipeableViewPager viewPager;
	public TutorialPagerAdapter pagerAdapter;

	public boolean privacyPolicyChecked = false;
	/* null while the user has not chosen yet */
	public Boolean personalisedAds = null;

	public void onPrivacyPolicyAgreed()
	{
		// Rebuilding lets the privacy page drop out once the agreement is stored.
		setupPages(savedState);
	}

	@Override
	public void onPrivacyChecked(boolean newPrivacyChecked)
	{
		privacyPolicyChecked = newPrivacyChecked;
	}

	@Override
	public void onConnected()
	{
		setupPages(savedState);
	}

	@Override
	public void onConnectionFailed(String error)
	{
		setupPages(savedState);
	}

	@Override
	public void onAdsChecked(boolean newPersonalisedAds)
	{
		Log.i(getClass().getName(), "onUserPersonalisedAdsPreferenceChanged " + newPersonalisedAds);
		personalisedAds = newPersonalisedAds;
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_startup);
		this.savedState = savedInstanceState;

		indicatorsContainer = findViewById(R.id.viewpager_indicators_container);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The listener is held only while resumed, so a consent change made while paused causes no
		// rebuild.
		AdsConsentManager.getInstance(this).connectionListeners.remove(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AdsConsentManager.getInstance(this).addConnectionListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle out)
	{
		out.putBoolean("STATE_PRIVACY_POLICY_AND_EULA_CHECKBOX_CHECKED", privacyPolicyChecked);
		// putSerializable keeps null apart from false; a plain boolean would turn "not chosen yet"
		// into "no". It is read back with get and a cast.
		out.putSerializable("STATE_DOES_USER_WANT_PERSONALISED_ADS", personalisedAds);
		// viewPager is null until setupPages has run; page 0 is saved then.
		out.putInt("STATE_CURRENT_PAGE", viewPager == null ? 0 : viewPager.getCurrentItem());


		super.onSaveInstanceState(out);
	}

	@Override
	public void onPageSelected(int position)
	{
		// With one page or none, setupPages adds no indicator views, so getChildAt would return
		// null here.
		if (pages.size() > 1)
		{
			/* only display indicators for more than one page*/
			for (int i = 0; i < indicatorsContainer.getChildCount(); i++)
			{
				((ImageView) indicatorsContainer.getChildAt(i)).setImageBitmap(unselectedIndicator);
			}
			((ImageView) indicatorsContainer.getChildAt(position)).setImageBitmap(selectedIndicator);
		}

		boolean isPrivacyFragment;
		try
		{
			// An empty page list would land here, for example when the tutorial is not required and
			// both the agreement and an ads choice are already stored; setupPages closes the
			// activity before that. The rethrow carries the
			// preference and saved-state values that decided the page list.
			isPrivacyFragment = pages.get(viewPager.getCurrentItem()).getBoolean("IS_PRIVACY_FRAGMENT", false);
		}
		catch (IndexOutOfBoundsException e)
		{
			StringBuilder errorMsg = new StringBuilder();

			errorMsg.append("\n");
			errorMsg.append("PreferencesHelper.mustShowTutorial: ").append(AppPreferences.isShowTutorial(this)).append("\n")
					.append("PreferencesHelper.didUserAgreedToPrivacyPolicyAndEula: ").append(AppPreferences.isPrivacyPolicyAccepted(this)).append("\n")
					.append("PreferencesHelper.doesUserWantPersonalisedAds: ").append(AppPreferences.getPersonalisedAdsConsent(this)).append("\n");

			if (savedState != null)
			{
				errorMsg
						.append("_savedInstanceState.getBoolean(STATE_PRIVACY_POLICY_AND_EULA_CHECKBOX_CHECKED): ").append(savedState.getBoolean("STATE_PRIVACY_POLICY_AND_EULA_CHECKBOX_CHECKED")).append("\n")
						.append("_savedInstanceState.get(STATE_DOES_USER_WANT_PERSONALISED_ADS): ").append(savedState.get("STATE_DOES_USER_WANT_PERSONALISED_ADS")).append("\n");
			}
			else
				errorMsg.append("_savedInstanceState was null").append("\n");

			throw new RuntimeException(errorMsg.toString(), e);
		}

		/* only show the finish-button in the user choice-page */
		if (isPrivacyFragment)
		{
			// INVISIBLE keeps the button's layout space, unlike GONE.
			ignoreButton.setVisibility(View.INVISIBLE);
			finishButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}
		else
		{
			ignoreButton.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1)
	{
	}

	@Override
	public void onPageScrollStateChanged(int i)
	{
	}

	public final boolean isSetupComplete()
	{
		// Both are needed: the checked policy box, and either a local ads choice or a stored
		// consent choice.
		return privacyPolicyChecked && (personalisedAds != null || AdsConsentManager.getInstance(this).isPremium());
	}

	/**
	 * Builds the tutorial and privacy pages, restores the checkbox states and shows the current page.
	 */
	public final void setupPages(Bundle savedInstanceState)
	{
		// Pages are rebuilt on each consent callback, so the old pages and indicators are dropped
		// first to avoid duplicates.
		pages.clear();
		indicatorsContainer.removeAllViews();

		/* priority is given to the saved state in order to override default values */
		boolean showTutorial = AppPreferences.isShowTutorial(this);
		boolean didUserAgreedToPrivacyPolicyAndEula = AppPreferences.isPrivacyPolicyAccepted(this);
		Boolean doesUserWantPersonalisedAds = AppPreferences.getPersonalisedAdsConsent(this);

		int currentPage;
		if (savedInstanceState == null)
		{
			// Without saved state, the checkbox values come from the stored preferences and the
			// first page is used.
			privacyPolicyChecked = didUserAgreedToPrivacyPolicyAndEula;
			personalisedAds = doesUserWantPersonalisedAds;
			currentPage = 0; // First page
		}
		else
		{
			/* If a saved state exists, use it */
			privacyPolicyChecked = savedInstanceState.getBoolean("STATE_PRIVACY_POLICY_AND_EULA_CHECKBOX_CHECKED");
			// The cast keeps a stored null as null.
			personalisedAds = (Boolean) savedInstanceState.get("STATE_DOES_USER_WANT_PERSONALISED_ADS");
			currentPage = savedInstanceState.getInt("STATE_CURRENT_PAGE");
		}

		/* Initialize each pages required by the tutorial screen */
		if (showTutorial)
		{
			String pageOneText = getString(R.string.startup_activity_tutorial_page_1_message);

			/* Instantiate list of icons to highligh portions of the texts */
			Drawable tutorialActivityTextNumber1 = getResources().getDrawable(R.drawable.tutorial_activity_number_1);
			Drawable tutorialActivityTextNumber2 = getResources().getDrawable(R.drawable.tutorial_activity_number_2);
			Drawable tutorialActivityTextNumber3 = getResources().getDrawable(R.drawable.tutorial_activity_number_3);
			Drawable tutorialActivityTextNumber4 = getResources().getDrawable(R.drawable.tutorial_activity_number_4);

			CharSequence cs;

			/* Add icons to the first page */
			if (tutorialActivityTextNumber1 == null || tutorialActivityTextNumber2 == null || tutorialActivityTextNumber3 == null || tutorialActivityTextNumber4 == null)
				/* In the (unprobable) case that any of the icons was not readable, replace the placeholders with dashes */
				cs = pageOneText.replace("$1", "- ").replace("$2", "- ").replace("$3", "- ").replace("$4", "- ");
			else
			{
				// All four icons get the same square bounds; an ImageSpan draws its drawable at
				// those bounds.
				int actualIconSize = CommonUtils.dpToPx(this, 20);
				tutorialActivityTextNumber1.setBounds(0, 0, actualIconSize, actualIconSize);
				tutorialActivityTextNumber2.setBounds(0, 0, actualIconSize, actualIconSize);
				tutorialActivityTextNumber3.setBounds(0, 0, actualIconSize, actualIconSize);
				tutorialActivityTextNumber4.setBounds(0, 0, actualIconSize, actualIconSize);

				ImageSpan span1 = new ImageSpan(tutorialActivityTextNumber1);
				ImageSpan span2 = new ImageSpan(tutorialActivityTextNumber2);
				ImageSpan span3 = new ImageSpan(tutorialActivityTextNumber3);
				ImageSpan span4 = new ImageSpan(tutorialActivityTextNumber4);

				SpannableStringBuilder ssb = new SpannableStringBuilder(pageOneText);

				// Each placeholder is two characters, so a span covers start to start + 2. The
				// message must contain each of $1 to $4; only the first occurrence of each is
				// replaced.
				int startIndex1 = pageOneText.indexOf("$1");
				int startIndex2 = pageOneText.indexOf("$2");
				int startIndex3 = pageOneText.indexOf("$3");
				int startIndex4 = pageOneText.indexOf("$4");

				int endIndex1 = startIndex1 + 2;
				int endIndex2 = startIndex2 + 2;
				int endIndex3 = startIndex3 + 2;
				int endIndex4 = startIndex4 + 2;

				ssb.setSpan(span1, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(span2, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(span3, startIndex3, endIndex3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(span4, startIndex4, endIndex4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				cs = ssb;
			}

			/* Setup pages*/
			Bundle page1 = new Bundle();
			Bundle page2 = new Bundle();
			Bundle page3 = new Bundle();
			Bundle page4 = new Bundle();
			Bundle page5 = new Bundle();

			/* Messages are formated to contain a page title, a main message and an icon */
			page1.putCharSequence("TITLE_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_1_title));
			page1.putCharSequence("DESCRIPTION_RESOURCE_ID_EXTRA", cs);
			page1.putInt("IMAGE_RESOURCE_ID_EXTRA", R.drawable.tutorial_page_1);

			page2.putCharSequence("TITLE_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_2_title));
			page2.putCharSequence("DESCRIPTION_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_2_message));
			page2.putInt("IMAGE_RESOURCE_ID_EXTRA", R.drawable.tutorial_page_2);

			page3.putCharSequence("TITLE_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_3_title));
			page3.putCharSequence("DESCRIPTION_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_3_message));
			page3.putInt("IMAGE_RESOURCE_ID_EXTRA", R.drawable.tutorial_page_3);

			page4.putCharSequence("TITLE_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_4_title));
			page4.putCharSequence("DESCRIPTION_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_4_message));
			page4.putInt("IMAGE_RESOURCE_ID_EXTRA", R.drawable.tutorial_page_4);

			page5.putCharSequence("TITLE_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_5_title));
			page5.putCharSequence("DESCRIPTION_RESOURCE_ID_EXTRA", getString(R.string.startup_activity_tutorial_page_5_message));
			page5.putInt("IMAGE_RESOURCE_ID_EXTRA", R.drawable.tutorial_page_5);

			pages.add(page1);
			pages.add(page2);
			pages.add(page3);
			pages.add(page4);
			pages.add(page5);
		}

		/* the final page holds the privacy policy / ads checkboxes */
		if (!didUserAgreedToPrivacyPolicyAndEula || (personalisedAds == null && !AdsConsentManager.getInstance(this).isPremium()))
		{
			Bundle privateInfoPage = new Bundle();
			privateInfoPage.putBoolean("IS_PRIVACY_FRAGMENT", true);
			// The ads part is requested only while the consent manager holds no choice.
			privateInfoPage.putBoolean("MUST_SHOW_ADS", !AdsConsentManager.getInstance(this).isPremium());
			pages.add(privateInfoPage);
		}

		ignoreButton = findViewById(R.id.ignore_button);
		nextButton = findViewById(R.id.next_imagebutton);
		finishButton = findViewById(R.id.finish_button);
		viewPager = findViewById(R.id.viewpager);
		// The preference is read again here; once the tutorial is marked as seen, the button gets
		// its later label.
		if (!AppPreferences.isShowTutorial(this))
			ignoreButton.setText(R.string.startup_activity_ignore_button_title_after_first_review);

		// A new adapter is built on every rebuild, over the refilled list.
		pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), pages);

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);

		/* If there are at least two pages, also display indicators and a skip-button (only needed there) */
		if (pagerAdapter.getCount() > 1)
		{

			/* render indicators */
			selectedIndicator = MsaUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_indicator_light), getResources().getColor(R.color.colorAccent));
			unselectedIndicator = MsaUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_indicator_light), getResources().getColor(R.color.lightGrey));

			// One layout params object is shared by all indicators: 10 wide with margins of 5 on
			// each side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 10), LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = CommonUtils.dpToPx(this, 5);
			layoutParams.rightMargin = CommonUtils.dpToPx(this, 5);

			/* draw indicators for each page defined, selecting each as the user scrolls across pages */
			for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				ImageView imageView = new ImageView(this);

				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Indicators start with the first page selected; onPageSelected(currentPage) below
				// corrects this for a restored page.
				imageView.setImageBitmap(i == FIRST_PAGE ? selectedIndicator : unselectedIndicator);
				// The tag holds the page index.
				imageView.setTag(i);
				imageView.setClickable(true);
				imageView.setOnClickListener(new StartupPageTabClickListener(this));
				indicatorsContainer.addView(imageView);
			}
		}
		else
		{
			/* there is only one page under these circumstances*/
			ignoreButton.setVisibility(View.INVISIBLE);
			finishButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}

		nextButton.setOnClickListener(new NextPageClickListener(this));
		ignoreButton.setOnClickListener(new PagerScrollToEndClickListener(this));
		finishButton.setOnClickListener(new StartupConsentClickListener(this));

		GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				// Taps do nothing until setup is complete, even on tutorial pages.
				if (isSetupComplete())
				{
					if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1)
					{
						/* mark as seen the tutorial */
						SharedPreferences.Editor preferencesEditor = AppPreferences.getPreferencesEditor(StartupActivity.this);
						preferencesEditor.putBoolean("SHOW_TUTORIAL", false);
						// commit writes synchronously, so the flag is stored before the activity
						// finishes.
						preferencesEditor.commit();

						/* a tap on the last page closes the activity */
						StartupActivity.this.finish();
					}
					else
					{
						/* On each page click the ViewPager will auto-redirect to the next page */
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
					}
				}
				// Every tap is consumed, whether or not it moves the pager.
				return true;
			}
		});

		viewPager.setOnTouchListener(new GestureTouchForwarder(gestureDetector));

		// With no page left to show there is nothing to select, so the activity closes.
		if (pages.isEmpty())
		{
			setResult(RESULT_OK);
			finish();
			return;
		}

		// Moves to, and applies the indicator and button state for, the restored or first page.
		viewPager.setCurrentItem(currentPage, false);
		onPageSelected(currentPage);
	}

	/**
	 * Adapter creating a StartupFragment for each page bundle
	 */
	public static class TutorialPagerAdapter extends FragmentStatePagerAdapter
	{

		public List<Bundle> pages;

		public TutorialPagerAdapter(FragmentManager fm, List<Bundle> pages)
		{
			super(fm);
			this.pages = pages;
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = new StartupFragment();
			// Each fragment receives its page bundle.
			fragment.setArguments(pages.get(position));
			return fragment;
		}

	}
}
