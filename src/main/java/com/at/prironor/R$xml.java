/*
 * Gives int identifiers for XML resources such as preference screens, file path definitions and
 * badge settings, for use with Android resource loading calls.
 */
package com.at.prironor;

public final class R$xml {
    /**
     * Blocks instantiation, since the class holds only constants.
     */
    private R$xml() {}

    /**
     * Values rise by one per entry in field order.
     */
    public static final int filepaths = 2131951617;
    public static final int preferences_kml_loader = 2131951618;
    public static final int preferences_main_screen = 2131951619;
    public static final int preferences_map = 2131951620;
    public static final int preferences_miscellaneous = 2131951621;
    public static final int standalone_badge = 2131951622;
    public static final int standalone_badge_gravity_bottom_end = 2131951623;
    public static final int standalone_badge_gravity_bottom_start = 2131951624;
    public static final int standalone_badge_gravity_top_start = 2131951625;
    public static final int standalone_badge_offset = 2131951626;
}
