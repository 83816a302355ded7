/*
 * Builds a Material alert dialog that lists share intents in a RecyclerView, with a cancel button
 * and an optional remember-my-choice checkbox. newInstance packs the title text, the intents and
 * the checkbox flag into the fragment arguments, and onCreateDialog reads them back. This lets the
 * dialog be rebuilt from its arguments when the fragment is recreated. Taps pass through
 * AppListAdapter to a TrekDialogResultListener holding this fragment and the checkbox flag. The
 * checkbox itself is kept in a public field.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AppListDialogFragment extends DialogFragment {

    public interface OnAppChosenListener {
        void onAppChosen(AppListDialogFragment dialog, Intent intent, Boolean share);
    }

    public CheckBox rememberChoiceCheckBox;

    /**
     * Use this instead of the constructor, because onCreateDialog calls requireArguments, which
     * throws if no arguments were set.
     */
    public static AppListDialogFragment newInstance(Context context, int titleStringId, ArrayList<Intent> intents, boolean showRememberMyChoiceButton) {
        final AppListDialogFragment dialog = new AppListDialogFragment();
        final Bundle bundle = new Bundle(3);
        // The title is resolved to text here, so the arguments hold a string rather than a
        // resource id.
        bundle.putString("EXTRA_TITLE", context.getString(titleStringId));
        bundle.putParcelableArrayList("EXTRA_INTENTS", intents);
        bundle.putBoolean("EXTRA_SHOW_REMEMBER_MY_CHOICE_BUTTON", showRememberMyChoiceButton);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = requireArguments().getString("EXTRA_TITLE");
        final ArrayList intents = requireArguments().getParcelableArrayList("EXTRA_INTENTS");
        // A missing key reads as false, which hides the checkbox container.
        final boolean showRememberMyChoiceButton = requireArguments().getBoolean("EXTRA_SHOW_REMEMBER_MY_CHOICE_BUTTON");
        // create dialog builder
        final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext(), 0);
        // set title
        dialogBuilder.setTitle(title);
        // set cancel button
        dialogBuilder.setNegativeButton(R.string.common_cancel, null);

        // create container layout
        final LinearLayout containerLayout = new LinearLayout(getActivity());

        // set custom layout from layout resource
        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Passing a root attaches the inflated layout to containerLayout, so the findViewById
        // calls below can reach its views.
        inflater.inflate(R.layout.ui_dialog_app_list, containerLayout);
        // add custom layout in dialog
        dialogBuilder.setView(containerLayout);

        // show or hide "remember choice" checkbox
        containerLayout.findViewById(R.id.rememberMyChoiceCheckBoxContainer).setVisibility(showRememberMyChoiceButton ? View.VISIBLE : View.GONE);
        // retrieve "remember choice" checkbox
        rememberChoiceCheckBox = containerLayout.findViewById(R.id.rememberMyChoiceCheckBox);

        // find recycler view in this layout
        final RecyclerView recyclerView = containerLayout.findViewById(R.id.recyclerView);
        // set adapter
        recyclerView.setAdapter(new AppListAdapter(requireActivity(), intents, new TrekDialogResultListener(this, showRememberMyChoiceButton)));
        // set layout
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // create dialog
        return dialogBuilder.create();
    }
}
