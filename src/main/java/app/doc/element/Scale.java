package app.doc.element;

import app.enums.EnumLookups;
import app.util.Strings;

public class Scale extends Element2 {

    /**
     * Both values stay null and both kinds stay 0 when built from a parent only.
     */
    public Double first = null;
    public Double second = null;
    public int firstKind = 0;
    public int secondKind = 0;

    public Scale(Element2 parent) {
        super(parent);
    }

    /**
     * Sets both kinds to 1, unlike the parent constructor, which leaves them at 0.
     */
    public Scale(double first, double second) {
        super(null);
        this.first = first;
        this.second = second;
        this.firstKind = 1;
        this.secondKind = 1;
    }

    @Override
    public String toString() {
        // Produces [first (kind) * second (kind)], with each kind passed to EnumLookups.describe.
        return Strings.builder("[")
            .append(first)
            .append(" (")
            .append(EnumLookups.describe(firstKind))
            .append(") * ")
            .append(second)
            .append(" (")
            .append(EnumLookups.describe(secondKind))
            .append(")]")
            .toString();
    }

}
