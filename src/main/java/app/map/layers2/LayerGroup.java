/*
 * Inline element holding a list of name lists, which starts empty, under a parent element.
 */
package app.map.layers2;

import app.doc.element.Element2;
import app.doc.element.Inline;

import java.util.ArrayList;

public class LayerGroup extends Inline {
    public ArrayList<NameList> layers = new ArrayList<>();
    public LayerGroup(Element2 parent) {
        super(parent);
    }
}
