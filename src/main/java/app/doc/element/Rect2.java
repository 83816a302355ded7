/*
 * Element describing a rectangle by x, y, width and height, each nullable until assigned.
 */
package app.doc.element;

public class Rect2 extends Element2 {

    public Double x = null;
    public Double y = null;
    public Double width = null;
    public Double height = null;

    public Rect2(Element2 parent) {
        super(parent);
    }

}
