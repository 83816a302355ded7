/*
 * Control with an optional rectangle and an ItemGroup unit, both null until assigned.
 */
package app.doc.element;

import app.map.layers2.ItemGroup;

public class Input extends Control {

    public Rect2 bounds = null;

    public ItemGroup unit = null;

    public Input(Element2 parent) {
        super(parent);
    }

}
