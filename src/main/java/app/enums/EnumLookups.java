/*
 * Maps constant names to int codes, and codes back to names or flags, for several enumerations,
 * using only static members. Most parsers reject a null name with a NullPointerException and an
 * unknown name with IllegalArgumentException. parseInsetType and parseAltitudeMode instead return
 * 0 for an unknown name. Value arrays are built by createIdentityArray on first use inside
 * synchronized getters and are then shared, while the clone entry points hand each caller its own
 * copy. Reverse lookups use toIndex or compare codes directly, and they throw NullPointerException
 * through throw null for codes they do not cover.
 */
package app.enums;

import java.util.Objects;

/**
 * Name/code conversions and cached value arrays for enumerations that are
 * stored as int codes. Codes start at 1; 0 stands for a null constant.
 */
public class EnumLookups {

    // Value caches that no member of this class fills
    public static int[] firstSpareValues;
    public static int[] secondSpareValues;
    public static int[] thirdSpareValues;
    public static int[] fourthSpareValues;
    public static int[] fifthSpareValues;
    public static int[] sixthSpareValues;
    public static int[] seventhSpareValues;
    public static int[] eighthSpareValues;
    public static int[] ninthSpareValues;
    public static int[] tenthSpareValues;
    public static int[] eleventhSpareValues;
    public static int[] twelfthSpareValues;
    public static int[] thirteenthSpareValues;
    public static int[] fourteenthSpareValues;
    public static int[] fifteenthSpareValues;
    public static int[] sixteenthSpareValues;
    public static int[] seventeenthSpareValues;
    public static int[] eighteenthSpareValues;
    public static int[] nineteenthSpareValues;
    public static int[] twentiethSpareValues;
    public static int[] twentyFirstSpareValues;
    public static int[] twentySecondSpareValues;
    public static int[] twentyThirdSpareValues;
    public static int[] twentyFourthSpareValues;
    public static int[] twentyFifthSpareValues;
    public static int[] twentySixthSpareValues;
    public static int[] twentySeventhSpareValues;
    public static int[] twentyEighthSpareValues;
    public static int[] twentyNinthSpareValues;
    public static int[] thirtiethSpareValues;
    public static int[] thirtyFirstSpareValues;
    public static int[] thirtySecondSpareValues;
    public static int[] thirtyThirdSpareValues;
    public static int[] thirtyFourthSpareValues;
    public static int[] thirtyFifthSpareValues;
    public static int[] thirtySixthSpareValues;
    public static int[] thirtySeventhSpareValues;
    public static int[] thirtyEighthSpareValues;
    public static int[] thirtyNinthSpareValues;
    public static int[] fortiethSpareValues;
    public static int[] fortyFirstSpareValues;
    public static int[] fortySecondSpareValues;
    public static int[] fortyThirdSpareValues;
    public static int[] fortyFourthSpareValues;
    public static int[] fortyFifthSpareValues;
    public static int[] fortySixthSpareValues;
    public static int[] fortySeventhSpareValues;
    public static int[] fortyEighthSpareValues;
    public static int[] fortyNinthSpareValues;
    public static int[] fiftiethSpareValues;
    public static int[] fiftyFirstSpareValues;
    public static int[] fiftySecondSpareValues;
    public static int[] fiftyThirdSpareValues;
    public static int[] fiftyFourthSpareValues;
    public static int[] fiftyFifthSpareValues;
    public static int[] fiftySixthSpareValues;
    public static int[] fiftySeventhSpareValues;
    public static int[] fiftyEighthSpareValues;
    public static int[] fiftyNinthSpareValues;
    public static int[] sixtiethSpareValues;
    public static int[] sixtyFirstSpareValues;
    public static int[] sixtySecondSpareValues;
    public static int[] sixtyThirdSpareValues;
    public static int[] sixtyFourthSpareValues;
    public static int[] sixtyFifthSpareValues;
    public static int[] sixtySixthSpareValues;
    public static int[] sixtySeventhSpareValues;
    public static int[] sixtyEighthSpareValues;
    public static int[] sixtyNinthSpareValues;

    // ---------------------------------------------------------------------
    // Entry points by enum type
    // ---------------------------------------------------------------------

    public static int addMapSourceTypeValueOf(String name) {
        // Matching is exact and case sensitive because it uses equals, so "base_map_source" throws
        // instead of giving 1.
        return parseAddMapSourceType(name);
    }

