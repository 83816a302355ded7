/*
 * Holder of an ordered list of elements, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Registry {

    public ArrayList<Element2> items = new ArrayList<>();

    public Registry(Element2 parent) {

    }

}
