/*
 * Type constructed from a Batch that stores no fields.
 */
package app.doc.element;

public class Item {

    public Item(Batch batch) {

    }

}
