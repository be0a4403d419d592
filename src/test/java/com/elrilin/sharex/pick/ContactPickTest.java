/*
 * Exercises the contact picker page against contacts seeded into the test provider. It checks the
 * letter headers and the case-insensitive name order, and that select-all covers only contacts
 * with a number. It also covers a contact whose phones vanish after listing, select-all coming
 * back once the search is cleared, and paging. Each test seeds its contacts before opening page 3,
 * so the first load already sees them.
 */
package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.contact.model.ContactModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ContactPickTest extends PickTestBase {

    /**
     * Writes one Contacts row, with HAS_PHONE_NUMBER set to 1 only when numbers are given, plus
     * one mobile Phone row per number under the same id; contact(3, "Anna") gives 0 and no phone
     * rows.
     */
    private void contact(int id, String name, String... numbers) {
        insert(contacts, Contacts.CONTENT_URI, Contacts._ID, id, Contacts.DISPLAY_NAME, name,
                Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        for (String number : numbers) {
            insert(contacts, Phone.CONTENT_URI, Phone.CONTACT_ID, id, Phone.NUMBER, number, Phone.TYPE, Phone.TYPE_MOBILE);
        }
    }

    /**
     * The page view comes back through the one-element array, while the list is the return value.
     * Five children are the headers A and B plus three rows, and "bob" sorts after "Anna" because
     * case is ignored.
     */
    private RecyclerView openContacts(View[] page) {
        contact(1, "bob", "555 0102");
        contact(2, "Alice", "555 0101", "555 0199");
        contact(3, "Anna");
        page[0] = openPage(3);
        RecyclerView list = page[0].findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 5);
        assertEquals(Arrays.asList("A", "B"), texts(list, R.id.text_view));
        assertEquals(Arrays.asList("Alice", "Anna", "bob"), texts(list, R.id.textName));
        return list;
    }

    @Test
    public void selectAllTicksEveryContactWithANumber() {
        View[] page = new View[1];
        RecyclerView list = openContacts(page);
        // The total counts all three contacts, Anna included, although she has no number.
        assertEquals("All (3)", ((TextView) page[0].findViewById(R.id.allContactNumber)).getText().toString());

        // a contact ticked and unticked first leaves the select-all box answering the next tap
        View bob = row(list, R.id.textName, "bob").findViewById(R.id.cardview_contact);
        bob.performClick();
        bob.performClick();
        settle();
        // This is the page-level select-all box, not a row's checkbox.
        page[0].findViewById(R.id.checkbox).performClick();
        settle();
        // Two entries means Alice and bob, since Anna is skipped.
        assertEquals(2, XShareApplication.sendSelectedItems.size());
        // Selected items are keyed by the contact id as a string, so Alice is "2", and her second
        // number is kept in insertion order.
        ContactModel alice = (ContactModel) XShareApplication.sendSelectedItems.get("2");
        assertEquals("Alice", alice.name);
        assertEquals("555 0199", alice.numbers.get(1).number);
        assertTrue(((CheckBox) row(list, R.id.textName, "bob").findViewById(R.id.checkbox)).isChecked());
        // a contact without a number has no checkbox and is left out
        assertEquals(View.GONE, row(list, R.id.textName, "Anna").findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void contactDeletedAfterListingIsNotSelected() {
        View[] page = new View[1];
        RecyclerView list = openContacts(page);
        // Only bob's phone rows go, so his Contacts row and list entry remain until he is tapped.
        contacts.delete(Phone.CONTENT_URI, Phone.CONTACT_ID + " = ?", new String[]{"1"});

        row(list, R.id.textName, "bob").findViewById(R.id.cardview_contact).performClick();
        settle();
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertEquals(app.getString(R.string.contact_delete), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) page[0].findViewById(R.id.checkbox)).isChecked());
        // the list is loaded again in place of the shown one
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void erasingTheSearchBringsBackSelectAll() {
        View[] page = new View[1];
        RecyclerView list = openContacts(page);
        EditText search = page[0].findViewById(R.id.edtSearch);
        search.setText("a");
        settle();
        assertEquals(Arrays.asList("Alice", "Anna"), texts(list, R.id.textName));
        search.setText("");
        settle();
        assertEquals(View.VISIBLE, page[0].findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextHundred() {
        // Creates 101 contacts, C001 to C101, none with a number, so all of them fall under the
        // single header "C".
        for (int i = 1; i <= 101; i++) {
            insert(contacts, Contacts.CONTENT_URI, Contacts._ID, i, Contacts.DISPLAY_NAME, String.format("C%03d", i), Contacts.HAS_PHONE_NUMBER, 0);
        }
        View page = openPage(3);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // 101 items is the header "C" plus the first 100 contacts, so C101 is not yet loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 101);
        list.scrollToPosition(100);
        // The extra item is C101, fetched once the list reaches its end.
        waitFor(() -> list.getAdapter().getItemCount() == 102);
        // The total shows all 101 contacts even before the second load.
        assertEquals("All (101)", ((TextView) page.findViewById(R.id.allContactNumber)).getText().toString());
    }
}
