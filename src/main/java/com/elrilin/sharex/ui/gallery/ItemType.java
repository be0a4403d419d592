/*
 * Two boxed Integer constants, 1 and 2, tagging gallery item kinds.
 */
package com.elrilin.sharex.ui.gallery;

public class ItemType {
    public static final Integer Post = 1;
    public static final Integer Header = 2;
}
