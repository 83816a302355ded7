/*
 * Holds typed references to the views of an action menu whose root is a ConstraintLayout. bind()
 * looks up each child it exposes by resource id under the given root, casts it, and passes it to
 * the constructor, which stores it in a final field. Callers then reach the buttons and cards
 * through these fields instead of searching the view tree again.
 */
package app.view.binding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import com.at.prironor.R;

public final class ActionMenuBinding {
  @NonNull
  public final FloatingActionButton fabPrimary;

  @NonNull
  public final CardView cardFirst;

  @NonNull
  public final FloatingActionButton fabSecond;

  @NonNull
  public final FloatingActionButton fabThird;

  @NonNull
  public final CardView cardSecond;

  @NonNull
  public final FloatingActionButton fabFourth;

  @NonNull
  public final CardView cardThird;

  @NonNull
  public final FloatingActionButton fabFifth;

  @NonNull
  public final FloatingActionButton fabSixth;

  /**
   * Arguments are positional and several share a type, so swapping two FloatingActionButton or two
   * CardView arguments still compiles but binds the wrong view.
   */
  public ActionMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabPrimary, @NonNull CardView cardFirst,
      @NonNull FloatingActionButton fabSecond, @NonNull FloatingActionButton fabThird,
      @NonNull CardView cardSecond, @NonNull FloatingActionButton fabFourth,
      @NonNull CardView cardThird, @NonNull FloatingActionButton fabFifth,
      @NonNull FloatingActionButton fabSixth) {
    this.fabPrimary = fabPrimary;
    this.cardFirst = cardFirst;
    this.fabSecond = fabSecond;
    this.fabThird = fabThird;
    this.cardSecond = cardSecond;
    this.fabFourth = fabFourth;
    this.cardThird = cardThird;
    this.fabFifth = fabFifth;
    this.fabSixth = fabSixth;
  }

  @NonNull
  public static ActionMenuBinding bind(@NonNull View rootView) {
    // The root cast throws ClassCastException unless rootView is a ConstraintLayout. findViewById
    // yields null for an id not found under rootView, and that null reaches the field, since
    // @NonNull is only a lint hint and is not checked at run time.
    return new ActionMenuBinding(
        (ConstraintLayout) rootView,
        (FloatingActionButton) rootView.findViewById(R.id.fabPrimary),
        (CardView) rootView.findViewById(R.id.cardFirst),
        (FloatingActionButton) rootView.findViewById(R.id.fabSecond),
        (FloatingActionButton) rootView.findViewById(R.id.fabThird),
        (CardView) rootView.findViewById(R.id.cardSecond),
        (FloatingActionButton) rootView.findViewById(R.id.fabFourth),
        (CardView) rootView.findViewById(R.id.cardThird),
        (FloatingActionButton) rootView.findViewById(R.id.fabFifth),
        (FloatingActionButton) rootView.findViewById(R.id.fabSixth));
  }

}
