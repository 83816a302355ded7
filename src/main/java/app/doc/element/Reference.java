/*
 * Key and value string pair, both null until assigned.
 */
package app.doc.element;

public class Reference {

    public String key = null;
    public String value = null;

    public Reference(Parser parser) {

    }

}
