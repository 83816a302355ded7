/*
 * Abstract element type that the layer kinds extend; it adds no members of its own.
 */
package app.map.layers2;

import app.doc.element.Element2;

public abstract class BaseLayer extends Element2 {
    public BaseLayer(Element2 parent) {
        super(parent);
    }
}
