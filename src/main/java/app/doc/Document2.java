/*
 * Document root holding a strict mode flag, an ordered list of top-level components and optional
 * bounds settings, which start null.
 */
package app.doc;

import app.doc.element.Component;
import app.geo.Bounds;

import java.util.ArrayList;

public class Document2 {

    public boolean strict;

    public ArrayList<Component> nodes = new ArrayList<>();

    public Bounds settings = null;

    public Document2(boolean strict) {
        this.strict = strict;
    }

}
