package app.ui.dialog.choice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import e.b.a.m;
import e.p.a.l;

/**
 * Dialog whose button clicks are forwarded to a ChoiceListener. The click listeners decide which
 * object receives them.
 */
public class ChoiceDialogFragment extends l {
    // constants
    public static final int UNSET = 0;

    // inner-types
    // ========================================================================

    public interface ChoiceListener {
        /**
         * Each callback gets the fragment itself, so the receiver can read extraData and tell
         * dialogs apart.
         */
        void onNegativeClick (final ChoiceDialogFragment dialog);
        void onPositiveClick (final ChoiceDialogFragment dialog);
        void onNeutralClick (final ChoiceDialogFragment dialog);
    }

    // members
    // ========================================================================

    public Bundle extraData;

    /**
     * Only the positive button is shown, because the other labels are passed as null. Title,
     * message and button ids must be non-null, since unboxing a null Integer for getString throws
     * NullPointerException.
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
     * Shows positive and negative buttons. All four resource ids must be non-null for the same
     * unboxing reason.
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
     * Shows all three buttons. All five resource ids must be non-null, because each is unboxed for
     * getString.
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
     * Strings are used as given, so a null button string leaves that button out. No neutral button
     * is ever added, and data comes back as extraData.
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
     * Every factory ends here. The keys written below must match those read in W1 and in
     * ButtonDialogFragment.W1.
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

        // The image key is written only when present, so the reader can tell it is absent with
        // containsKey rather than seeing 0.
        if (imageResource != null) {
            args.putInt ("EXTRA_IMAGE_RESOURCE_ID", imageResource);
        }
        // Null strings are still stored. getString then returns null, and the matching title,
        // message or button is skipped.
        args.putString ("EXTRA_TITLE", titleString);
        args.putString ("EXTRA_MESSAGE", messageString);
        args.putString ("EXTRA_POSITIVE_BUTTON_TITLE", positiveButtonString);
        args.putString ("EXTRA_NEGATIVE_BUTTON_TITLE", negativeButtonString);
        args.putString ("EXTRA_NEUTRAL_BUTTON_TITLE", neutralButtonString);
        // data may be null, and then extraData is null on the built dialog and in every callback.
        args.putBundle ("EXTRA_DATA", data);

        fragment.K1 (args);

        return fragment;
    }

    @Override
    public Dialog W1 (Bundle savedInstanceState) {
        // the arguments hold the dialog texts
        f.e.b.b.m.b_2 builder = new f.e.b.b.m.b_2(v0(), UNSET);

        // When p_2 is null, the builder gets no image, texts or buttons, and extraData keeps its
        // previous value.
        if (p_2 != null) {
            // The containsKey check keeps a missing image as null, because getInt alone would
            // return 0.
            Integer imageResource = p_2.containsKey ("EXTRA_IMAGE_RESOURCE_ID") ? p_2.getInt ("EXTRA_IMAGE_RESOURCE_ID"): null;
            String labelTitle = p_2.getString ("EXTRA_TITLE");
            String labelMessage = p_2.getString ("EXTRA_MESSAGE");
            String labelPositiveButton = p_2.getString ("EXTRA_POSITIVE_BUTTON_TITLE");
            String labelNegativeButton = p_2.getString ("EXTRA_NEGATIVE_BUTTON_TITLE");
            String labelNeutralButton = p_2.getString ("EXTRA_NEUTRAL_BUTTON_TITLE");

            // extraData is reset from the stored data every time the dialog is built.
            extraData = p_2.getBundle ("EXTRA_DATA");

            if (imageResource != null) {
                // build dialog image
                builder.a_4.c = imageResource;
            }

            if (labelTitle != null) {
                // build dialog title
                builder.a_4.e = labelTitle;
            }

            if (labelMessage != null) {
                // build dialog details
                builder.a_4.g = labelMessage;
            }

            // Setup buttons
            if (labelPositiveButton != null) {
                // Add onClickListener for positive button
                DialogInterface.OnClickListener listener = new PositiveClickListener (this);

                // Label and listener are set as a pair. A null label leaves both the button and
                // its listener out.
                AlertController.b_2 params = builder.a_4;
                params.h = labelPositiveButton;
                params.i = listener;
            }
            if (labelNegativeButton != null) {
                // Add onClickListener for negative button
                DialogInterface.OnClickListener listener = new NegativeClickListener (this);

                AlertController.b_2 params = builder.a_4;
                params.j = labelNegativeButton;
                params.k = listener;
            }
            if (labelNeutralButton != null) {
                // Add onClickListener for neutral button
                DialogInterface.OnClickListener listener = new NeutralClickListener (this);

                AlertController.b_2 params = builder.a_4;
                params.l = labelNeutralButton;
                params.m = listener;
            }
        }

        return builder.a ();
    }

    public void showDialog (final m parentFragmentManager) {
        Z1 (parentFragmentManager.i0(), null);
    }

    public void showDialogWithTag (final m parentFragmentManager,
                                   final String requestID) {
        Z1 (parentFragmentManager.i0 (), null);
    }

    @Override
    public void s1 (Bundle savedInstanceState) {
        super.s1 (savedInstanceState);
    }

    @Override
    public void w1 (Bundle savedInstanceState) {
        super.w1 (savedInstanceState);
    }

    // ========================================================================

}
