package com.elrilin.sharex.ui.gallery.model;

/**
 * Element type of the path lists in Photo and Video.
 */
public class Path {
}
