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

import e.p.a.l;
import f.e.b.b.m.b_2;

/**
 * Dialog that lets the user pick one of the given intents from a list. It can also show a
 * "remember my choice" checkbox.
 */
public class AppListDialogFragment extends l {

    public interface OnAppChosenListener {
        void onAppChosen(AppListDialogFragment dialog, Intent intent, Boolean share);
    }

    public CheckBox rememberChoiceCheckBox;

    public static AppListDialogFragment newInstance(Context context, int titleStringId, ArrayList<Intent> intents, boolean showRememberMyChoiceButton) {
        final AppListDialogFragment dialog = new AppListDialogFragment();
        // The bundle is sized for the three extras below. All arguments live in it, so the title,
        // intents and flag are available again when the dialog is rebuilt.
        final Bundle bundle = new Bundle(3);
        bundle.putString("EXTRA_TITLE", context.getString(titleStringId));
        bundle.putParcelableArrayList("EXTRA_INTENTS", intents);
        bundle.putBoolean("EXTRA_SHOW_REMEMBER_MY_CHOICE_BUTTON", showRememberMyChoiceButton);
        dialog.K1(bundle);
        return dialog;
    }

    @Override
    public Dialog W1(Bundle savedInstanceState) {
        final String title = E1().getString("EXTRA_TITLE");
        final ArrayList intents = E1().getParcelableArrayList("EXTRA_INTENTS");
        final boolean showRememberMyChoiceButton = E1().getBoolean("EXTRA_SHOW_REMEMBER_MY_CHOICE_BUTTON");
        // create dialog builder
        final b_2 dialogBuilder = new b_2(F1(), 0);
        // set title
        dialogBuilder.a_4.e = title;
        // set cancel button
        dialogBuilder.j(R.string.common_cancel, null);

        // create container layout
        final LinearLayout containerLayout = new LinearLayout(s0());

        // set custom layout from layout resource
        final LayoutInflater inflater = D1().getLayoutInflater();
        // Inflating into containerLayout attaches the layout to it, so the findViewById calls
        // below search that layout.
        inflater.inflate(R.layout.ui_dialog_app_list, containerLayout);
        // add custom layout in dialog
        dialogBuilder.a_4.u = containerLayout;
        dialogBuilder.a_4.t = 0;

        // show or hide "remember choice" checkbox
        containerLayout.findViewById(R.id.rememberMyChoiceCheckBoxContainer).setVisibility(showRememberMyChoiceButton ? View.VISIBLE : View.GONE);
        // retrieve "remember choice" checkbox
        rememberChoiceCheckBox = (CheckBox) containerLayout.findViewById(R.id.rememberMyChoiceCheckBox);

        // find recycler view in this layout
        final RecyclerView recyclerView = containerLayout.findViewById(R.id.recyclerView);
        // set adapter
        recyclerView.setAdapter(new AppListAdapter(D1(), intents, new TrekDialogResultListener(this, showRememberMyChoiceButton)));
        // set layout
        recyclerView.setLayoutManager(new LinearLayoutManager(F1(), RecyclerView.VERTICAL, false));
        // create dialog
        return dialogBuilder.a();
    }
}
