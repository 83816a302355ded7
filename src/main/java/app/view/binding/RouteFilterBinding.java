/*
 * Gives typed access to the route filter layout's views. bind casts the root to ScrollView, looks
 * up every child by id and passes the views in the constructor's order, and the constructor only
 * stores them in final fields. For distance and for height difference, the layout supplies the
 * same set: a checkbox, four step buttons, a RangeSlider and a value label. Nothing here reads or
 * sets any view's state.
 */
package app.view.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import android.widget.ScrollView;
import com.at.prironor.R;
import com.google.android.material.slider.RangeSlider;

/**
 * Holds the route filter views: the source and moderation options, the activity categories and the distance and height difference ranges.
 */
public final class RouteFilterBinding {
  /**
   * The root passed to bind. If the layout's root is not a ScrollView, bind throws
   * ClassCastException.
   */
  @NonNull
  public final ScrollView rootView;

  /**
   * This binding does not group the nine activity checkboxes, and each one is a separate field.
   */
  @NonNull
  public final CheckBox activityAerial;

  @NonNull
  public final CheckBox activityCycling;

  @NonNull
  public final CheckBox activityEquestrian;

  @NonNull
  public final CheckBox activityMotorisedVehicle;

  @NonNull
  public final CheckBox activityNautical;

  @NonNull
  public final CheckBox activityOther;

  @NonNull
  public final CheckBox activityPedestrian;

  @NonNull
  public final CheckBox activityTravelRoadTrip;

  @NonNull
  public final CheckBox activityWinterSports;

  /**
   * The distance checkbox, four step buttons, slider and value label form one set, and the height
   * difference fields below repeat that set under matching names.
   */
  @NonNull
  public final CheckBox distanceCheckBox;

  /**
   * Min or Max in a button's name tells which slider thumb it belongs to, and MinusOne or PlusOne
   * tells the direction. No listeners are attached in this binding.
   */
  @NonNull
  public final ImageButton distanceMaxMinusOneButton;

  @NonNull
  public final ImageButton distanceMaxPlusOneButton;

  @NonNull
  public final ImageButton distanceMinMinusOneButton;

  @NonNull
  public final ImageButton distanceMinPlusOneButton;

  /**
   * A Material RangeSlider keeps its thumbs as a list of float values.
   */
  @NonNull
  public final RangeSlider distanceRangeSlider;

  @NonNull
  public final TextView distanceValueTextView;

  @NonNull
  public final CheckBox heightDifferenceCheckBox;

  @NonNull
  public final ImageButton heightDifferenceMaxMinusOneButton;

  @NonNull
  public final ImageButton heightDifferenceMaxPlusOneButton;

  @NonNull
  public final ImageButton heightDifferenceMinMinusOneButton;

  @NonNull
  public final ImageButton heightDifferenceMinPlusOneButton;

  /**
   * This slider's thumbs are separate from the distance slider's, so the two ranges are held
   * apart.
   */
  @NonNull
  public final RangeSlider heightDifferenceRangeSlider;

  @NonNull
  public final TextView heightDifferenceValueTextView;

  /**
   * A separate label beside the useIgnRando checkbox, and its visibility is not set in this
   * binding.
   */
  @NonNull
  public final TextView ignRandoUnsupportedHeightDifferenceFilteringWarning;

  /**
   * The moderation and photo checkboxes are separate fields, like the activity ones, with nothing
   * linking them here.
   */
  @NonNull
  public final CheckBox moderationModeCheckBox;

  @NonNull
  public final CheckBox mustHavePhotosCheckBox;

  @NonNull
  public final CheckBox useIgnRandoCheckBox;

