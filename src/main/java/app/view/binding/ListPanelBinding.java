/*
 * Binds a FrameLayout panel with a ListView, a footer frame and an action button. bind() finds the
 * three children by id and passes them, with the cast root, to the constructor, which stores them
 * in final fields.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import android.view.View;
import com.at.prironor.R;

public final class ListPanelBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ListView listView;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final MaterialButton actionButton;

  public ListPanelBinding(@NonNull FrameLayout root, @NonNull ListView listView,
      @NonNull FrameLayout footerFrame, @NonNull MaterialButton actionButton) {
    this.root = root;
    this.listView = listView;
    this.footerFrame = footerFrame;
    this.actionButton = actionButton;
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View rootView) {
    // The root cast throws ClassCastException unless rootView is a FrameLayout; an id absent from
    // the tree yields null in its field.
    return new ListPanelBinding(
        (FrameLayout) rootView,
        (ListView) rootView.findViewById(R.id.listView),
        (FrameLayout) rootView.findViewById(R.id.footerFrame),
        (MaterialButton) rootView.findViewById(R.id.actionButton));
  }

}
