package app.doc.element;

/**
 * Base class of the document model; holds a label and a parent element.
 */
public abstract class Element2 {

    public String label = null;
    /**
     * Null marks an element with no enclosing element, as for points built by parse.
     */
    public Element2 parent = null;

    public Element2(Element2 parent) {
        this.parent = parent;
    }

}
