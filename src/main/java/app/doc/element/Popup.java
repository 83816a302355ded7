/*
 * Named element linking an optional Slider, Gauge and Checkbox, each null until set.
 */
package app.doc.element;

public class Popup extends NamedElement {

    public Slider slider = null;
    public Gauge spin = null;
    public Checkbox checkbox = null;

    public Popup(Element2 parent) {
        super(parent);
    }

}
