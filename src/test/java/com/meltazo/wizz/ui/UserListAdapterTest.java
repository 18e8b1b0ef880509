/*
 * Tests of the list's model, comparator and adapter with no server: a 15-character display name,
 * ordering at extreme counts, and refreshList replacing the rows.
 */
package com.meltazo.wizz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltazo.wizz.model.UserWizz;
import com.meltazo.wizz.utils.UserWizzComparer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserListAdapterTest {

    @Test
    public void aNameOfFifteenCharactersIsKeptWhole() {
        // A name of exactly 15 characters, including its two dots, is not shortened.
        assertEquals("Fifteen chars..", new UserWizz("Fifteen chars..", "a", 0).getDisplayName());
    }

    @Test
    public void extremeCountsOrderWithoutOverflow() {
        // MAX_VALUE minus MIN_VALUE overflows int, so a compare done by subtraction would invert
        // these counts. The higher count must still come first.
        UserWizz most = new UserWizz("Most", "a", Integer.MAX_VALUE);
        UserWizz least = new UserWizz("Least", "b", Integer.MIN_VALUE);
        UserWizzComparer comparer = new UserWizzComparer();

        assertTrue(comparer.compare(most, least) < 0);
        assertTrue(comparer.compare(least, most) > 0);
        // Equal counts compare as 0 whatever the names.
        assertEquals(0, comparer.compare(most, new UserWizz("Same", "c", Integer.MAX_VALUE)));
    }

    @Test
    public void refreshShowsARemovedUserGoneAndAnEmptyList() {
        UserWizz ann = new UserWizz("Ann", "a", 2);
        UserListAdapter adapter = new UserListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(ann, new UserWizz("Bob", "b", 1))));

        // refreshList replaces the rows rather than appending, so Bob is gone.
        adapter.refreshList(new ArrayList<>(Arrays.asList(ann)));
        assertEquals(1, adapter.getCount());
        assertEquals("Ann", adapter.getItem(0).getDisplayName());

        // An empty list leaves the adapter with no rows.
        adapter.refreshList(new ArrayList<UserWizz>());
        assertEquals(0, adapter.getCount());
    }
}
