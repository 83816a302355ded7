/*
 * Inline element with an optional row count, a header Select and a list of Select cells.
 */
package app.doc.element;

import java.util.ArrayList;

public class Table extends Inline {

    public Integer rows = null;
    public Select header = null;
    public ArrayList<Select> cells = new ArrayList<>();

    public Table(Element2 parent) {
        super(parent);
    }

}
