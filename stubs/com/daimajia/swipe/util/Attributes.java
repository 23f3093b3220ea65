/* Stand-in for daimajia AndroidSwipeLayout (not the real library): how many rows may be open at once. */
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {Single, Multiple}
}
