package com.elrilin.sharex.ui.contact.lib;

import com.elrilin.sharex.ui.contact.model.ContactModel;

/**
 * One row of the contact list: a letter header (type 0) or a contact (type 1). sectionPosition is
 * the key of the header the row sits under.
 */
public interface Section {
    int HEADER = 0;
    int ITEM = 1;

    int type();

    int sectionPosition();

    /**
     * The letter of the row's header.
     */
    String characterHeader();

    /**
     * The contact of an item row, null for a header.
     */
    ContactModel sectionContactModel();
}
