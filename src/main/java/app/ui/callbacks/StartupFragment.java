/*
 * Shows one page of the startup flow, configured entirely through its arguments bundle. onCreate
 * copies the arguments into fields, and onCreateView uses isPrivacyFragment to choose the consent
 * or tutorial layout. onViewCreated then wires whichever layout was inflated. On the consent page
 * it hooks up the privacy checkbox and, when ads must be shown, fills in the ads text with a
 * highlighted link and gives the two radio buttons their listeners. On a tutorial page it sets the
 * title and description and hands image loading to ImageLoadRunnable through runAfterPreDraw.
 */
package app.ui.callbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.R;
import com.google.android.material.card.MaterialCardView;

/**
 * A fragment showing either the user consent page or one screen of the tutorial.
 */
public class StartupFragment extends androidx.fragment.app.Fragment {
    /**
     * Equals 0, the same value getInt returns when IMAGE_RESOURCE_EXTRA is absent.
     */
    public static final int NO_IMAGE_RESOURCE_ID;

    /**
     * These keys are read in onCreate, so a caller building the arguments bundle must use exactly
     * these keys.
     */
    public static final String IS_PRIVACY_FRAGMENT_EXTRA = "IS_PRIVACY_FRAGMENT";
    public static final String MUST_SHOW_ADS_EXTRA = "MUST_SHOW_ADS";
    public static final String TITLE_RESOURCE_EXTRA = "TITLE_RESOURCE_ID_EXTRA";
    public static final String DESCRIPTION_RESOURCE_EXTRA = "DESCRIPTION_RESOURCE_ID_EXTRA";
    public static final String IMAGE_RESOURCE_EXTRA = "IMAGE_RESOURCE_ID_EXTRA";

    /**
     * Boxed, so it stays null until onCreate finds arguments. onCreateView and onViewCreated unbox
     * it, so arguments must be set before the view is created.
     */
    public Boolean isPrivacyFragment;
    public Boolean mustShowAds;
    /**
     * Holds the text itself, read with getCharSequence and set directly on the tutorial text
     * views.
     */
    public CharSequence titleResource;
    public CharSequence descriptionResource;
    /**
     * The image to load for a tutorial page, or 0 when the arguments do not carry one.
     */
    public int imageResourceId;

    static {
        NO_IMAGE_RESOURCE_ID = 0;
    }

    public StartupFragment() {}

    /**
     * Listener notified of the user's consent choices.
     */
    public interface StartupFragmentListener {
        void onPrivacyChecked(boolean isChecked);
        void onAdsChecked(boolean isChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without getArguments() no field is set, which leaves the texts null and
        // imageResourceId 0.
        if (getArguments() != null) {
            isPrivacyFragment = getArguments().getBoolean(IS_PRIVACY_FRAGMENT_EXTRA, false);
            // The defaults differ: a missing privacy flag means a tutorial page, while a missing
            // ads flag means the ads section is shown.
            mustShowAds = getArguments().getBoolean(MUST_SHOW_ADS_EXTRA, true);
            titleResource = getArguments().getCharSequence(TITLE_RESOURCE_EXTRA);
            descriptionResource = getArguments().getCharSequence(DESCRIPTION_RESOURCE_EXTRA);
            imageResourceId = getArguments().getInt(IMAGE_RESOURCE_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (isPrivacyFragment) {
            // Each layout must hold the views that onViewCreated looks up in the matching branch.
            return inflater.inflate(R.layout.activity_startup_fragment_consent, container, false);
        }
        else {
            return inflater.inflate(R.layout.activity_startup_fragment_tutorial, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (isPrivacyFragment) {
            // The container is looked up even when ads are not shown, because it must then be set
            // to GONE.
            MaterialCardView adsConsentContainer = view.findViewById(R.id.adsConsentContainer);
            CheckBox privacyPolicyAndEulaConsent = view.findViewById(R.id.privacyPolicyAndEulaCheckBox);

            privacyPolicyAndEulaConsent.setOnCheckedChangeListener(
                    new CheckedChangeListener(this, privacyPolicyAndEulaConsent)
            );

            if (mustShowAds) {
                adsConsentContainer.setVisibility(View.VISIBLE);

                RadioButton personalisedAdsRadioButton = view.findViewById(R.id.personalisedAdsRadioButton);
                RadioButton nonPersonalisedAdsRadioButton = view.findViewById(R.id.nonPersonalisedAdsRadioButton);

                TextView adsTextView = view.findViewById(R.id.adsTextView);
                // The same link string is inserted into the ads text in place of $1 and then
                // passed to highlightLinkText. Both steps must use this one value for the
                // highlighted text to match.
                String adsDetailLink = getString(
                        R.string.startup_activity_user_consent_page_ads_details_textview_link
                );
                // Only the literal $1 is replaced. With the ads text "see $1 here" and the link L,
                // the result is "see L here".
                adsTextView.setText(
                        adsTextView.getText()
                                .toString()
                                .replace(
                                        "$1",
                                        adsDetailLink
                                )

                );
                shared.utils.CommonUtils.highlightLinkText(
                        adsTextView,
                        adsDetailLink,
                        new ConsentInitializer(this)
                );
                // Each ads choice gets its own listener, and both listeners receive this fragment.
                personalisedAdsRadioButton.setOnClickListener(
                        new ParentCallbackClickListener(this)
                );
                nonPersonalisedAdsRadioButton.setOnClickListener(
                        new RetryClickListener(this)
                );
            }
            else {
                // GONE also removes the container from layout, so the consent page leaves no empty
                // space for it.
                adsConsentContainer.setVisibility(View.GONE);
            }
        }
        else {
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            TextView messageTextView = view.findViewById(R.id.messageTextView);

            titleTextView.setText(titleResource);
            messageTextView.setText(descriptionResource);
            // Clears any earlier bitmap so nothing shows in the image view before
            // ImageLoadRunnable runs.
            imageView.setImageBitmap(null);
            shared.utils.CommonUtils.runAfterPreDraw(
                    imageView,
                    new ImageLoadRunnable(this, imageView)
            );
        }
    }
}
