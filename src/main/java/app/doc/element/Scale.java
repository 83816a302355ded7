package app.doc.element;

import app.enums.EnumLookups;

/**
 * Element pairing x and y factors with integer unit codes, rendered through EnumLookups names.
 */
public class Scale extends Element2 {

    public Double x = null;
    public Double y = null;
    /**
     * Unit codes start at 0; the two-number constructor sets both to 1.
     */
    public int xUnits = 0;
    public int yUnits = 0;

    public Scale(Element2 parent) {
        super(parent);
    }

    public Scale(double first, double second) {
        super(null);
        this.x = first;
        this.y = second;
        this.xUnits = 1;
        this.yUnits = 1;
    }

    @Override
    public String toString() {
        // Scale(2, 3) prints "[2.0 (n) * 3.0 (n)]", where n is insetTypeName(1); unset factors
        // print as null.
        return new StringBuilder("[")
            .append(x)
            .append(" (")
            .append(EnumLookups.insetTypeName(xUnits))
            .append(") * ")
            .append(y)
            .append(" (")
            .append(EnumLookups.insetTypeName(yUnits))
            .append(")]")
            .toString();
    }

}
