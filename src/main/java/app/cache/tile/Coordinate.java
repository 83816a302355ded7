/*
 * Holds one point as signed decimal latitude and longitude, and at construction derives the
 * absolute values, degree/minute/second parts and hemisphere codes that the formatters read. Text
 * comes in through parse, which tries the decimal, degrees/minutes, degrees/minutes/seconds and
 * UTM patterns in that order. It turns the first whole-string match into decimals, and hands UTM
 * input to fromUtm. Every input path ends in the constructor, whose range check throws; parse and
 * fromUtm catch that and return null instead. Output goes through formatLatitude, formatLongitude,
 * toUtm and toString, which read only the final fields, so an instance never changes after it is
 * built.
 */
package app.cache.tile;

import app.enums.EnumLookups;
import shared.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents latitude longitude. Used to parse coordinate strings in different formats, converts
 * between decimal, DM, DMS and UTM, can format in different formats, etc.
 * <p>
 * Examples of usage:
 * Coordinate.parse("44.561 -123.3841");
 * new Coordinate(23.2352, -97.898945);
 */
public class Coordinate {
    /**
     * Signed decimal degrees as passed to the constructor, with negative meaning south or west.
     * Every other field is derived from these two.
     */
    public final double latitude;
    public final double longitude;

    /**
     * Parts of absLatitude. Each is found by truncating and carrying the remainder times 60 to the
     * next unit, so degrees and minutes are never negative and the sign lives only in
     * latHemisphere.
     */
    public final int latDegrees;
    public final int latMinutes;
    public final double latSeconds;
    /**
     * 1 for a latitude above zero, 2 otherwise. formatLatitude turns 1 into "N " or no sign, and 2
     * into "S " or "-".
     */
    public final int latHemisphere;

    /**
     * Same split as the latitude parts, taken from absLongitude.
     */
    public final int lonDegrees;
    public final int lonMinutes;
    public final double lonSeconds;
    /**
     * 1 for a longitude above zero, 2 otherwise; formatLongitude reads it as "E " or "W ".
     */
    public final int lonHemisphere;

    /**
     * Magnitudes used both for the part split and for the decimal format that carries a hemisphere
     * letter.
     */
    public final double absLatitude;
    public final double absLongitude;

    /**
     * Constructor
     *
     * @param latitude  in decimal, positive or negative values
     * @param longitude in decimal, positive or negative values
     */
    public Coordinate(double latitude, double longitude)
    {
        // The range check runs last, after every field is set. Input outside it throws
        // IllegalArgumentException, so no object is returned to the caller.
        this.latitude = latitude;
        this.longitude = longitude;

        absLatitude = Math.abs(latitude);
        absLongitude = Math.abs(longitude);

        // Example: 44.561 gives 44 degrees, then 0.561 times 60 = 33.66, so 33 minutes, then 0.66
        // times 60 = about 39.6 seconds. Floating point may leave a small tail on the seconds.
        latDegrees = (int) absLatitude;
        double m = (absLatitude - latDegrees) * 60.0;
        latMinutes = (int) m;
        latSeconds = (m - latMinutes) * 60.0;

        // Example: -123.3841 works on 123.3841, giving 123 degrees, then 23.046 so 23 minutes,
        // then about 2.76 seconds.
        lonDegrees = (int) absLongitude;
        double o = (absLongitude - lonDegrees) * 60.0;
        lonMinutes = (int) o;
        lonSeconds = (o - lonMinutes) * 60.0;

        // The test is strictly greater than zero, so a value of exactly 0 is coded 2.
        latHemisphere = latitude > 0 ? 1 : 2;
        lonHemisphere = longitude > 0 ? 1 : 2;

        // Bounds are inclusive, so exactly ±90 and ±180 are accepted.
        if (latitude < -90.0 || latitude > 90 || longitude < -180.0 || longitude > 180) {
            throw new IllegalArgumentException("Invalid coordinates: " + latitude + " " + longitude);
        }
    }

