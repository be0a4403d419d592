/*
 * Holds one piece of text in a single mutable public field.
 */
package com.elrilin.sharex.module;

public class FaceText {
    public String text;

    public FaceText(String text) {
        this.text = text;
    }
}
