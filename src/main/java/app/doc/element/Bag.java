/*
 * Element that keeps an ordered list of untyped values, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Bag extends Element2 {

    public ArrayList<Object> values = new ArrayList<>();

    public Bag(Element2 parent) {
        super(parent);
    }

}
