/*
 * Finishes the sign-in started in the login dialog: it links the customer token through the API
 * client, stores the ID looked up from that token in the app preferences, returns the token as a
 * fragment result and closes the dialog. Each step runs even if an earlier one fails.
 */
package app.ui.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.os.BundleKt;

import app.prironor.api.PrironorApi;
import app.prironor.api.IgnRandoClient;
import app.mapdb.AppPreferences;

import kotlin.Pair;

import org.acra.ACRA;

public final class CustomerTokenRunnable
        implements
        Runnable
{
    private final IgnLoginDialog fragment;
    private final String         customerToken;

    public CustomerTokenRunnable(IgnLoginDialog fragment, String customerToken)
    {
        this.fragment      = fragment;
        this.customerToken = customerToken;
    }


    @Override
    public final void run()
    {
        // A failed link is only printed, so the ID lookup below still runs.
        try
        {
            PrironorApi.ApiClient.linkIgnRando
            (
                fragment.requireContext(), customerToken
            );
        }
        catch (PrironorApi.ApiException e) { e.printStackTrace(); }


        try
        {
            String ignId = IgnRandoClient.helper.getIdFromToken(fragment.requireContext(), customerToken);

            SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(fragment.requireContext());
                editor.putString("SIGNED_IN_USER.IGN_RANDO_IDIGN", ignId);
            // commit writes synchronously, so the ID is stored before the result is sent.
            editor.commit();
        }
        catch (IgnRandoClient.IgnRandoException e)
        {
            ACRA.getErrorReporter().handleSilentException
            (
                new RuntimeException("Unable to get IDIGN from token", e)
            );
            e.printStackTrace();
        }

        // The result goes out under the dialog's tag; without a tag it is skipped, but the dialog
        // still closes.
        String requestKey = fragment.getTag();

        if (requestKey != null)
        {
            Bundle bundle = BundleKt.bundleOf(new Pair<>("RESULT_IGN_RANDO_CUSTOMER_TOKEN", customerToken));

            fragment.getParentFragmentManager().setFragmentResult(requestKey,bundle);
        }

        fragment.dismiss();
    }
}
