package com.elrilin.sharex.ui.contact.lib;

import com.elrilin.sharex.ui.contact.model.ContactModel;

/**
 * A contact row under the header at sectionPosition.
 */
public class SectionItem implements Section {
    private final int sectionPosition;
    private final ContactModel contactModel;

    public SectionItem(int sectionPosition, ContactModel contactModel) {
        this.sectionPosition = sectionPosition;
        this.contactModel = contactModel;
    }

    @Override
    public int type() {
        return ITEM;
    }

    @Override
    public int sectionPosition() {
        return sectionPosition;
    }

    /**
     * The upper-case first letter of the name, the letter of the header above this row.
     */
    @Override
    public String characterHeader() {
        return String.valueOf(contactModel.name.charAt(0)).toUpperCase();
    }

    @Override
    public ContactModel sectionContactModel() {
        return contactModel;
    }
}
