/*
 * Holds three ordered lists, each starting empty: references, batches and DOM nodes from the
 * standard org.w3c.dom API.
 */
package app.doc.element;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Parser {

    public ArrayList<Reference> refs = new ArrayList<>();

    public ArrayList<Batch> batches = new ArrayList<>();

    public ArrayList<Node> domNodes = new ArrayList<>();

    public Parser(Element2 parent) {

    }

}
