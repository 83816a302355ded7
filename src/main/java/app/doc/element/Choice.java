/*
 * Inline element with an optional count and option list, both null until assigned.
 */
package app.doc.element;

import java.util.ArrayList;

public class Choice extends Inline {

    public Integer count = null;
    public ArrayList<String> options = null;

    public Choice(Element2 parent) {
        super(parent);
    }

}
