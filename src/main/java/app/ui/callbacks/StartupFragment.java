package app.ui.callbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.at.prironor.R$id;
import com.at.prironor.R$layout;
import com.at.prironor.R$string;
import com.google.android.material.card.MaterialCardView;

/**
 * A fragment showing either the user consent page or one screen of the tutorial.
 */
public class StartupFragment extends e.p.a.m {
    public static final int NO_IMAGE_RESOURCE_ID;

    /**
     * These are the argument keys. The last three stored strings differ from the constant names by
     * an _ID part, so senders must use these constants.
     */
    public static final String IS_PRIVACY_FRAGMENT_EXTRA = "IS_PRIVACY_FRAGMENT";
    public static final String MUST_SHOW_ADS_EXTRA = "MUST_SHOW_ADS";
    public static final String TITLE_RESOURCE_EXTRA = "TITLE_RESOURCE_ID_EXTRA";
    public static final String DESCRIPTION_RESOURCE_EXTRA = "DESCRIPTION_RESOURCE_ID_EXTRA";
    public static final String IMAGE_RESOURCE_EXTRA = "IMAGE_RESOURCE_ID_EXTRA";

    public Boolean isPrivacyFragment;
    public Boolean mustShowAds;
    public CharSequence titleResource;
    public CharSequence descriptionResource;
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
    public void b1(Bundle savedInstanceState) {
        super.b1(savedInstanceState);
        // Without p_2 no field is set, which leaves the texts null and imageResourceId 0.
        if (p_2 != null) {
            isPrivacyFragment = p_2.getBoolean(IS_PRIVACY_FRAGMENT_EXTRA, false);
            // Absent keys default to the tutorial layout with the ads section shown.
            mustShowAds = p_2.getBoolean(MUST_SHOW_ADS_EXTRA, true);
            titleResource = p_2.getCharSequence(TITLE_RESOURCE_EXTRA);
            descriptionResource = p_2.getCharSequence(DESCRIPTION_RESOURCE_EXTRA);
            // A missing image key reads as 0, the value of NO_IMAGE_RESOURCE_ID.
            imageResourceId = p_2.getInt(IMAGE_RESOURCE_EXTRA);
        }
    }

    @Override
    public View e1(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (isPrivacyFragment) {
            // Each layout must hold the views that v1 looks up in the matching branch.
            return inflater.inflate(R$layout.activity_startup_fragment_consent, container, false);
        }
        else {
            return inflater.inflate(R$layout.activity_startup_fragment_tutorial, container, false);
        }
    }

    @Override
    public void v1(View view, Bundle savedInstanceState) {
        if (isPrivacyFragment) {
            MaterialCardView adsConsentContainer = view.findViewById(R$id.adsConsentContainer);
            CheckBox privacyPolicyAndEulaConsent = view.findViewById(R$id.privacyPolicyAndEulaCheckBox);

            privacyPolicyAndEulaConsent.setOnCheckedChangeListener(
                    new PrivacyConsentCheckedListener(this, privacyPolicyAndEulaConsent)
            );

            // Without ads, the card is hidden, and its radio buttons and link get no listeners.
            if (mustShowAds) {
                adsConsentContainer.setVisibility(View.VISIBLE);

                RadioButton personalisedAdsRadioButton = view.findViewById(R$id.personalisedAdsRadioButton);
                RadioButton nonPersonalisedAdsRadioButton = view.findViewById(R$id.nonPersonalisedAdsRadioButton);

                TextView adsTextView = view.findViewById(R$id.adsTextView);
                String adsDetailLink = O0(
                        R$string.startup_activity_user_consent_page_ads_details_textview_link
                );
                // The "$1" placeholder is replaced first so the text contains adsDetailLink when
                // it is handed on with the click listener below.
                adsTextView.setText(
                        adsTextView.getText()
                                .toString()
                                .replace(
                                        "$1",
                                        adsDetailLink
                                )

                );
                e.b0.s.f(
                        adsTextView,
                        adsDetailLink,
                        new AdsDetailsLinkClickListener(this)
                );
                personalisedAdsRadioButton.setOnClickListener(
                        new PersonalisedAdsClickListener(this)
                );
                nonPersonalisedAdsRadioButton.setOnClickListener(
                        new NonPersonalisedAdsClickListener(this)
                );
            }
            else {
                adsConsentContainer.setVisibility(View.GONE);
            }
        }
        else {
            ImageView imageView = view.findViewById(R$id.imageView);
            TextView titleTextView = view.findViewById(R$id.titleTextView);
            TextView messageTextView = view.findViewById(R$id.messageTextView);

            titleTextView.setText(titleResource);
            messageTextView.setText(descriptionResource);
            // The view starts empty, and TutorialImageRunnable is handed the view to fill it
            // later.
            imageView.setImageBitmap(null);
            e.b0.s.Z(
                    imageView,
                    new TutorialImageRunnable(this, imageView)
            );
        }
    }
}
