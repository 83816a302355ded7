/*
 * Element with a list of points that stays null until something assigns it.
 */
package app.map.layers2;

import app.doc.element.Element2;
import app.doc.element.Point2;

import java.util.ArrayList;

public class ItemGroup extends Element2 {
    public ArrayList<Point2> items;
    public ItemGroup(Element2 parent) {
        super(parent);
    }
}
