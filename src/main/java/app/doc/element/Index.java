/*
 * Holder of an ordered element list, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Index {

    public ArrayList<Element2> items = new ArrayList<>();

    public Index(Element2 parent) {

    }

}
