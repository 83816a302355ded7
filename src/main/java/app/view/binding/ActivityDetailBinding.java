/*
 * Stores, in final fields, references to the views of an activity detail screen whose root is a
 * MaterialCardView: stat tiles, chips, lists, a height chart, map and overlay containers, buttons
 * and text views. Only the constructor fills the fields, and nothing here inflates a layout or
 * looks up ids, so the caller must gather every view and pass it in. After construction each field
 * points to the same view for the life of the binding.
 */
package app.view.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.ui.CustomScrollView;
import com.at.prironor.ui.HeightProfileChartView;
import com.at.prironor.ui.NonSwipeableViewPager;
import com.at.prironor.ui.StatisticView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

/**
 * The fields are public and final, so holders of the binding read views directly but cannot
 * replace one; pointing a field at a different view needs a new binding.
 */
public final class ActivityDetailBinding {
  @NonNull
  public final HorizontalScrollView scrollView;

  /**
   * infoRow, statsRow, tagsRow, lapsContainer, tabBar, elevationPanel, paceRow, weatherPanel,
   * heartRateRow and footerLayout are all LinearLayout, so only the argument position in the
   * constructor decides which view each one gets.
   */
  @NonNull
  public final LinearLayout infoRow;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconImage;

  /**
   * The three chips share the Chip type and are told apart only by their position in the
   * constructor call.
   */
  @NonNull
  public final Chip chipDistance;

  @NonNull
  public final Chip chipDuration;

  @NonNull
  public final Chip chipSpeed;

  @NonNull
  public final MaterialCardView summaryCard;

  @NonNull
  public final FrameLayout chartContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout statsRow;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout tagsRow;

  /**
   * pointsList and segmentList are both RecyclerView, so each needs its own adapter set by the
   * caller; the binding does not attach any.
   */
  @NonNull
  public final RecyclerView pointsList;

  /**
   * statDistance, statTime, statAvgPace, statMaxSpeed, statCalories, statAscent and statDescent
   * all share the StatisticView type. Because it is the app's own view class rather than a
   * framework base, callers reach its methods without a cast.
   */
  @NonNull
  public final StatisticView statDistance;

  @NonNull
  public final TableRow splitsRow;

  @NonNull
  public final StatisticView statTime;

  @NonNull
  public final LinearLayout lapsContainer;

  /**
   * shareButton, deleteButton, editButton and favoriteButton are all ImageButton, so a swapped
   * argument would wire a click handler to the wrong button without any compile error.
   */
  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final NonSwipeableViewPager pager;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout elevationPanel;

  @NonNull
  public final LinearLayout paceRow;

  @NonNull
  public final StatisticView statAvgPace;

  @NonNull
  public final StatisticView statMaxSpeed;

  @NonNull
  public final StatisticView statCalories;

  /**
   * Typed with the app's own chart view class, so callers can use its own methods directly.
   */
  @NonNull
  public final HeightProfileChartView heightChart;

  @NonNull
  public final LinearLayout weatherPanel;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final StatisticView statAscent;

  @NonNull
  public final StatisticView statDescent;

  @NonNull
  public final LinearLayout heartRateRow;

  @NonNull
  public final RecyclerView segmentList;

  @NonNull
  public final CustomScrollView outerScroll;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final ImageView thumbnail;

  public ActivityDetailBinding(@NonNull MaterialCardView rootView,
      @NonNull HorizontalScrollView scrollView, @NonNull LinearLayout infoRow,
      @NonNull View divider, @NonNull ImageView iconImage, @NonNull Chip chipDistance,
      @NonNull Chip chipDuration, @NonNull Chip chipSpeed, @NonNull MaterialCardView summaryCard,
      @NonNull FrameLayout chartContainer, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout statsRow, @NonNull TextView titleText, @NonNull ImageView photoImage,
      @NonNull TextView dateText, @NonNull TextView timeText, @NonNull TextView descriptionText,
      @NonNull LinearLayout tagsRow, @NonNull RecyclerView pointsList,
      @NonNull StatisticView statDistance, @NonNull TableRow splitsRow,
      @NonNull StatisticView statTime, @NonNull LinearLayout lapsContainer,
      @NonNull ImageButton shareButton, @NonNull ImageButton deleteButton,
      @NonNull NonSwipeableViewPager pager, @NonNull LinearLayout tabBar,
      @NonNull ProgressBar loadingBar, @NonNull LinearLayout elevationPanel,
      @NonNull LinearLayout paceRow, @NonNull StatisticView statAvgPace,
      @NonNull StatisticView statMaxSpeed, @NonNull StatisticView statCalories,
      @NonNull HeightProfileChartView heightChart, @NonNull LinearLayout weatherPanel,
      @NonNull FrameLayout mapContainer, @NonNull StatisticView statAscent,
      @NonNull StatisticView statDescent, @NonNull LinearLayout heartRateRow,
      @NonNull RecyclerView segmentList, @NonNull CustomScrollView outerScroll,
      @NonNull FrameLayout overlayContainer, @NonNull ImageButton editButton,
      @NonNull ImageButton favoriteButton, @NonNull TextView noteText,
      @NonNull LinearLayout footerLayout, @NonNull AppCompatTextView captionText,
      @NonNull ImageView thumbnail) {
    this.scrollView = scrollView;
    this.infoRow = infoRow;
    this.divider = divider;
    this.iconImage = iconImage;
    this.chipDistance = chipDistance;
    this.chipDuration = chipDuration;
    this.chipSpeed = chipSpeed;
    this.summaryCard = summaryCard;
    this.chartContainer = chartContainer;
    this.contentLayout = contentLayout;
    this.statsRow = statsRow;
    this.titleText = titleText;
    this.photoImage = photoImage;
    this.dateText = dateText;
    this.timeText = timeText;
    this.descriptionText = descriptionText;
    this.tagsRow = tagsRow;
    this.pointsList = pointsList;
    this.statDistance = statDistance;
    this.splitsRow = splitsRow;
    this.statTime = statTime;
    this.lapsContainer = lapsContainer;
    this.shareButton = shareButton;
    this.deleteButton = deleteButton;
    this.pager = pager;
    this.tabBar = tabBar;
    this.loadingBar = loadingBar;
    this.elevationPanel = elevationPanel;
    this.paceRow = paceRow;
    this.statAvgPace = statAvgPace;
    this.statMaxSpeed = statMaxSpeed;
    this.statCalories = statCalories;
    this.heightChart = heightChart;
    this.weatherPanel = weatherPanel;
    this.mapContainer = mapContainer;
    this.statAscent = statAscent;
    this.statDescent = statDescent;
    this.heartRateRow = heartRateRow;
    this.segmentList = segmentList;
    this.outerScroll = outerScroll;
    this.overlayContainer = overlayContainer;
    this.editButton = editButton;
    this.favoriteButton = favoriteButton;
    this.noteText = noteText;
    this.footerLayout = footerLayout;
    this.captionText = captionText;
    this.thumbnail = thumbnail;
  }

}
