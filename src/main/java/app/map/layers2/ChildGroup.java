/*
 * Element holding an ordered list of layers, which starts empty, attached to a parent element.
 */
package app.map.layers2;

import app.doc.element.Element2;

import java.util.ArrayList;

public class ChildGroup extends Element2 {
    public ArrayList<BaseLayer> children = new ArrayList<>();
    public ChildGroup(Element2 parent) {
        super(parent);
    }
}
