/*
 * Enumeration of six states, three of them numbered fetching stages.
 */
package app.doc.element;

public enum State {

    OPEN,
    CLOSED,
    ERROR,
    FETCHING_0,
    FETCHING_1,
    FETCHING_2;

}
