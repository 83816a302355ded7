package app.doc.element;

import java.util.ArrayList;

/**
 * Holder of an ordered list of components, which starts empty.
 */
public class Catalog {

    public ArrayList<Component> items = new ArrayList<>();

    public Catalog(Element2 parent) {

    }

}
