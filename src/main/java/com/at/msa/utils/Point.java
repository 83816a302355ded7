/*
 * Holds a mutable pixel position; minus and difference return a new Point and leave both operands
 * unchanged, and toString prints it as (x,y).
 */
package com.at.msa.utils;

/**
 * Screen position in pixels.
 */
public class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point minus(Point other) {
        return new Point(x - other.x, y - other.y);
    }

    /** a - b */
    public static Point difference(Point a, Point b) {
        return a.minus(b);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
