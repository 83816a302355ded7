/*
 * Inline element with separate key and value string lists, both null until assigned; nothing here
 * keeps their lengths equal.
 */
package app.map.layers2;

import app.doc.element.Element2;
import app.doc.element.Inline;

import java.util.ArrayList;

public class NameList extends Inline {
    public ArrayList<String> keys = null;
    public ArrayList<String> values = null;
    public NameList(Element2 parent) {
        super(parent);
    }
}
