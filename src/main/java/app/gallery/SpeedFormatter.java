package app.gallery;

import android.content.Context;

import com.at.prironor.R;
import com.at.prironor.ui.HeightProfileChartView;

import app.mapdb.AppPreferences;

/**
 * Formatter class used to transform speed values of height-profile chart view into formatted strings with user's preferred units.
 */
public final class SpeedFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    public final HeightProfileChartView chartView;
    public final Context context;

    /**
     * Public constructor.
     * @param chartView HeightProfileChartView instance that this formatter is created for.
     * @param context Context used to read unit labels.
     */
    public SpeedFormatter(HeightProfileChartView chartView, Context context) {
        super();
        this.chartView = chartView;
        this.context = context;
    }

    /**
     * Formats input float value into output value in preferred system of units.
     * @param value Input value to convert.
     * @return Value rounded to an integer followed by unit abbreviation.
     */
    @Override
    public String getFormattedValue(float value) {
        String formatted = "";
        int preferredSystemOfUnits = AppPreferences.getSpeedSystemOfUnits(chartView.getContext());

        // Any value other than 1 falls through to kilometers per hour.
        switch (app.enums.EnumLookups.toIndex(preferredSystemOfUnits)) {
            default:
            case 0: {
                formatted = shared.utils.CommonUtils.formatDecimal((double) value, 0) + " " + context.getString(R.string.common_unit_abbreviation_kilometer_per_hour);
                break;
            }
            // For example, 10 km/h is 6.21371 mph before rounding.
            case 1: {
                // Kilometers per hour to miles per hour
                formatted = shared.utils.CommonUtils.formatDecimal((double) value * 0.621371, 0) + " " + context.getString(R.string.common_unit_abbreviation_mile_per_hour);
                break;
            }
        }

        return formatted;
    }
}
