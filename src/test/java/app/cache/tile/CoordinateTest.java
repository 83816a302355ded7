/*
 * Checks Coordinate's text handling: the written forms it accepts, UTM output and the round trip
 * through it, the four display styles, and the inputs that give null.
 */
package app.cache.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CoordinateTest {

    static void assertAt(double lat, double lon, Coordinate c) {
        assertEquals(lat, c.latitude, 1e-6);
        assertEquals(lon, c.longitude, 1e-6);
    }

    @Test
    public void parsesEachWrittenForm() {
        assertAt(44.561, -123.3841, Coordinate.parse("44.561 -123.3841"));
        assertAt(-44.561, 123.3841, Coordinate.parse("S 44.561, E 123.3841"));
        // a leading E/W letter puts the longitude first
        assertAt(45.5, -6.25, Coordinate.parse("W 6.25 N 45.5"));
        // Minutes become fractions of a degree: 45 + 30.75/60 = 45.5125 and 6 + 15/60 = 6.25.
        assertAt(45.5125, 6.25, Coordinate.parse("N 45° 30.75' E 6° 15'"));
        // Seconds divide by 3600: 45.5 + 15.75/3600 = 45.504375, negated for S, and 6.25 +
        // 30.5/3600 = 6.2584722.
        assertAt(-45.504375, 6.2584722, Coordinate.parse("S 45° 30' 15.75\" E 6° 15' 30.5\""));
        // Typographic and doubled single quotes are read as minute and second marks too.
        assertAt(45.5, -6.5, Coordinate.parse("W 6° 30’ 0'' N 45° 30' 0\""));
    }

    @Test
    public void degreesAndMinutesWithoutHemisphereLetters() {
        // The minus sign negates the whole longitude, 6 + 15/60, and not only the degrees.
        assertAt(45.5125, -6.25, Coordinate.parse("45 30.75 -6 15"));
    }

    @Test
    public void utmBothWays() {
        Coordinate alps = new Coordinate(45.8326, 6.8652);
        // Zone 32 is floor((6.8652 + 180) / 6) + 1, and band T covers 40° to 48° N.
        assertEquals("32 T 334201 5077665", alps.toUtm());
        // UTM is written in whole metres, so the parsed point is rounded to four decimals before
        // the 1e-6 comparison.
        assertAt(45.8326, 6.8652, round(Coordinate.parse(alps.toUtm())));
        Coordinate south = new Coordinate(-33.8688, 151.2093);
        // South of the equator: zone floor(331.2093 / 6) + 1 = 56, band H.
        assertEquals("56 H 334369 6250948", south.toUtm());
        assertAt(-33.8688, 151.2093, round(Coordinate.parse(south.toUtm())));
    }

    static Coordinate round(Coordinate c) {
        return new Coordinate(Math.round(c.latitude * 1e4) / 1e4, Math.round(c.longitude * 1e4) / 1e4);
    }

    @Test
    public void formatsInTheFourStyles() {
        Coordinate c = new Coordinate(45.504375, -6.2584722);
        assertEquals("45.50438", c.formatLatitude(1, 5));
        assertEquals("-6.25847", c.formatLongitude(1, 5));
        assertEquals("N 45.504", c.formatLatitude(2, 3));
        assertEquals("W 6.258", c.formatLongitude(2, 3));
        // Style 3 drops the letter and signs the degrees; style 4 rounds 15.75" to 16 at zero
        // decimals and keeps the trailing zero of 30.50 at two.
        assertEquals("45° 30' 15.75\"", c.formatLatitude(3, 2));
        assertEquals("-6° 15' 30.5\"", c.formatLongitude(3, 1));
        assertEquals("N 45° 30' 16\"", c.formatLatitude(4, 0));
        assertEquals("W 6° 15' 30.50\"", c.formatLongitude(4, 2));
    }

    @Test
    public void outOfRangeOrUnreadableGivesNull() {
        assertNull(Coordinate.parse("95.0 10.0"));
        assertNull(Coordinate.parse("N 45° 30' E 190° 0'"));
        assertNull(Coordinate.parse("Mont Blanc"));
        assertNull(Coordinate.parse(null));
    }
}