    public static int xyzMapSourceActionValueOf(String name) {
        // "NEW" gives 1 and "EDIT" gives 2. Any other name throws IllegalArgumentException.
        return parseXyzMapSourceAction(name);
    }

    public static int xyzMapSourceTypeValueOf(String name) {
        // Gives the same codes as parseAddMapSourceType; only the exception text for unknown names
        // differs.
        return parseXyzMapSourceTypeName(name);
    }

    public static int wmsMapSourceTypeValueOf(String name) {
        // Also maps "BASE_MAP_SOURCE" to 1 and "OVERLAY_MAP_SOURCE" to 2, like the other map
        // source parsers.
        return parseWmsMapSourceType(name);
    }

    public static int serverMessageIconTypeValueOf(String name) {
        // "NORMAL" gives 1 and "WARNING" gives 2.
        return parseServerMessageIconType(name);
    }

    public static int coordinatesToStringModeValueOf(String name) {
        // The four coordinate formats take codes 1 to 4 in the order they are checked.
        return parseCoordinatesMode(name);
    }

    public static int editionModeActionTypeValueOf(String name) {
        // Gives a code from 1 to 27, the inverse of editionModeTypeName.
        return parseEditionModeTypeName(name);
    }

    public static int[] cloneEditionModeActionTypeValues() {
        // clone makes a new array on each call, so a caller that writes into the result leaves the
        // shared cached array unchanged.
        return (int[]) getEditionModeTypeValues().clone();
    }

    public static int startupViewModeValueOf(String name) {
        // No values array exists for this enumeration, only name parsing.
        return parseStartupViewModeName(name);
    }

    public static int unitsSystemValueOf(String name) {
        return parseUnitsSystemName(name);
    }

    public static int[] cloneUnitsSystemValues() {
        // The copy holds {1, 2}, one code for each name that parseUnitsSystemName accepts.
        return (int[]) getUnitsSystemValues().clone();
    }

    public static int[] cloneRowTypeValues() {
        // The copy holds {1, 2}.
        return (int[]) getRowTypeValues().clone();
    }

    public static int[] cloneViewTypeValues() {
        // The copy holds {1, 2, 3, 4}.
        return (int[]) getViewTypeValues().clone();
    }

    public static int[] cloneTileSampleCoordinateValues() {
        // The copy holds the six codes 1 to 6.
        return (int[]) getTileSampleCoordinateValues().clone();
    }

    public static int[] cloneJsonFactoryFeatureValues() {
        // The copy holds {1, 2, 3, 4}.
        return (int[]) getJsonFactoryFeatureValues().clone();
    }

    // ---------------------------------------------------------------------
    // Shared helpers
    // ---------------------------------------------------------------------

    /**
     * Converts a 1-based enum code into a zero-based index suitable for
     * array lookups.
     */
    public static int toIndex(int enumCode) {
        // 0 stands for a null constant
        if (enumCode == 0) {
            // throw null raises a NullPointerException, the same failure that dereferencing a null
            // constant would give.
            throw null;
        }
        // No upper bound is checked, and negatives pass through. Code 3 gives index 2, and -1
        // gives -2, so each caller must reject codes outside its own range.
        return enumCode - 1;
    }

