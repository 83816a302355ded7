package app.doc.element;

import java.util.ArrayList;

/**
 * Being a Section and so a Component, this is where findForm stops.
 */
public class Form extends Section {

    public ArrayList<Row> slots = new ArrayList<>();

    public Form(Element2 parent) {
        super(parent);
    }

    /**
     * Finds a part by name; the first character of the given name is
     * skipped before comparing with the labels.
     */
    public NamedElement findChild(String name) {
        // Throws StringIndexOutOfBoundsException on an empty name; for "xok" the search text is
        // "ok".
        String search = name.substring(1);

        // Only parts inherited from Component are searched, not slots or children; the first match
        // in list order wins.
        for (NamedElement check : parts)
            if (check.label.equals(search))
                return check;

        return null;
    }

}
