/*
 * Holder of an ordered list of Item entries, which starts empty.
 */
package app.doc.element;

import java.util.ArrayList;

public class Batch {

    public ArrayList<Item> views = new ArrayList<>();

    public Batch(Parser parser) {

    }

}
