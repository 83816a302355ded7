/*
 * Inline element with a string value list that is null until assigned.
 */
package app.doc.element;

import java.util.ArrayList;

public class Select extends Inline {

    public ArrayList<String> values = null;

    public Select(Element2 parent) {
        super(parent);
    }

}
