package com.at.prironor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.prironor.R;

import shared.utils.CommonUtils;

import app.enums.EnumLookups;

import app.mapdb.AppPreferences;

/**
 * Compound view showing an icon, value, unit and label, configured from XML attributes. A null
 * value shows "-" and hides the unit.
 */
public class StatisticView extends LinearLayout {

    public LinearLayout container;

    public ImageView icon;
    public TextView valueView;
    public TextView unitView;
    public TextView labelView;

    public StatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(getContext(), R.layout.ui_statistic_view, this);

        container = findViewById(R.id.mainContainer);

        icon = findViewById(R.id.imageView);
        valueView = findViewById(R.id.valueTextView);
        unitView = findViewById(R.id.unitTextView);
        labelView = findViewById(R.id.labelTextView);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StatisticView, 0, 0);

        int orientation = ta.getInt(R.styleable.StatisticView_orientation, LinearLayout.VERTICAL);

        Drawable iconSrc = ta.getDrawable(R.styleable.StatisticView_iconSrc);
        String value = ta.getString(R.styleable.StatisticView_value);
        // -1 marks an attribute as unset, and each size below is applied only when it differs from
        // it.
        float valueTextSize = ta.getDimensionPixelSize(R.styleable.StatisticView_valueTextSize, -1);

        String unit = ta.getString(R.styleable.StatisticView_unit);
        float unitTextSize = ta.getDimensionPixelSize(R.styleable.StatisticView_unitTextSize, -1);

        String label = ta.getString(R.styleable.StatisticView_label);
        float labelTextSize = ta.getDimensionPixelSize(R.styleable.StatisticView_labelTextSize, -1);
        float labelAutoSizeMinTextSize = ta.getDimensionPixelSize(R.styleable.StatisticView_labelAutoSizeMinTextSize, -1);
        float labelAutoSizeMaxTextSize = ta.getDimensionPixelSize(R.styleable.StatisticView_labelAutoSizeMaxTextSize, -1);
        float labelAutoSizeStepGranularity = ta.getDimensionPixelSize(R.styleable.StatisticView_labelAutoSizeStepGranularity, -1);

        int iconSize = ta.getDimensionPixelSize(R.styleable.StatisticView_iconSize, -1);
        int iconMargin = ta.getDimensionPixelSize(R.styleable.StatisticView_iconMargin, -1);

        // Recycled only after the last attribute read, because the array cannot be read
        // afterwards.
        ta.recycle();

        container.setOrientation(orientation);

        icon.setImageDrawable(iconSrc);
        valueView.setText(value);
        unitView.setText(unit);
        labelView.setText(label);
        if (unit == null || unit.isEmpty()) {
            unitView.setVisibility(GONE);
        }

        if (valueTextSize != -1) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        }

        if (unitTextSize != -1) {
            unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
        }

        if (labelTextSize != -1) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        }

        // Label auto-sizing needs API 26 and all three values. The sizes are already pixels, so no
        // further conversion is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && labelAutoSizeMinTextSize != -1 && labelAutoSizeMaxTextSize != -1 && labelAutoSizeStepGranularity != -1) {
            labelView.setAutoSizeTextTypeUniformWithConfiguration(
                (int) labelAutoSizeMinTextSize, (int) labelAutoSizeMaxTextSize, (int) labelAutoSizeStepGranularity, TypedValue.COMPLEX_UNIT_PX);
        }

        if (iconSize != -1) {
            icon.getLayoutParams().width = iconSize;
            icon.getLayoutParams().height = iconSize;
        }

        // The margin goes on the side facing the text: right of the icon when horizontal, below it
        // when vertical.
        if (iconMargin != -1) {
            if (orientation == LinearLayout.HORIZONTAL) {
                ((LayoutParams)icon.getLayoutParams()).rightMargin = iconMargin;
            }
            else {
                ((LayoutParams)icon.getLayoutParams()).bottomMargin = iconMargin;
            }
        }
    }

    public String getLabel() {
        return labelView.getText().toString();
    }
    public String getUnit() {
        return unitView.getText().toString();
    }
    public String getValue() {
        // "-" is the placeholder written by setValue(null), so it reads back as no value.
        if (valueView.getText().equals("-")) {
            return null;
        }
        return valueView.getText().toString();
    }

    public void setImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Sets the measure and the unit of given length according to the length system of units.
     * @param value Value in meters.
     */
    public void setLength(double value) {
        // Only results 0 and 1 are handled; any other result leaves unit and value as they were.
        switch (EnumLookups.toIndex(AppPreferences.getLengthSystemOfUnits(getContext()))) {
            // Metric system of units
            case 0:
                if (value == -1.0) { // NOTE -1.0 is a specific value here the distance has not been computed
                    setValue(null);
                }
                else if (value < 1000.0) {
                    // Below 1000 m the value is shown in meters with 0 passed to
                    // CommonUtils.formatDecimal. From there on it is shown in kilometers, with 2
                    // passed below 100 km and 0 above, e.g. 1534 m becomes 1.534 and 250000 m
                    // becomes 250.
                    setUnit(getContext().getString(R.string.common_unit_abbreviation_meter));
                    setValue(CommonUtils.formatDecimal(value, 0));
                }
                else {
                    value /= 1000.0;
                    setUnit(getContext().getString(R.string.common_unit_abbreviation_kilometer));
                    setValue(CommonUtils.formatDecimal(value, value < 100.0 ? 2 : 0));
                }
                break;
            // Imperial system of units
            case 1:
                if (value == -1.0) { // NOTE -1.0 is a specific value here the distance has not been computed
                    setValue(null);
                }
                else {
                    // 3.28084 feet per meter and 1609.34 meters per mile. The switch happens at
                    // 1000 ft, about 305 m, so 500 m is 1640 ft and shows as 500 / 1609.34 ≈ 0.31
                    // mi.
                    double feet = value * 3.28084;
                    if (feet < 1000.0) {
                        setUnit(getContext().getString(R.string.common_unit_abbreviation_feet));
                        setValue(CommonUtils.formatDecimal(feet, 0));
                    } else {
                        value /= 1609.34;
                        setUnit(getContext().getString(R.string.common_unit_abbreviation_mile));
                        setValue(CommonUtils.formatDecimal(value, value < 100.0 ? 2 : 0));
                    }
                }
                break;
        }
    }

    /**
     * Sets the measure of given speed in kilometers by hour or miles by hour according to 'length system of units' preference.
     * @param value Value in km/h.
     */
    public void setSpeed(double value) {
        switch (EnumLookups.toIndex(AppPreferences.getLengthSystemOfUnits(getContext()))) {
            // Metric system of units
            case 0:
                setUnit(getContext().getString(R.string.common_unit_abbreviation_kilometer_per_hour));
                setValue(value != -1.0 ? CommonUtils.formatDecimal(value, 1) : null);
                break;
            // Imperial system of units
            case 1:
                setUnit(getContext().getString(R.string.common_unit_abbreviation_mile_per_hour));
                // km/h times 1000 gives m/h, and dividing by 1609.34 gives mph, so 10 km/h becomes
                // about 6.21.
                setValue(value != -1.0 ? CommonUtils.formatDecimal((value * 1000.0) / 1609.34, 1) : null);
                break;
        }
    }

    /**
     * Sets the given duration as formatted value, or no value when it is -1.
     * @param value Duration value.
     * @param decimal Whether the value should be displayed in decimal duration format.
     * @param decimalPartLength Number of digits of the decimal part.
     */
    public void setFormattedValue(long value, boolean decimal, int decimalPartLength) {
        // -1 means no duration and is shown as "-".
        setValue(
            value == -1 ?
                null
            :
                CommonUtils.formatDuration(getContext(), value, decimal, decimalPartLength)
        );
    }

    /**
     * Sets the elevation measure in meters or feet according to the elevation system of units.
     * @param value Value in meters.
     */
    public void setHeightDifference(double value) {
//        TODO improve these silly if/switches
        switch (EnumLookups.toIndex(AppPreferences.getLengthSystemOfUnits(getContext()))) {
            // Uses the length preference, as there is no separate elevation one. Case 1 converts
            // meters to feet, e.g. 100 m becomes 328.084.
            case 0:
                setUnit(getContext().getString(R.string.common_unit_abbreviation_meter));
                setValue(value != -1.0 ? CommonUtils.formatDecimal(value, 0) : null);
                break;
            case 1:
                setUnit(getContext().getString(R.string.common_unit_abbreviation_feet));
                setValue(value != -1.0 ? CommonUtils.formatDecimal(value * 3.28084, 0) : null);
                break;
        }
    }

    /**
     * Sets the displayed value; null shows a dash and hides the unit.
     * @param value
     */
    public void setValue(String value) {
        // Callers set the unit first, then the value. The unit text survives a null value while
        // hidden and reappears with the next non-null one.
        if (value == null) {
            valueView.setText("-");
            unitView.setVisibility(View.GONE);
        }
        else {
            valueView.setText(value);
            unitView.setVisibility(View.VISIBLE);
        }
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }
}