    /**
     * Creates an array of length {@code length} holding the codes 1 to
     * {@code length}.
     */
    public static int[] createIdentityArray(int length) {
        // Element i holds code i + 1, so the array's element at toIndex(c) is c itself. A length
        // of 4 gives {1, 2, 3, 4}, and a length of 0 gives an empty array.
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = i + 1;
        }
        return result;
    }

    /**
     * Returns {@code true} if the bit corresponding to the given enum code is
     * present in the bit-mask {@code bitmask}.
     */
    public static boolean isFlagSet(int enumCode, int bitmask) {
        // Code 0 throws here before any bit is tested.
        int shift = toIndex(enumCode);
        // Code 1 tests bit 0 and code 3 tests bit 2, so mask 5 (binary 101) reports codes 1 and 3
        // as set and code 2 as clear. Java uses only the low five bits of an int shift count, so
        // code 33 tests bit 0, the same bit as code 1.
        return (bitmask & (1 << shift)) != 0;
    }

    // ---------------------------------------------------------------------
    // MapSourceType
    // ---------------------------------------------------------------------

    public static void requireNonZero(int enumCode) {
        // Only 0 fails, so codes outside any enumeration's range pass this check.
        if (enumCode == 0) throw null;
    }

    public static String mapSourceTypeName(int enumCode) {
        // Code 1 gives "BASE_MAP_SOURCE" and code 2 gives "OVERLAY_MAP_SOURCE", the names
        // parseAddMapSourceType turns back into 1 and 2. Any other code, including 0, throws
        // NullPointerException.
        if (enumCode == 1) return "BASE_MAP_SOURCE";
        if (enumCode == 2) return "OVERLAY_MAP_SOURCE";
        throw null;
    }

    // ---------------------------------------------------------------------
    // AddMapSourceActivity.Type
    // ---------------------------------------------------------------------

    public static int parseAddMapSourceType(String name) {
        // The second argument becomes the message of the NullPointerException raised for a null
        // name.
        Objects.requireNonNull(name, "Name is null");
        if ("BASE_MAP_SOURCE".equals(name)) return 1;
        if ("OVERLAY_MAP_SOURCE".equals(name)) return 2;
        // The rejected name is appended at the end of the message so the failing input can be
        // seen.
        throw new IllegalArgumentException("No enum constant com.at.prironor.activity.AddMapSourceActivity.Type." + name);
    }

    // ---------------------------------------------------------------------
    // HandleWMSMapSourceActivity.Type
    // ---------------------------------------------------------------------

    public static int parseWmsMapSourceType(String name) {
        Objects.requireNonNull(name, "Name is null");
        if ("BASE_MAP_SOURCE".equals(name)) return 1;
        if ("OVERLAY_MAP_SOURCE".equals(name)) return 2;
        // Only this message differs from the other map source parsers.
        throw new IllegalArgumentException("No enum constant com.at.prironor.activity.HandleWMSMapSourceActivity.Type." + name);
    }

    // ---------------------------------------------------------------------
    // CommonsUtils.ServerMessageIconType
    // ---------------------------------------------------------------------

    public static int parseServerMessageIconType(String name) {
        Objects.requireNonNull(name, "Name is null");
        if ("NORMAL".equals(name)) return 1;
        if ("WARNING".equals(name)) return 2;
        // Unknown names, including names that differ only in case such as "warning", throw.
        throw new IllegalArgumentException("No enum constant com.at.prironor.commons.utils.CommonsUtils.ServerMessageIconType." + name);
    }

    // ---------------------------------------------------------------------
    // RowType & ViewType & TileSampleCoordinate & JsonFactory.Feature
    // ---------------------------------------------------------------------
    public static int[] rowTypeValues;
    /**
     * Each of these fields stays null until its getter first runs, and from then on holds one
     * shared array.
     */
    public static int[] viewTypeValues;
    public static int[] tileSampleCoordinateValues;
    public static int[] jsonFactoryFeatureValues;

    /**
     * The method is synchronized on the class, so callers on two threads that arrive together
     * still receive one array. The cached array itself is returned, so a write into it changes
     * what every later caller sees; the clone methods avoid this by copying.
     */
    public static synchronized int[] getRowTypeValues() {
        if (rowTypeValues == null) rowTypeValues = createIdentityArray(2);
        return rowTypeValues;
    }

    public static synchronized int[] getViewTypeValues() {
        // The first call builds {1, 2, 3, 4}, and later calls return that same array.
        if (viewTypeValues == null) viewTypeValues = createIdentityArray(4);
        return viewTypeValues;
    }

    public static synchronized int[] getTileSampleCoordinateValues() {
        // Holds codes 1 to 6 once built.
        if (tileSampleCoordinateValues == null) tileSampleCoordinateValues = createIdentityArray(6);
        return tileSampleCoordinateValues;
    }

    public static synchronized int[] getJsonFactoryFeatureValues() {
        // Holds codes 1 to 4 once built.
        if (jsonFactoryFeatureValues == null) jsonFactoryFeatureValues = createIdentityArray(4);
        return jsonFactoryFeatureValues;
    }

    // ---------------------------------------------------------------------
    // InsetType helpers (fraction / pixels / insetPixels)
    // ---------------------------------------------------------------------

    public static int parseInsetType(String name) {
        // There is no null check, so a null name fails with a NullPointerException from equals. An
        // unknown name returns 0, the null-constant code, instead of throwing.
        if (name.equals("fraction")) return 1;
        if (name.equals("pixels")) return 2;
        if (name.equals("insetPixels")) return 3;
        return 0;
    }

    public static String insetTypeName(int enumCode) {
        // Code 0 throws in toIndex. Any other code outside 1 to 3 falls to default, so code 7
        // becomes index 6 and returns "fraction", the same as code 1.
        int key = toIndex(enumCode);
        switch (key) {
            case 0: return "fraction";
            case 1: return "pixels";
            case 2: return "insetPixels";
            default: return "fraction";
        }
    }

    public static String insetTypeConstantName(int enumCode) {
        // These are constant names, not the strings that parseInsetType reads: code 2 gives
        // "PIXELS" here but "pixels" in insetTypeName.
        if (enumCode == 1) return "FRACTION";
        if (enumCode == 2) return "PIXELS";
        if (enumCode == 3) return "INSET_PIXELS";
        throw null;
    }

    public static boolean isEnabledForModeA(int enumCode) {
        // Codes 1 to 4 all give true. Any other code throws NullPointerException.
        if (enumCode == 1) return true;
        if (enumCode == 2) return true;
        if (enumCode == 3) return true;
        if (enumCode == 4) return true;
        throw null;
    }

    public static boolean isEnabledForModeB(int enumCode) {
        // True only for codes 2 and 4.
        if (enumCode == 1) return false;
        if (enumCode == 2) return true;
        if (enumCode == 3) return false;
        if (enumCode == 4) return true;
        throw null;
    }

    public static boolean isEnabledForModeC(int enumCode) {
        // True only for codes 3 and 4. Together with the two checks above, code 4 is true in all
        // three modes and code 1 only in mode A.
        if (enumCode == 1) return false;
        if (enumCode == 2) return false;
        if (enumCode == 3) return true;
        if (enumCode == 4) return true;
        throw null;
    }

    // ---------------------------------------------------------------------
    // EditionModeActionType helpers
    // ---------------------------------------------------------------------
    public static int[] editionModeTypeValues;

    public static int parseEditionModeTypeName(String name) {
        Objects.requireNonNull(name, "Name is null");
        // A string switch matches exactly and case sensitively. The codes run from 1 to 27 in the
        // order listed and must stay in step with editionModeTypeName and with the length 27 in
        // getEditionModeTypeValues.
        switch (name) {
            case "ADD_MARKER": return 1;
            case "REMOVE_MARKER": return 2;
            case "MOVE_MARKER": return 3;
            case "ADD_POLYLINE": return 4;
            case "REMOVE_POLYLINE": return 5;
            case "ADD_POLYLINE_POINT": return 6;
            case "REMOVE_POLYLINE_POINT": return 7;
            case "MOVE_POLYLINE_POINT": return 8;
            case "MOVE_POLYLINE": return 9;
            case "EDIT_POLYLINE_ATTRIBUTES": return 10;
            case "ADD_MULTI_POLYLINE": return 11;
            case "REMOVE_MULTI_POLYLINE": return 12;
            case "ADD_MULTI_POLYLINE_POINT": return 13;
            case "REMOVE_MULTI_POLYLINE_POINT": return 14;
            case "MOVE_MULTI_POLYLINE_POINT": return 15;
            case "MOVE_MULTI_POLYLINE": return 16;
            case "EDIT_MULTI_POLYLINE_ATTRIBUTES": return 17;
            case "ADD_POLYGON": return 18;
            case "REMOVE_POLYGON": return 19;
            case "ADD_POLYGON_POINT": return 20;
            case "REMOVE_POLYGON_POINT": return 21;
            case "MOVE_POLYGON_POINT": return 22;
            case "MOVE_POLYGON": return 23;
            case "EDIT_POLYGON_ATTRIBUTES": return 24;
            case "REMOVE_GROUND_OVERLAY": return 25;
            case "MOVE_GROUND_OVERLAY": return 26;
            case "RESIZE_GROUND_OVERLAY": return 27;
            // The message ends with the rejected name.
            default: throw new IllegalArgumentException("No enum constant com.at.prironor.delegate.old.EditionModeAction.Type." + name);
        }
    }

    public static synchronized int[] getEditionModeTypeValues() {
        // Assignment and return happen in one expression. The existing array is kept when set;
        // otherwise a new array with codes 1 to 27 is stored and returned.
        return editionModeTypeValues = editionModeTypeValues != null ? editionModeTypeValues : createIdentityArray(27);
    }

    public static String editionModeTypeName(int enumCode) {
        // toIndex shifts by one, so code 1 reaches case 0, "ADD_MARKER", and code 27 reaches case
        // 26. Codes above 27 and negative codes land on default and throw, and code 0 throws
        // inside toIndex.
        switch (toIndex(enumCode)) {
            case 0: return "ADD_MARKER";
            case 1: return "REMOVE_MARKER";
            case 2: return "MOVE_MARKER";
            case 3: return "ADD_POLYLINE";
            case 4: return "REMOVE_POLYLINE";
            case 5: return "ADD_POLYLINE_POINT";
            case 6: return "REMOVE_POLYLINE_POINT";
            case 7: return "MOVE_POLYLINE_POINT";
            case 8: return "MOVE_POLYLINE";
            case 9: return "EDIT_POLYLINE_ATTRIBUTES";
            case 10: return "ADD_MULTI_POLYLINE";
            case 11: return "REMOVE_MULTI_POLYLINE";
            case 12: return "ADD_MULTI_POLYLINE_POINT";
            case 13: return "REMOVE_MULTI_POLYLINE_POINT";
            case 14: return "MOVE_MULTI_POLYLINE_POINT";
            case 15: return "MOVE_MULTI_POLYLINE";
            case 16: return "EDIT_MULTI_POLYLINE_ATTRIBUTES";
            case 17: return "ADD_POLYGON";
            case 18: return "REMOVE_POLYGON";
            case 19: return "ADD_POLYGON_POINT";
            case 20: return "REMOVE_POLYGON_POINT";
            case 21: return "MOVE_POLYGON_POINT";
            case 22: return "MOVE_POLYGON";
            case 23: return "EDIT_POLYGON_ATTRIBUTES";
            case 24: return "REMOVE_GROUND_OVERLAY";
            case 25: return "MOVE_GROUND_OVERLAY";
            case 26: return "RESIZE_GROUND_OVERLAY";
            default: throw null;
        }
    }

    // ---------------------------------------------------------------------
    // InternetAccessEventType helpers
    // ---------------------------------------------------------------------
    public static String internetAccessEventName(int enumCode) {
        // Only codes 1 and 2 have names here.
        if (enumCode == 1) return "INTERNET_ACCESS_ACQUIRED";
        if (enumCode == 2) return "INTERNET_ACCESS_LOST";
        throw null;
    }

    // ---------------------------------------------------------------------
    // AddOrHandleXYZMapSourceActivity Action & Type
    // ---------------------------------------------------------------------
    public static int parseXyzMapSourceAction(String name) {
        Objects.requireNonNull(name, "Name is null");
        // The action codes share the numbers 1 and 2 with the type codes, so a caller has to know
        // which enumeration an int belongs to.
        if ("NEW".equals(name)) return 1;
        if ("EDIT".equals(name)) return 2;
        throw new IllegalArgumentException("No enum constant com.at.prironor.activity.AddOrHandleXYZMapSourceActivity.Action." + name);
    }

    public static int parseXyzMapSourceTypeName(String name) {
        Objects.requireNonNull(name, "Name is null");
        // Same name-to-code mapping as parseAddMapSourceType and parseWmsMapSourceType.
        if ("BASE_MAP_SOURCE".equals(name)) return 1;
        if ("OVERLAY_MAP_SOURCE".equals(name)) return 2;
        throw new IllegalArgumentException("No enum constant com.at.prironor.activity.AddOrHandleXYZMapSourceActivity.Type." + name);
    }

    // ---------------------------------------------------------------------
    // Coordinates.ToStringMode helpers
    // ---------------------------------------------------------------------
    public static int parseCoordinatesMode(String name) {
        Objects.requireNonNull(name, "Name is null");
        // "DEGREES_MINUTES_SECONDS_SIGNED" gives 3. Each signed format sits directly before its
        // hemisphere-direction counterpart.
        if ("DECIMAL_DEGREES_SIGNED".equals(name)) return 1;
        if ("DECIMAL_DEGREES_HEMISPHERE_DIRECTION".equals(name)) return 2;
        if ("DEGREES_MINUTES_SECONDS_SIGNED".equals(name)) return 3;
        if ("DEGREES_MINUTES_SECONDS_HEMISPHERE_DIRECTION".equals(name)) return 4;
        throw new IllegalArgumentException("No enum constant com.at.prironor.commons.utils.Coordinates.ToStringMode." + name);
    }

    // ---------------------------------------------------------------------
    // UnitsSystem helpers (INTERNATIONAL / IMPERIAL)
    // ---------------------------------------------------------------------
    public static int[] unitsSystemValues;

    public static int parseUnitsSystemName(String name) {
        Objects.requireNonNull(name, "Name is null");
        // "INTERNATIONAL" gives 1 and "IMPERIAL" gives 2, matching the values {1, 2} from
        // getUnitsSystemValues.
        if ("INTERNATIONAL".equals(name)) return 1;
        if ("IMPERIAL".equals(name)) return 2;
        throw new IllegalArgumentException("No enum constant com.at.prironor.model.PreferencesHelper.UnitsSystem." + name);
    }

    public static synchronized int[] getUnitsSystemValues() {
        // Like getEditionModeTypeValues: the array is built once on first call and then shared.
        return unitsSystemValues = unitsSystemValues != null ? unitsSystemValues : createIdentityArray(2);
    }

    // ---------------------------------------------------------------------
    // StartupViewMode
    // ---------------------------------------------------------------------

    public static int parseStartupViewModeName(String name) {
        Objects.requireNonNull(name, "Name is null");
        // Codes follow the order of the checks: the two LAST_LOCATION modes take 1 and 2, and the
        // regions take 3 to 14, so "CANADA" gives 7.
        if ("LAST_LOCATION_LAST_ZOOM".equals(name)) return 1;
        if ("LAST_LOCATION_WORLD_ZOOM".equals(name)) return 2;
        if ("EUROPE".equals(name)) return 3;
        if ("NORTH_AMERICA".equals(name)) return 4;
        if ("CENTRAL_AMERICA".equals(name)) return 5;
        if ("SOUTH_AMERICA".equals(name)) return 6;
        if ("CANADA".equals(name)) return 7;
        if ("AFRICA".equals(name)) return 8;
        if ("AUSTRALIA".equals(name)) return 9;
        if ("WESTERN_RUSSIA".equals(name)) return 10;
        if ("CENTRAL_RUSSIA".equals(name)) return 11;
        if ("EASTERN_RUSSIA".equals(name)) return 12;
        if ("CHINA".equals(name)) return 13;
        if ("INDIA".equals(name)) return 14;
        throw new IllegalArgumentException("No enum constant com.at.prironor.model.PreferencesHelper.StartupViewMode." + name);
    }

    // ---------------------------------------------------------------------
    // AltitudeMode helpers
    // ---------------------------------------------------------------------

    public static int parseAltitudeMode(String name) {
        // As in parseInsetType, there is no null check and unknown names give 0. "absolute" gives
        // 3, while "Absolute" gives 0.
        if (name.equals("clampToGround")) return 1;
        if (name.equals("relativeToGround")) return 2;
        if (name.equals("absolute")) return 3;
        if (name.equals("clampToSeaFloor")) return 4;
        if (name.equals("relativeToSeaFloor")) return 5;
        return 0;
    }

    // ---------------------------------------------------------------------
    // Per-code numeric tables (six codes)
    // ---------------------------------------------------------------------
    public static int internalFormatCode(int enumCode) {
        // Only codes 1 to 6 are accepted, and codes 1 and 6 both give 0.
        if (enumCode == 1) return 0;
        if (enumCode == 2) return 33195;
        if (enumCode == 3) return 16871;
        if (enumCode == 4) return 63250;
        if (enumCode == 5) return 2128;
        // Code 6 gets past this range check and falls through to 0; any other code, including 0,
        // throws NullPointerException.
        if (enumCode != 6) throw null;
        return 0;
    }

    public static int sourceFormatCode(int enumCode) {
        // Same shape as internalFormatCode, with one value for each of codes 2 to 5 and 0 for
        // codes 1 and 6.
        if (enumCode == 1) return 0;
        if (enumCode == 2) return 22547;
        if (enumCode == 3) return 12003;
        if (enumCode == 4) return 37005;
        if (enumCode == 5) return 1474;
        if (enumCode != 6) throw null;
        return 0;
    }

    public static int bytesPerPixel(int enumCode) {
        // Codes 2 and 4 give the same value, and code 3 gives 15. Codes 1 and 6 give 0, and codes
        // outside 1 to 6 throw.
        if (enumCode == 1) return 0;
        if (enumCode == 2) return 16;
        if (enumCode == 3) return 15;
        if (enumCode == 4) return 16;
        if (enumCode == 5) return 12;
        if (enumCode != 6) throw null;
        return 0;
    }
}
