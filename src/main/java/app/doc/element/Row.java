/*
 * Holds an ordered list of Cursor2 cells, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Row {

    public ArrayList<Cursor2> cells = new ArrayList<>();

    public Row(Element2 parent) {

    }

}
