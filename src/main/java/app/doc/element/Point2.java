/*
 * Point element with nullable x, y and optional z, parsed from separated text and printed as
 * comma-separated values.
 */
package app.doc.element;

public class Point2 extends Element2 {

    public static Point2 parse(String value) {
        return parseWithSeparator(value, ",");
    }

    /**
     * Parses two or three separated numbers; the first becomes x, the
     * second y and the optional third z.  Returns null when the text
     * doesn't fit.
     */
    public static Point2 parseWithSeparator(String value, String separator) {
        // The separator is a regular expression and trailing empty pieces are dropped, so "1,2,"
        // gives two items; a null value throws before any try block.
        String[] items = value.split(separator);
        if (items.length == 2) {
            try {
                // The constructor takes y first, so "1.5,2" yields x 1.5 and y 2.0.
                return new Point2(
                    Double.parseDouble(items[1]),
                    Double.parseDouble(items[0])
                );
            } catch (Exception failed) {}
        } else if (items.length == 3) {
            try {
                return new Point2(
                    Double.parseDouble(items[1]),
                    Double.parseDouble(items[0]),
                    Double.parseDouble(items[2])
                );
            } catch (Exception failed) {}
        }
        
        // Reached for any item count other than two or three, or when a number fails to parse.
        return null;
    }

    public Double y = null;
    public Double x = null;
    public Double z = null;

    public Point2(Element2 parent) {
        super(parent);
    }

    public Point2() {
        super(null);
    }

    public Point2(Double y, Double x) {
        super(null);
        this.y = y;
        this.x = x;
        this.z = null;
    }

    public Point2(Double y, Double x, Double z) {
        super(null);
        this.y = y;
        this.x = x;
        this.z = z;
    }

    @Override
    public String toString() {
        // Two-number points print as "x, y", for example "1.5, 2.0"; z is added only when set.
        if (z == null) {
            return x+", "+y;
        } else {
            return x+", "+y+", "+z;
        }
    }

}
