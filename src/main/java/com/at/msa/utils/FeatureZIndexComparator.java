package com.at.msa.utils;

import app.kml.icon.BaseOverlay;

import java.util.Comparator;

/**
 * Null objects sort first. Objects that are not BaseOverlay, or that have a null zIndex, sort
 * after nulls but before overlays with a zIndex.
 */
public class FeatureZIndexComparator implements Comparator<Object> {

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.<p>
     * <p>
     * In the foregoing description, the notation
     * <i>sgn</i>(<i>expression</i>) designates the mathematical
     * <i>signum</i> function, which is defined to return one of <i>-1</i>,
     * <i>0</i>, or <i>1</i> according to whether the value of
     * <i>expression</i> is negative, zero or positive.<p>
     * <p>
     * The implementor must ensure that <tt>sgn(compare(x, y)) ==
     * -sgn(compare(y, x))</tt> for all <tt>x</tt> and <tt>y</tt>.  (This
     * implies that <tt>compare(x, y)</tt> must throw an exception if and only
     * if <tt>compare(y, x)</tt> throws an exception.)<p>
     * <p>
     * The implementor must also ensure that the relation is transitive:
     * <tt>((compare(x, y)&gt;0) && (compare(y, z)&gt;0))</tt> implies
     * <tt>compare(x, z)&gt;0</tt>.<p>
     * <p>
     * Finally, the implementor must ensure that <tt>compare(x, y)==0</tt>
     * implies that <tt>sgn(compare(x, z))==sgn(compare(y, z))</tt> for all
     * <tt>z</tt>.<p>
     * <p>
     * It is generally the case, but <i>not</i> strictly required that
     * <tt>(compare(x, y)==0) == (x.equals(y))</tt>.  Generally speaking,
     * any comparator that violates this condition should clearly indicate
     * this fact.  The recommended language is "Note: this comparator
     * imposes orderings that are inconsistent with equals."
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     */
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        // Nulls are handled first so that the instanceof checks below only see real objects.
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }

        Integer zIndex1 = o1 instanceof BaseOverlay ? ((BaseOverlay) o1).zIndex : null;
        Integer zIndex2 = o2 instanceof BaseOverlay ? ((BaseOverlay) o2).zIndex : null;

        if (zIndex1 == null && zIndex2 == null) {
            return 0;
        } else if (zIndex1 == null) {
            return -1;
        } else if (zIndex2 == null) {
            return 1;
        } else {
            // Ascending by zIndex. For example, 5 and 2 give 3, so the first one sorts after the
            // second.
            return zIndex1 - zIndex2;
        }
    }
}
