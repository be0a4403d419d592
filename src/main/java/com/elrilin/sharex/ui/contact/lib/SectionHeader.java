/*
 * A header row of the sticky contact list. It reports the HEADER type, the letter it shows and its
 * section key, and carries no contact.
 */
package com.elrilin.sharex.ui.contact.lib;

import com.elrilin.sharex.ui.contact.model.ContactModel;

/**
 * The letter row above the contacts whose names start with it.
 */
public class SectionHeader implements Section {
    private final int sectionPosition;
    private final String header;

    public SectionHeader(int sectionPosition, String header) {
        this.sectionPosition = sectionPosition;
        this.header = header;
    }

    @Override
    public int type() {
        return HEADER;
    }

    @Override
    public int sectionPosition() {
        return sectionPosition;
    }

    @Override
    public String characterHeader() {
        return header;
    }

    @Override
    public ContactModel sectionContactModel() {
        // Header rows hold no contact, so callers must check type() before using this result.
        return null;
    }
}