    /**
     * Parses a coordinate string: a decimal, degrees/minutes or degrees/minutes/seconds lat/lon pair
     * (either order when hemisphere letters are given), or a UTM string.
     *
     * @param coords string representing coordinates, such as 44.65 -123.25
     * @return new Coordinate, or null if the string can't be parsed
     */
    public static Coordinate parse(String coords)
    {
        // Null input returns null at once. Every other failure also returns null, either because
        // no pattern matches or because the parsed values fail the constructor's range check.
        if (coords == null) {
            return null;
        }
        // Match decimal lat/lon.
        Pattern decimal = Pattern.compile("([NSEWnsew]|-?)\\s*([0-9]{1,3}(\\.[0-9]+)?)(\\s*,\\s*|\\s+)([NSEWnsew]|-?)\\s*([0-9]{1,3}(\\.[0-9]+)?)");

        // Match degrees/minutes lat/lon.
        Pattern dm = Pattern.compile("([NSEWnsew]|-?)(\\s*,?\\s*)([0-9]{1,3})(\\s*°?\\s*)(\\s*,\\s*|\\s+)([0-9]{1,3}(\\.[0-9]+)?)(\\s*'?\\s*)(\\s*,\\s*|\\s+)([NSEWnsew]|-?)(\\s*,?\\s*)([0-9]{1,3})(\\s*°?\\s*)(\\s*,\\s*|\\s+)([0-9]{1,3}(\\.[0-9]+)?)(\\s*'?\\s*)");

        // Match degrees/minutes/seconds lat/lon.
        Pattern dms = Pattern.compile("([NSEWnsew]|-?)(\\s*)([0-9]{1,3})(\\s*°\\s*)([0-9]{1,3})(\\s*('|’)\\s*)([0-9]{1,3}(\\.[0-9]+)?)(\\s*(\"|'')\\s*)(\\s*,\\s*|\\s+)([NSEWnsew]|-?)(\\s*)([0-9]{1,3})(\\s*°\\s*)([0-9]{1,3})(\\s*('|’)\\s*)([0-9]{1,3}(\\.[0-9]+)?)(\\s*(\"|'')\\s*)");

        // Match UTM.
        Pattern utm = Pattern.compile("([0-9]{2})\\s+([a-zA-Z]{1})\\s+([0-9]+)\\s+([0-9]+)");

        // Each test uses matches(), so the whole string must fit one pattern; leading or trailing
        // spaces or extra text make it fail. The patterns are compiled again on every call. In the
        // decimal pattern, groups 1 and 5 are the optional sign or hemisphere letter, 2 and 6 the
        // numbers with up to three integer digits, and 4 the comma or whitespace between them.
        Matcher m1 = decimal.matcher(coords);
        Matcher m2 = dm.matcher(coords);
        Matcher m3 = dms.matcher(coords);
        Matcher m4 = utm.matcher(coords);

        // Use proper matcher to parse the representation into a decimal latitude/longitude.
        if (m1.matches()) {
            // A leading E or W means longitude comes first, so the roles of groups 1-2 and 5-6
            // swap. Any other first sign, including "-", N, S or none, keeps latitude first.
            String ew = m1.group(1).toUpperCase();
            if (ew.equals("E") || ew.equals("W")) {
                // Longitude given first.
                String ns = m1.group(5).toUpperCase();
                String lat = m1.group(6);
                String we = m1.group(1).toUpperCase();
                String lon = m1.group(2);

                // Sign factors start at 1 and stay there only for an empty sign or the positive
                // letter, so "-" and the opposite letter both flip the value. Example: "W 123.38 N
                // 44.56" gives longitude -123.38 and latitude 44.56.
                int myNS = 1;
                int myWE = 1;
                if (!we.equals("E") && !we.isEmpty()) {
                    myWE = -1;
                }
                if (!ns.equals("N") && !ns.isEmpty()) {
                    myNS = -1;
                }

                double latitude = Double.parseDouble(lat);
                latitude *= myNS;

                double longitude = Double.parseDouble(lon);
                longitude *= myWE;
                // A value such as 95 fits the three-digit pattern but fails the constructor, so
                // the exception is printed and null is returned rather than thrown to the caller.
                try {
                    return new Coordinate(latitude, longitude);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            else {
                // Example: "44.561 -123.3841" has group 1 empty and group 5 "-", so latitude is
                // 44.561 and longitude is -123.3841.
                String ns = m1.group(1).toUpperCase();
                String lat = m1.group(2);
                String we = m1.group(5).toUpperCase();
                String lon = m1.group(6);

                int myNS = 1;
                int myWE = 1;
                if (!ns.equals("N") && !ns.isEmpty()) {
                    myNS = -1;
                }
                if (!we.equals("E") && !we.isEmpty()) {
                    myWE = -1;
                }

                double latitude = Double.parseDouble(lat);
                latitude *= myNS;

                double longitude = Double.parseDouble(lon);
                longitude *= myWE;

                try {
                    return new Coordinate(latitude, longitude);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        else if (m2.matches()) {
            // Groups for this form are sign 1, degrees 3, minutes 6 for the first value and 10,
            // 12, 15 for the second. Every part is followed by a comma or whitespace, including
            // the optional degree and minute marks; after the sign the separator is optional.
            String ew = m2.group(1).toUpperCase();
            if (ew.equals("E") || ew.equals("W")) {
                // Longitude given first.
                String ns = m2.group(10).toUpperCase();
                int nDegrees = Integer.parseInt(m2.group(12));
                double nMinutes = Double.parseDouble(m2.group(15));

                String we = m2.group(1).toUpperCase();
                int eDegrees = Integer.parseInt(m2.group(3));
                double eMinutes = Double.parseDouble(m2.group(6));

                int myNS = 1;
                int myWE = 1;
                if (!we.equals("E") && !we.isEmpty()) {
                    myWE = -1;
                }
                if (!ns.equals("N") && !ns.isEmpty()) {
                    myNS = -1;
                }

                // Degrees and minutes combine as degrees plus minutes/60. Example: "W 123 23.046 N
                // 44 33.66" gives longitude -(123 + 0.3841) = -123.3841 and latitude 44.561.
                double latitude = myNS * (nDegrees + (nMinutes / 60.0));
                double longitude = myWE * (eDegrees + (eMinutes / 60.0));

                try {
                    return new Coordinate(latitude, longitude);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            else {
                // Latitude-first order: "44 33.66 -123 23.046" gives latitude 44.561 and longitude
                // -123.3841. The decimal pattern allows only two numbers, so a four-number string
                // like this can reach this branch even though decimal is tried first.
                String ns = m2.group(1).toUpperCase();
                int nDegrees = Integer.parseInt(m2.group(3));
                double nMinutes = Double.parseDouble(m2.group(6));

                String we = m2.group(10).toUpperCase();
                int eDegrees = Integer.parseInt(m2.group(12));
                double eMinutes = Double.parseDouble(m2.group(15));

                int myNS = 1;
                int myWE = 1;
                if (!ns.equals("N") && !ns.isEmpty()) {
                    myNS = -1;
                }
                if (!we.equals("E") && !we.isEmpty()) {
                    myWE = -1;
                }

                double latitude = myNS * (nDegrees + (nMinutes / 60.0));
                double longitude = myWE * (eDegrees + (eMinutes / 60.0));

                try {
                    return new Coordinate(latitude, longitude);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        else if (m3.matches()) {
            // Here the degree, minute and second marks are all required. The minute mark may be '
            // or ’, and the seconds mark " or ''. Groups are sign 1, degrees 3, minutes 5 and
            // seconds 8 for the first value, and 13, 15, 17 and 20 for the second.
            String ew = m3.group(1).toUpperCase();
            if (ew.equals("E") || ew.equals("W")) {
                // Longitude given first.
                String ns = m3.group(13).toUpperCase();
                int nDegrees = Integer.parseInt(m3.group(15));
                double nMinutes = Double.parseDouble(m3.group(17));
                double nSeconds = Double.parseDouble(m3.group(20));

                String we = m3.group(1).toUpperCase();
                int eDegrees = Integer.parseInt(m3.group(3));
                double eMinutes = Double.parseDouble(m3.group(5));
                double eSeconds = Double.parseDouble(m3.group(8));

                int myNS = 1;
                int myWE = 1;
                if (!we.equals("E") && !we.isEmpty()) {
                    myWE = -1;
                }
                if (!ns.equals("N") && !ns.isEmpty()) {
                    myNS = -1;
                }

                // Seconds are divided by 3600. For example, 44° 33' 39.6" gives 44 + 0.55 + 0.011
                // = 44.561.
                double latitude = myNS * (nDegrees + (nMinutes / 60.0) + (nSeconds / 3600.0));
                double longitude = myWE * (eDegrees + (eMinutes / 60.0) + (eSeconds / 3600.0));

                try {
                    return new Coordinate(latitude, longitude);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            else {
                String ns = m3.group(1).toUpperCase();
                int nDegrees = Integer.parseInt(m3.group(3));
                double nMinutes = Double.parseDouble(m3.group(5));
                double nSeconds = Double.parseDouble(m3.group(8));

                String we = m3.group(13).toUpperCase();
                int eDegrees = Integer.parseInt(m3.group(15));
                double eMinutes = Double.parseDouble(m3.group(17));
                double eSeconds = Double.parseDouble(m3.group(20));

                int myNS = 1;
                int myWE = 1;
                if (!ns.equals("N") && !ns.isEmpty()) {
                    myNS = -1;
                }
                if (!we.equals("E") && !we.isEmpty()) {
                    myWE = -1;
                }

                double latitude = myNS * (nDegrees + (nMinutes / 60.0) + (nSeconds / 3600.0));
                double longitude = myWE * (eDegrees + (eMinutes / 60.0) + (eSeconds / 3600.0));

                try {
                    return new Coordinate(latitude, longitude);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        else if (m4.matches()) {
            // UTM needs exactly two zone digits, one band letter, and whole-number easting and
            // northing, all separated by whitespace, so zone 5 must be written "05".
            String zone = m4.group(1);
            String band = m4.group(2);
            String east = m4.group(3);
            String north = m4.group(4);
            if (zone != null && band != null && east != null && north != null) {
                try {
                    int zoneNumber = Integer.parseInt(zone);
                    double easting = Double.parseDouble(east);
                    double northing = Double.parseDouble(north);

                    // The band letter is upper-cased because fromUtm compares it with 'M' to
                    // choose the hemisphere, and lower-case letters sort after every capital.
                    return fromUtm(zoneNumber, Character.toUpperCase(band.charAt(0)), easting, northing);
                }
                catch (NumberFormatException ignored) {
                }
            }
        }
        // Reached when no pattern matched, or when the UTM branch could not parse one of its
        // numbers.
        return null;
    }

    /**
     * Converts UTM to latitude/longitude, assumes WGS84.
     *
     * @param zoneNumber - between 1 and 60
     * @param zoneLetter - latitude band letter, 'M' and below are in the southern hemisphere
     * @param easting    east meters
     * @param northing   north meters
     * @return new coordinate, or null if the result is out of range
     */
    static public Coordinate fromUtm(int zoneNumber, char zoneLetter, double easting, double northing)
    {
        // Letters up to and including 'M' count as southern, so the 1E07 false northing is removed
        // before any other step. A lower-case letter compares above 'M' and is treated as
        // northern, so direct callers must pass capitals.
        if (zoneLetter <= 'M') {
            // Southern hemisphere
            northing -= 1E07;
        }
        // phi is a first angle in radians taken from the northing alone; the later terms refine
        // it.
        double phi = northing / 6.366197724E06 / 0.9996;
        double cosPhiSq = Math.pow(Math.cos(phi), 2.0);
        double eta = cosPhiSq * 0.006739496742 + 1.0;
        double ep2SinPhi = Math.sin(phi) * 0.006739496742;
        double ep2SinCosPhi = Math.cos(phi) * ep2SinPhi;
        // x is the easting measured from the zone's central meridian, once the 500000 m offset is
        // taken out.
        double x = easting - 500000.0;
        double v = 6.3970337875500005E06 / Math.sqrt(eta);
        double xOverV = x / v;
        double epsilon = Math.pow(x / v, 2.0) * 0.006739496742 / 2.0;
        double expPos = Math.exp((1.0 - cosPhiSq * epsilon / 3.0) * xOverV);
        double expNeg = Math.exp((1.0 - cosPhiSq * epsilon / 3.0) * (-x / v));
        // sinhXi is the hyperbolic sine of the scaled x/v term, built from two exponentials
        // because (e^a - e^-a)/2 equals sinh a.
        double sinhXi = (expPos - expNeg) / 2.0;

        double twoPhi = northing * 2.0 / 6.366197724E06 / 0.9996;
        double sin2Phi = Math.sin(twoPhi);
        double sinTerm = sin2Phi / 2.0 + phi;
        double j2 = phi - sinTerm * 0.0050546225565;
        double alpha = Math.pow(0.0050546225565, 2.0) * 5.0 / 3.0;
        double cosSqSin2Phi = cosPhiSq * sin2Phi;
        double j4 = (cosSqSin2Phi + sinTerm * 3.0) * alpha / 4.0 + j2;
        double gamma = Math.pow(0.0050546225565, 3.0) * 35.0 / 27.0;
        double j6 = (cosSqSin2Phi + sinTerm * 3.0) * 5.0 / 4.0;
        double arc = (northing - (j4 - (cosPhiSq * cosSqSin2Phi + j6) * gamma / 3.0) * 6.3970337875500005E06) / v;
        double phiArg = (1.0 - cosPhiSq * epsilon) * arc + phi;
        // deltaLambda is the angle east or west of the central meridian, in radians. tau and
        // correction then turn phi into the final latitude.
        double deltaLambda = Math.atan(sinhXi / Math.cos(phiArg));
        double tau = Math.atan(Math.tan(phiArg) * Math.cos(deltaLambda));
        double correction = eta - (tau - phi) * ep2SinCosPhi * 3.0 / 2.0;

        // Round both to 7 decimal places.
        double lat = Math.round(((tau - phi) * correction + phi) * 180.0 / Math.PI * 1E07) / 1E07;
        // zoneNumber * 6 - 183 is the zone's central meridian in degrees; for example, zone 10
        // gives -123.
        double lon = Math.round((deltaLambda * 180.0 / Math.PI + zoneNumber * 6 - 183.0) * 1E07) / 1E07;

        // A result outside the latitude or longitude range, which can come from a bad zone or an
        // extreme easting, is printed and returned as null.
        try {
            return new Coordinate(lat, lon);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats latitude in different representation
     *
     * @param numberFormat     format type: decimal, decimal with hemisphere, signed degrees/minutes/seconds
     *                         or degrees/minutes/seconds with hemisphere
     * @param decimalPositions number of decimal positions after the decimal point
     * @return formatted latitude
     */
    public String formatLatitude(int numberFormat, int decimalPositions)
    {
        // The numberFormat code goes through EnumLookups.toIndex, and only indexes 0 to 3 have a
        // layout. Any other index prints the raw double. Example for 44.561 with index 3: "N 44°
        // 33' ", then the seconds formatted to decimalPositions, then a closing double quote.
        String result = "";
        switch (EnumLookups.toIndex(numberFormat)) {
            case 3:
                // degrees/minutes/seconds with hemisphere
                result = (latHemisphere == 1 ? "N " : "S ") + latDegrees + "° " + latMinutes + "' " + CommonUtils.formatDecimal(latSeconds, decimalPositions) + "\"";
                break;
            // Only the sign is prefixed here. Degrees, minutes and seconds come from the absolute
            // value, so -44.561 prints as "-44° 33' ..." with positive parts.
            case 2:
                // signed degrees/minutes/seconds
                result = (latHemisphere == 1 ? "" : "-") + latDegrees + "° " + latMinutes + "' " + CommonUtils.formatDecimal(latSeconds, decimalPositions) + "\"";
                break;
            // This format uses absLatitude, so the letter alone carries the sign.
            case 1:
                // absolute decimal with hemisphere
                result = (latHemisphere == 1 ? "N " : "S ") + CommonUtils.formatDecimal(absLatitude, decimalPositions);
                break;
            case 0:
                // signed decimal
                result = CommonUtils.formatDecimal(latitude, decimalPositions);
                break;
            default:
                result = "" + latitude;
                break;
        }
        return result;
    }

    /**
     * Formats longitude in different representation
     *
     * @param numberFormat     format type: decimal, decimal with hemisphere, signed degrees/minutes/seconds
     *                         or degrees/minutes/seconds with hemisphere
     * @param decimalPositions number of decimal positions after the decimal point
     * @return formatted longitude
     */
    public String formatLongitude(int numberFormat, int decimalPositions)
    {
        // Mirrors formatLatitude with E/W letters and the longitude fields. For example, -123.3841
        // with index 1 prints "W " followed by 123.3841 formatted.
        String result = "";
        switch (EnumLookups.toIndex(numberFormat)) {
            case 3:
                // degrees/minutes/seconds with hemisphere
                result = (lonHemisphere == 1 ? "E " : "W ") + lonDegrees + "° " + lonMinutes + "' " + CommonUtils.formatDecimal(lonSeconds, decimalPositions) + "\"";
                break;
            case 2:
                // signed degrees/minutes/seconds
                result = (lonHemisphere == 1 ? "" : "-") + lonDegrees + "° " + lonMinutes + "' " + CommonUtils.formatDecimal(lonSeconds, decimalPositions) + "\"";
                break;
            case 1:
                // absolute decimal with hemisphere
                result = (lonHemisphere == 1 ? "E " : "W ") + CommonUtils.formatDecimal(absLongitude, decimalPositions);
                break;
            case 0:
                // signed decimal
                result = "" + CommonUtils.formatDecimal(longitude, decimalPositions);
                break;
            default:
                result = "" + longitude;
                break;
        }
        return result;
    }

    /**
     * Converts to a UTM string: zone, band letter, easting and northing in meters.
     */
    public String toUtm()
    {
        // Zones are 6° wide, counted from -180. Example: -123.3841 / 6 + 31 = 10.436, which floors
        // to zone 10.
        int zone = (int) Math.floor(longitude / 6.0 + 31.0);
        char letter;
        if (latitude < -72) {
            letter = 'C';
        }
        else if (latitude < -64) {
            letter = 'D';
        }
        else if (latitude < -56) {
            letter = 'E';
        }
        else if (latitude < -48) {
            letter = 'F';
        }
        else if (latitude < -40) {
            letter = 'G';
        }
        else if (latitude < -32) {
            letter = 'H';
        }
        else if (latitude < -24) {
            letter = 'J';
        }
        else if (latitude < -16) {
            letter = 'K';
        }
        else if (latitude < -8) {
            letter = 'L';
        }
        else if (latitude < 0) {
            letter = 'M';
        }
        else if (latitude < 8) {
            letter = 'N';
        }
        else if (latitude < 16) {
            letter = 'P';
        }
        else if (latitude < 24) {
            letter = 'Q';
        }
        else if (latitude < 32) {
            letter = 'R';
        }
        else if (latitude < 40) {
            letter = 'S';
        }
        else if (latitude < 48) {
            letter = 'T';
        }
        else if (latitude < 56) {
            letter = 'U';
        }
        else if (latitude < 64) {
            letter = 'V';
        }
        else if (latitude < 72) {
            letter = 'W';
        }
        else {
            letter = 'X';
        }
        // Trigonometry works in radians. centralMeridian uses the same zone * 6 - 183 rule as
        // fromUtm, so both directions measure from the same meridian.
        double latRad = latitude * Math.PI / 180.0;
        double cosLat = Math.cos(latRad);
        double cosLatSq = Math.pow(cosLat, 2.0);
        double lonRad = longitude * Math.PI / 180.0;
        double centralMeridian = (zone * 6 - 183) * Math.PI / 180.0;
        double deltaLon = lonRad - centralMeridian;
        double sinDeltaLon = Math.sin(deltaLon);
        // logTerm equals ln((1+s)/(1-s)) with s = sin(deltaLon)·cos(lat), which is twice the
        // inverse hyperbolic tangent of s. The easting and the northing correction both scale from
        // it.
        double logTerm = Math.log((sinDeltaLon * cosLat + 1.0) / (1.0 - sinDeltaLon * cosLat));

        // easting (east meters)
        double nuZeta = logTerm * 0.5 * 0.9996 * 6.39959362E06;
        double eccSq = Math.pow(0.0820944379, 2.0);
        double eastingBase = nuZeta / Math.pow(cosLatSq * eccSq + 1.0, 0.5);
        double halfEccSq = Math.pow(0.0820944379, 2.0) / 2.0;
        double zetaSq = Math.pow(logTerm * 0.5, 2.0) * halfEccSq;
        // Adding 500000 puts the central meridian at that easting. The value is rounded to
        // centimetres here, and the returned string rounds it again to whole meters.
        double easting = Math.round(((cosLatSq * zetaSq / 3.0 + 1.0) * eastingBase + 500000.0) * 100.0) * 0.01;

        // northing (north meters)
        double atanTerm = Math.atan(Math.tan(latRad) / Math.cos(deltaLon));
        double northingBase = (atanTerm - latRad) * 0.9996 * 6.399593625E06 / Math.sqrt(cosLatSq * 0.006739496742 + 1.0);
        double zetaSqTerm = Math.pow(logTerm * 0.5, 2.0) * 0.003369748371;
        double northingCorr = (cosLatSq * zetaSqTerm + 1.0) * northingBase;
        double sin2Lat = Math.sin(latitude * 2.0 * Math.PI / 180.0);
        double sinTerm = sin2Lat / 2.0 + latRad;
        double j2 = latRad - sinTerm * 0.005054622556;
        double j4 = (cosLatSq * sin2Lat + sinTerm * 3.0) * 4.258201531e-05 / 4.0 + j2;
        double j6 = (cosLatSq * sin2Lat + sinTerm * 3.0) * 5.0 / 4.0;
        // j2, j4 and j6 build a series in the latitude, which is scaled and added to the
        // correction term to give the distance north of the equator.
        double northing = (j4 - (cosLatSq * (cosLatSq * sin2Lat) + j6) * 1.674057895e-07 / 3.0) * 6.3970337875500005E06 + northingCorr;
        // Southern hemisphere bands get the false northing.
        northing = Math.round((letter < 'N' ? northing + 1E07 : northing) * 100.0) * 0.01;
        // Fields are joined by single spaces: zone number without padding, band letter, then
        // easting and northing rounded to whole meters.
        return zone + " " + letter + " " + Math.round(easting) + " " + Math.round(northing);
    }

    /**
     * Joins the two raw doubles with ", ". For values such as 44.561 and -123.3841 this gives
     * "44.561, -123.3841", which parse's decimal pattern reads back.
     */
    @Override
    public String toString()
    {
        return latitude + ", " + longitude;
    }
}
