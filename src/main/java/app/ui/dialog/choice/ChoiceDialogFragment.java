/*
 * Builds Material alert dialogs whose icon, title, message and up to three buttons travel in the
 * fragment's argument Bundle. The static factories either resolve string resources or take ready
 * strings, and all of them end in create, which writes the arguments. onCreateDialog later reads
 * the same keys back, sets only what is present, and attaches one click listener per shown button.
 * An optional caller Bundle travels under EXTRA_DATA and lands in extraData, so listeners that
 * receive this fragment can read it. The arguments must be set through create before the dialog is
 * shown, because onCreateDialog builds everything from them.
 */
package app.ui.dialog.choice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Each button with a non-null label is wired to a listener that holds this fragment; a button
 * whose label is null is left off the dialog.
 */
public class ChoiceDialogFragment extends DialogFragment {
    // constants
    public static final int UNSET = 0;

    // inner-types
    // ========================================================================

    public interface ChoiceListener {
        /**
         * Each callback receives the fragment itself, so an implementer showing several dialogs
         * can tell them apart by tag or read their extraData.
         */
        void onNegativeClick (final ChoiceDialogFragment dialog);
        void onPositiveClick (final ChoiceDialogFragment dialog);
        void onNeutralClick (final ChoiceDialogFragment dialog);
    }

    // members
    // ========================================================================

    public Bundle extraData;

    /**
     * Resources are resolved here with getString, so the title, message and button resources must
     * be non-null, since a null Integer fails on unboxing. The negative and neutral labels are
     * null, so only the positive button appears.
     */
    public static ChoiceDialogFragment newPositiveDialog (final Context hostContext,
                                                          final Integer imageResource,
                                                          final Integer titleResource,
                                                          final Integer messageResource,
                                                          final Integer positiveButtonResource) {

        return create (null,
                       hostContext.getString (titleResource),
                       hostContext.getString (messageResource),
                       hostContext.getString (positiveButtonResource),
                       null,
                       null,
                       (Bundle)null);
    }

    /**
     * Like the positive-only factory with a negative label added; neutral stays null, so exactly
     * two buttons appear.
     */
    public static ChoiceDialogFragment newPositiveNegativeDialog (final Context hostContext,
                                                                  final Integer imageResource,
                                                                  final Integer titleResource,
                                                                  final Integer messageResource,
                                                                  final Integer positiveButtonResource,
                                                                  final Integer negativeButtonResource) {

        return create (null,
                       hostContext.getString (titleResource),
                       hostContext.getString (messageResource),
                       hostContext.getString (positiveButtonResource),
                       hostContext.getString (negativeButtonResource),
                       null,
                       (Bundle)null);
    }

    /**
     * Resolves all three button labels, so all three buttons appear when the dialog is built.
     */
    public static ChoiceDialogFragment newPositiveNegativeNeutralDialog (final Context hostContext,
                                                                         final Integer imageResource,
                                                                         final Integer titleResource,
                                                                         final Integer messageResource,
                                                                         final Integer positiveButtonResource,
                                                                         final Integer negativeButtonResource,
                                                                         final Integer neutralButtonResource) {

        return create (null,
                       hostContext.getString (titleResource),
                       hostContext.getString (messageResource),
                       hostContext.getString (positiveButtonResource),
                       hostContext.getString (negativeButtonResource),
                       hostContext.getString (neutralButtonResource),
                       (Bundle)null);
    }

    /**
     * Takes ready strings instead of resource IDs, so no Context is needed, and a null string
     * drops that part of the dialog. data is stored under EXTRA_DATA and becomes extraData when
     * the dialog is built; this factory never adds a neutral button.
     */
    public static ChoiceDialogFragment newDialogWithData (final Integer imageResource,
                                                          final String titleString,
                                                          final String messageString,
                                                          final String positiveButtonString,
                                                          final String negativeButtonString,
                                                          final Bundle data) {

        return create (imageResource,
                       titleString,
                       messageString,
                       positiveButtonString,
                       negativeButtonString,
                       null,
                       data);
    }

