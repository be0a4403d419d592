/*
 * Tests the app's local storage on Robolectric's application: DBHelper's history table, and
 * DatabaseHandler's list of shared items. insert fills the history columns with fixed values and
 * varies only the file name, date and mode. getAllHistory is read as a map from date text to that
 * day's rows, filtered by mode. The tests check the order of days and rows, that the number of
 * days kept per mode is capped, and that shared items are read back with their dates.
 */
package com.elrilin.sharex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.elrilin.sharex.db.entities.BaseEntityModel;
import com.elrilin.sharex.ui.history.model.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Each Robolectric test gets a fresh application, so the database starts empty in every test.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private void insert(String name, String date, String mode) {
        db.insertHistory("device", name, "10", "/sdcard/" + name, "file", date, mode, null, null, "done");
    }

    @Test
    public void historyIsGroupedByDateNewestFirstAndKeptApartByMode() {
        insert("a.txt", "Dec 1, 2026", "sent");
        insert("b.txt", "Dec 2, 2026", "sent");
        insert("c.txt", "Dec 2, 2026", "sent");
        insert("d.txt", "Dec 2, 2026", "receiver");

        Map<String, List<History>> sent = db.getAllHistory("sent");

        // Copying the keys into a list checks their order as well: the later day comes first.
        assertEquals(new ArrayList<>(List.of("Dec 2, 2026", "Dec 1, 2026")), new ArrayList<>(sent.keySet()));
        // Within one day the newest insert comes first, so c.txt comes before b.txt.
        assertEquals("c.txt", sent.get("Dec 2, 2026").get(0).getFileName());
        assertEquals(2, sent.get("Dec 2, 2026").size());
        // The receiver row shares a day with sent rows but lands only in its own mode's map.
        assertEquals(1, db.getAllHistory("receiver").size());
    }

    @Test
    public void thirtyDaysOfHistoryDropTheOldestDayOfThatModeOnly() {
        for (int day = 1; day <= 30; day++) {
            insert("f" + day, "Nov " + day + ", 2026", "sent");
        }
        insert("old", "Nov 1, 2026", "receiver");

        // Worked case: 30 sent days plus this new day make 31, so the oldest sent day is dropped
        // and 30 remain; the receiver row on that same oldest day stays.
        insert("new", "Dec 18, 2026", "sent");

        Map<String, List<History>> sent = db.getAllHistory("sent");
        assertEquals(30, sent.size());
        assertFalse(sent.containsKey("Nov 1, 2026"));
        assertTrue(sent.containsKey("Dec 18, 2026"));
        assertTrue(db.getAllHistory("receiver").containsKey("Nov 1, 2026"));
    }

    @Test
    public void sharedItemsAreStoredAndReadBackWithTheirDates() {
        DatabaseHandler shared = new DatabaseHandler(RuntimeEnvironment.getApplication());
        Date first = new Date(1765000000000L);
        Date second = new Date(1766000000000L);
        // The two items differ in their flag and in their dates, with first earlier than second by
        // 1,000,000,000 ms.
        shared.addEntities(List.of(new BaseEntityModel(0, "/sdcard/a.txt", "file", "done", null, null, true, first),
                new BaseEntityModel(0, "/sdcard/b.txt", "file", "done", null, null, false, second)));

        List<BaseEntityModel> byDate = shared.getSharedList();
        assertEquals(2, byDate.size());
        // getSharedList returns the items in the order of their dates, earliest first.
        assertEquals(first, byDate.get(0).getCreatedDate());
        assertEquals(second, byDate.get(1).getCreatedDate());
        // Grouped by user, both items fall into a single group.
        assertEquals(1, shared.getShareListBy(DatabaseHandler.GroupBy.User).size());
    }
}
