/*
 * Contract for list items that can be selected and identified by a string.
 */
package com.elrilin.sharex.module;

public interface ISelectedItem {
    void setCheck(boolean val);

    Message.CONTENT_TYPE getSelectedType();

    String getIdentity();
}
