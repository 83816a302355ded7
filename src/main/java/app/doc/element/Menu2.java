/*
 * Element holding an ordered list of Marker children, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Menu2 extends Element2 {

    public ArrayList<Marker> children = new ArrayList<>();

    public Menu2(Element2 parent) {
        super(parent);
    }

}
