package com.elrilin.sharex.ui.contact.model;

import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone contact as the contact list shows it and as its JSON (Gson) travels in the chat and
 * the history. The contact id is its identity in the send selection.
 */
public class ContactModel implements ISelectedItem {
    public String id;
    public String name;
    public List<ContactNumber> numbers = new ArrayList<>();
    public boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    @Override
    public void setCheck(boolean val) {
        isCheck = val;
    }

    @Override
    public Message.CONTENT_TYPE getSelectedType() {
        return Message.CONTENT_TYPE.CONTACT;
    }

    @Override
    public String getIdentity() {
        return id;
    }

    /**
     * A phone number and its kind, a ContactsContract.CommonDataKinds.Phone TYPE_* value.
     */
    public static class ContactNumber {
        public String number;
        public int type;

        public ContactNumber(String number, int type) {
            this.number = number;
            this.type = type;
        }
    }
}
