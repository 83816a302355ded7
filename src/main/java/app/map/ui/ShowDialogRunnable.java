package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;

import com.at.prironor.R;

/**
 * Turns the map fragment's bottom sheet into a message panel with up to two extra buttons, then
 * animates the sheet to fit the text. It hides or shows the activity's bottom panel, resets the
 * panel and sets cancel/ok labels. The message is measured at the width between the layout
 * guidelines, and the sheet height comes from that measurement. The sheet state is set collapsed
 * through the animation's runnable.
 */
public final class ShowDialogRunnable implements Runnable {
    public final MapFragment owner;
    public final boolean expanded;
    public final int cancelLabelRes;
    public final int okLabelRes;
    public final int messageRes;
    public final Integer firstButtonTextRes;
    public final Integer secondButtonTextRes;
    public final Runnable onFirstClick;
    public final Runnable onSecondClick;

    public ShowDialogRunnable(MapFragment owner, boolean expanded, int cancelLabelRes, int okLabelRes, int messageRes, Integer firstButtonTextRes, Integer secondButtonTextRes, Runnable onFirstClick, Runnable onSecondClick) {
        this.owner = owner;
        this.expanded = expanded;
        this.cancelLabelRes = cancelLabelRes;
        this.okLabelRes = okLabelRes;
        this.messageRes = messageRes;
        this.firstButtonTextRes = firstButtonTextRes;
        this.secondButtonTextRes = secondButtonTextRes;
        this.onFirstClick = onFirstClick;
        this.onSecondClick = onSecondClick;
    }

    @Override
    public final void run() {
        MapFragment this$0 = this.owner;
        boolean expanded = this.expanded;
        int cancelLabelRes = this.cancelLabelRes;
        int okLabelRes = this.okLabelRes;
        int messageRes = this.messageRes;
        Integer firstButtonTextRes = this.firstButtonTextRes;
        Integer secondButtonTextRes = this.secondButtonTextRes;
        Runnable onFirstClick = this.onFirstClick;
        Runnable onSecondClick = this.onSecondClick;
        // The activity's bottom panel is shown only when the dialog is not expanded.
        this$0.activity.setBottomPanelVisible(!expanded);
        this$0.resetPanel();
        this$0.ui.messageText.setVisibility(View.VISIBLE);
        this$0.ui.actionPanel.setVisibility(View.GONE);
        this$0.setActionButtons(R.string.common_cancel, cancelLabelRes, R.string.common_ok, okLabelRes, null, null, 1, false, true);
        this$0.ui.messageText.setText(messageRes);
        // The text must be measured before the height is computed. Width is limited to the gap
        // between the two guidelines (AT_MOST), and height is unconstrained (mode 0, UNSPECIFIED).
        this$0.ui.messageText.measure(View.MeasureSpec.makeMeasureSpec(this$0.activity.getUi().rightGuideline.getLeft() - this$0.activity.getUi().leftGuideline.getRight(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, 0));
        // Measured pixels become dp, 48 dp is added and the sum goes back to pixels. For example,
        // 96 px at 2× density gives 48 dp, then 96 dp, then 192 px.
        int textHeightDp = CommonUtils.pxToDp(this$0.activity, this$0.ui.messageText.getMeasuredHeight());
        // A null text resource hides that button; otherwise it is shown with the given label.
        if (firstButtonTextRes != null) {
            this$0.ui.firstButton.setVisibility(View.VISIBLE);
            this$0.ui.firstButton.setText(firstButtonTextRes);
        } else {
            this$0.ui.firstButton.setVisibility(View.GONE);
        }
        if (secondButtonTextRes != null) {
            this$0.ui.secondButton.setVisibility(View.VISIBLE);
            this$0.ui.secondButton.setText(secondButtonTextRes);
        } else {
            this$0.ui.secondButton.setVisibility(View.GONE);
        }
        // Click listeners are attached even to hidden buttons, wrapping the given runnables.
        this$0.ui.firstButton.setOnClickListener(new RunnableClickListener2(onFirstClick));
        this$0.ui.secondButton.setOnClickListener(new RunnableClickListener(onSecondClick));
        MapFragment.animateSheet(this$0, CommonUtils.dpToPx(this$0.activity, textHeightDp + 48), 0L, new SetCollapsedStateRunnable(this$0), 2);
    }
}