  /**
   * Takes the views in the same order that bind passes them. The eight ImageButtons sit next to
   * one another, so a swap still compiles but wires the wrong button.
   */
  public RouteFilterBinding(@NonNull ScrollView rootView, @NonNull CheckBox activityAerial, @NonNull CheckBox activityCycling, @NonNull CheckBox activityEquestrian, @NonNull CheckBox activityMotorisedVehicle, @NonNull CheckBox activityNautical, @NonNull CheckBox activityOther, @NonNull CheckBox activityPedestrian, @NonNull CheckBox activityTravelRoadTrip, @NonNull CheckBox activityWinterSports, @NonNull CheckBox distanceCheckBox, @NonNull ImageButton distanceMaxMinusOneButton, @NonNull ImageButton distanceMaxPlusOneButton, @NonNull ImageButton distanceMinMinusOneButton, @NonNull ImageButton distanceMinPlusOneButton, @NonNull RangeSlider distanceRangeSlider, @NonNull TextView distanceValueTextView, @NonNull CheckBox heightDifferenceCheckBox, @NonNull ImageButton heightDifferenceMaxMinusOneButton, @NonNull ImageButton heightDifferenceMaxPlusOneButton, @NonNull ImageButton heightDifferenceMinMinusOneButton, @NonNull ImageButton heightDifferenceMinPlusOneButton, @NonNull RangeSlider heightDifferenceRangeSlider, @NonNull TextView heightDifferenceValueTextView, @NonNull TextView ignRandoUnsupportedHeightDifferenceFilteringWarning, @NonNull CheckBox moderationModeCheckBox, @NonNull CheckBox mustHavePhotosCheckBox, @NonNull CheckBox useIgnRandoCheckBox) {
    this.rootView = rootView;
    this.activityAerial = activityAerial;
    this.activityCycling = activityCycling;
    this.activityEquestrian = activityEquestrian;
    this.activityMotorisedVehicle = activityMotorisedVehicle;
    this.activityNautical = activityNautical;
    this.activityOther = activityOther;
    this.activityPedestrian = activityPedestrian;
    this.activityTravelRoadTrip = activityTravelRoadTrip;
    this.activityWinterSports = activityWinterSports;
    this.distanceCheckBox = distanceCheckBox;
    this.distanceMaxMinusOneButton = distanceMaxMinusOneButton;
    this.distanceMaxPlusOneButton = distanceMaxPlusOneButton;
    this.distanceMinMinusOneButton = distanceMinMinusOneButton;
    this.distanceMinPlusOneButton = distanceMinPlusOneButton;
    this.distanceRangeSlider = distanceRangeSlider;
    this.distanceValueTextView = distanceValueTextView;
    this.heightDifferenceCheckBox = heightDifferenceCheckBox;
    this.heightDifferenceMaxMinusOneButton = heightDifferenceMaxMinusOneButton;
    this.heightDifferenceMaxPlusOneButton = heightDifferenceMaxPlusOneButton;
    this.heightDifferenceMinMinusOneButton = heightDifferenceMinMinusOneButton;
    this.heightDifferenceMinPlusOneButton = heightDifferenceMinPlusOneButton;
    this.heightDifferenceRangeSlider = heightDifferenceRangeSlider;
    this.heightDifferenceValueTextView = heightDifferenceValueTextView;
    this.ignRandoUnsupportedHeightDifferenceFilteringWarning = ignRandoUnsupportedHeightDifferenceFilteringWarning;
    this.moderationModeCheckBox = moderationModeCheckBox;
    this.mustHavePhotosCheckBox = mustHavePhotosCheckBox;
    this.useIgnRandoCheckBox = useIgnRandoCheckBox;
  }

  @NonNull
  public static RouteFilterBinding bind(@NonNull View rootView) {
    // The order must match the constructor's parameters exactly. For example,
    // distanceMaxMinusOneButton comes before distanceMaxPlusOneButton, and the two Min buttons
    // follow them.
    return new RouteFilterBinding(
        (ScrollView) rootView,
        (CheckBox) rootView.findViewById(R.id.activityAerial),
        (CheckBox) rootView.findViewById(R.id.activityCycling),
        (CheckBox) rootView.findViewById(R.id.activityEquestrian),
        (CheckBox) rootView.findViewById(R.id.activityMotorisedVehicle),
        (CheckBox) rootView.findViewById(R.id.activityNautical),
        (CheckBox) rootView.findViewById(R.id.activityOther),
        (CheckBox) rootView.findViewById(R.id.activityPedestrian),
        (CheckBox) rootView.findViewById(R.id.activityTravelRoadTrip),
        (CheckBox) rootView.findViewById(R.id.activityWinterSports),
        (CheckBox) rootView.findViewById(R.id.distanceCheckBox),
        (ImageButton) rootView.findViewById(R.id.distanceMaxMinusOneButton),
        (ImageButton) rootView.findViewById(R.id.distanceMaxPlusOneButton),
        (ImageButton) rootView.findViewById(R.id.distanceMinMinusOneButton),
        (ImageButton) rootView.findViewById(R.id.distanceMinPlusOneButton),
        (RangeSlider) rootView.findViewById(R.id.distanceRangeSlider),
        (TextView) rootView.findViewById(R.id.distanceValueTextView),
        (CheckBox) rootView.findViewById(R.id.heightDifferenceCheckBox),
        (ImageButton) rootView.findViewById(R.id.heightDifferenceMaxMinusOneButton),
        (ImageButton) rootView.findViewById(R.id.heightDifferenceMaxPlusOneButton),
        (ImageButton) rootView.findViewById(R.id.heightDifferenceMinMinusOneButton),
        (ImageButton) rootView.findViewById(R.id.heightDifferenceMinPlusOneButton),
        (RangeSlider) rootView.findViewById(R.id.heightDifferenceRangeSlider),
        (TextView) rootView.findViewById(R.id.heightDifferenceValueTextView),
        (TextView) rootView.findViewById(R.id.ignRandoUnsupportedHeightDifferenceFilteringWarning),
        (CheckBox) rootView.findViewById(R.id.moderationModeCheckBox),
        (CheckBox) rootView.findViewById(R.id.mustHavePhotosCheckBox),
        (CheckBox) rootView.findViewById(R.id.useIgnRandoCheckBox));
  }

}
