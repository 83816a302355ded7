/*
 * Wraps an inflated MPAndroidChart LineChart for a height profile: it reads line colors and a
 * speed-line flag from XML attributes with fallback colors, then styles the chart with altitude
 * labels on the left axis and speed labels on the right. The formatters and the selection listener
 * each receive this view. The public location list starts empty, and setSelectedHeightProfileIndex
 * highlights a point from code.
 */
package com.at.prironor.ui

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.view.binding.ChartBinding
import app.gallery.AltitudeFormatter
import app.gallery.ChartSelectionListener
import app.gallery.SpeedFormatter
import com.at.prironor.R
import com.github.mikephil.charting.charts.LineChart
import shared.utils.CommonUtils
import com.github.mikephil.charting.highlight.Highlight

class HeightProfileChartView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs, 0) {

    val binding: ChartBinding
    var locations: ArrayList<Location> = arrayListOf()

    var altitudeLineColor: Int
    var altitudeStepsLinesColor: Int
    var speedLineColor: Int
    var showSpeedLine: Boolean

    init {
        // Inflating with attachToRoot false returns the layout's root, the chart itself, which the
        // cast below needs; with true it would return this FrameLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.ui_height_profile_chart_view, this, false)
        addView(view)
        binding = ChartBinding(view as LineChart, view)

        // All attribute reads must happen before recycle below; each color falls back to a palette
        // color, and the speed line defaults to shown.
        val array = context.obtainStyledAttributes(attrs, R.styleable.HeightProfileChartView, 0, 0)
        altitudeLineColor = array.getColor(
            R.styleable.HeightProfileChartView_height_profile_altitude_line_color,
            CommonUtils.getColorCompat(context, R.color.red)
        )
        altitudeStepsLinesColor = array.getColor(
            R.styleable.HeightProfileChartView_height_profile_altitude_steps_lines_color,
            CommonUtils.getColorCompat(context, R.color.veryLightGrey)
        )
        speedLineColor = array.getColor(
            R.styleable.HeightProfileChartView_height_profile_speed_line_color,
            CommonUtils.getColorCompat(context, R.color.lightGrey)
        )
        showSpeedLine = array.getBoolean(R.styleable.HeightProfileChartView_height_profile_show_speed_line, true)
        array.recycle()

        // Customize appearance
        view.setViewPortOffsets(CommonUtils.dpToPx(context, 50).toFloat(), CommonUtils.dpToPx(context, 15).toFloat(), CommonUtils.dpToPx(context, 50).toFloat(), CommonUtils.dpToPx(context, 10).toFloat())
        view.legend.isEnabled = false
        view.legend.isEnabled = false
        view.setDescription(null)
        // Zooming only stretches x; the y scale stays fixed.
        view.setScaleYEnabled(false)
        view.setDrawBorders(false)
        view.setDoubleTapToZoomEnabled(false)
        view.setHighlightPerDragEnabled(true)
        view.setHighlightPerTapEnabled(true)
        // x axis
        view.xAxis.setDrawLabels(false)
        view.xAxis.setDrawGridLines(false)
        view.xAxis.setDrawAxisLine(false)
        // y axis left
        view.axisLeft.setLabelCount(4, false)
        view.axisLeft.textColor = CommonUtils.getColorCompat(getContext(), R.color.mediumGrey)
        view.axisLeft.setDrawAxisLine(false)
        // Only the left axis draws grid lines, in the altitude steps color; the right axis grid is
        // turned off below.
        view.axisLeft.gridColor = altitudeStepsLinesColor
        // y axis right
        view.axisRight.setLabelCount(4, false)
        view.axisRight.textColor = CommonUtils.getColorCompat(getContext(), R.color.mediumGrey)
        view.axisRight.setDrawAxisLine(false)
        view.axisRight.setDrawGridLines(false)
        // y axis formatters
        view.axisLeft.valueFormatter = AltitudeFormatter(this, context)
        view.axisRight.valueFormatter = SpeedFormatter(this, context)
        // interactions
        view.setOnChartValueSelectedListener(ChartSelectionListener(this))
    }

    fun setSelectedHeightProfileIndex(index: Int) {
        // Selects the entry at x = index in the first data set; for index 12 the highlight sits at
        // x 12.0.
        val heightProfileHighlight = Highlight(index.toFloat(), 0f, DEFAULT_INDEX)
        // Passing false skips ChartSelectionListener, so a selection made in code is not reported
        // back as a chart tap.
        binding.chart.highlightValue(heightProfileHighlight, false)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
