package app.gallery;

import android.content.Context;

import com.at.prironor.R;
import com.at.prironor.ui.HeightProfileChartView;

import app.mapdb.AppPreferences;

/**
 * Formatter class used to transform altitude values of height-profile chart view into formatted strings with user's preferred units.
 */
public final class AltitudeFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    public final HeightProfileChartView chartView;
    public final Context context;

    /**
     * Public constructor.
     * @param chartView HeightProfileChartView instance that this formatter is created for.
     * @param context Context used to read unit labels.
     */
    public AltitudeFormatter(HeightProfileChartView chartView, Context context) {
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
        // The preference is read on every call, so a change of units applies without building a
        // new formatter. The unit labels come from the separate context field.
        int preferredSystemOfUnits = AppPreferences.getLengthSystemOfUnits(chartView.getContext());

        // Any value other than 1 falls through to meters.
        switch (app.enums.EnumLookups.toIndex(preferredSystemOfUnits)) {
            default:
            case 0: {
                formatted = shared.utils.CommonUtils.formatDecimal((double) value, 0) + " " + context.getString(R.string.common_unit_abbreviation_meter);
                break;
            }
            case 1: {
                // 3.28084 feet per meter: for example, 1000 m is 3280.84 ft before rounding.
                formatted = shared.utils.CommonUtils.formatDecimal((double) value * 3.28084, 0) + " " + context.getString(R.string.common_unit_abbreviation_feet);
                break;
            }
        }

        return formatted;
    }
}
