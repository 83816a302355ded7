/*
 * Type constructed from a Row that stores no fields.
 */
package app.doc.element;

public class Cursor2 {

    public Cursor2(Row row) {

    }
    
}