    /**
     * Every factory ends here. The keys written below must match those read in onCreateDialog and
     * in ButtonDialogFragment.onCreateDialog.
     */
    public static ChoiceDialogFragment create (final Integer imageResource,
                                               final String titleString,
                                               final String messageString,
                                               final String positiveButtonString,
                                               final String negativeButtonString,
                                               final String neutralButtonString,
                                               final Bundle data) {

        ChoiceDialogFragment fragment = new ChoiceDialogFragment ();

        // do data passing
        Bundle args = new Bundle (6);

        // The image key is written only for a real value, because getInt returns 0 for a missing
        // key; onCreateDialog uses containsKey to tell an absent image from a set one.
        if (imageResource != null) {
            args.putInt ("EXTRA_IMAGE_RESOURCE_ID", imageResource);
        }
        // Null strings are stored as null and later skip the matching builder call; for example,
        // newPositiveDialog leaves both other button keys null.
        args.putString ("EXTRA_TITLE", titleString);
        args.putString ("EXTRA_MESSAGE", messageString);
        args.putString ("EXTRA_POSITIVE_BUTTON_TITLE", positiveButtonString);
        args.putString ("EXTRA_NEGATIVE_BUTTON_TITLE", negativeButtonString);
        args.putString ("EXTRA_NEUTRAL_BUTTON_TITLE", neutralButtonString);
        args.putBundle ("EXTRA_DATA", data);

        // Arguments survive fragment recreation, so a restored dialog rebuilds the same texts and
        // extraData from them.
        fragment.setArguments (args);

        return fragment;
    }

    /**
     * Runs whenever the dialog is built, including after recreation, and reads exactly the keys
     * written by create. UNSET (0) passed as the theme override leaves the theme taken from the
     * context.
     */
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // the arguments hold the dialog texts
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), UNSET);
        Bundle arguments = getArguments ();

        // When arguments is null, the builder gets no image, texts or buttons, and extraData keeps its
        // previous value.
        if (arguments != null) {
            // Example: create(null, ...) stores no image key, so imageResource stays null and
            // setIcon is skipped, while a stored 0 would still be read and passed to setIcon.
            Integer imageResource = arguments.containsKey ("EXTRA_IMAGE_RESOURCE_ID") ? arguments.getInt ("EXTRA_IMAGE_RESOURCE_ID"): null;
            String labelTitle = arguments.getString ("EXTRA_TITLE");
            String labelMessage = arguments.getString ("EXTRA_MESSAGE");
            String labelPositiveButton = arguments.getString ("EXTRA_POSITIVE_BUTTON_TITLE");
            String labelNegativeButton = arguments.getString ("EXTRA_NEGATIVE_BUTTON_TITLE");
            String labelNeutralButton = arguments.getString ("EXTRA_NEUTRAL_BUTTON_TITLE");

            // Overwritten on every build, so extraData becomes null when no data Bundle was given.
            extraData = arguments.getBundle ("EXTRA_DATA");

            if (imageResource != null) {
                // build dialog image
                builder.setIcon (imageResource);
            }

            if (labelTitle != null) {
                // build dialog title
                builder.setTitle (labelTitle);
            }

            if (labelMessage != null) {
                // build dialog details
                builder.setMessage (labelMessage);
            }

            // Setup buttons
            if (labelPositiveButton != null) {
                // Add onClickListener for positive button
                DialogInterface.OnClickListener listener = new PositiveClickListener (this);

                // The builder's buttons close the dialog after the listener has run, so a listener
                // does not need to dismiss it.
                builder.setPositiveButton (labelPositiveButton, listener);
            }
            if (labelNegativeButton != null) {
                // Add onClickListener for negative button
                DialogInterface.OnClickListener listener = new NegativeClickListener (this);

                builder.setNegativeButton (labelNegativeButton, listener);
            }
            if (labelNeutralButton != null) {
                // Add onClickListener for neutral button
                DialogInterface.OnClickListener listener = new NeutralClickListener (this);

                builder.setNeutralButton (labelNeutralButton, listener);
            }
        }

        return builder.create ();
    }

    /**
     * Shows the dialog without a tag, so a callback cannot identify this dialog by getTag.
     */
    public void showDialog (final AppCompatActivity parentFragmentManager) {
        show (parentFragmentManager.getSupportFragmentManager (), null);
    }

    /**
     * requestID becomes the fragment tag, which a ChoiceListener can read back with getTag to know
     * which request was answered.
     */
    public void showDialogWithTag (final AppCompatActivity parentFragmentManager,
                                   final String requestID) {
        show (parentFragmentManager.getSupportFragmentManager (), requestID);
    }

    /**
     * Only defers to the superclass; nothing extra is saved because the dialog's content lives in
     * the arguments.
     */
    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState (savedInstanceState);
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored (savedInstanceState);
    }

    // ========================================================================

}
