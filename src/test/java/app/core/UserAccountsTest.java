/*
 * Exercises the account manager and the per-date user record store against the Robolectric
 * application. One test signs in, adds a user and reads it back for today's date. Another writes
 * records for two dates and checks that each date's file holds its own users and that loading all
 * records combines them. The last swaps in a null service and checks the error text passed to each
 * callback.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.account.AccountManager;
import app.account.AccountService;
import app.base.model.UserList;
import app.base.model.UserListSerializer;
import app.ui.util.FileBase;
import app.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAccountsTest {

    private final ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();

    /**
     * Each call builds a separate store over the app's library, so the reads in the asserts go
     * through a store that did not do the writing.
     */
    private UserRecordStore newStore() {
        return new UserRecordStore(app, app.getLibrary());
    }

    /**
     * Formats each user as "id name" in iteration order, so the asserts check both the content and
     * the order.
     */
    private static List<String> names(UserList users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getId() + " " + user.getName());
        }
        return names;
    }

    @Test
    public void theAppSignsInAndRecordsTheUsersAdded() {
        AccountManager accounts = app.getAccountManager();
        assertFalse(accounts.isSignedIn());
        assertNull(accounts.getUserId());

        // The lambda fails the test if sign-in reports an error.
        accounts.signIn(error -> fail(error));
        assertTrue(accounts.isSignedIn());
        assertNotNull(accounts.getUserId());
        accounts.addUser(new User(accounts.getUserId(), "Anna"), error -> fail(error));

        assertEquals(List.of(accounts.getUserId() + " Anna"), names(newStore().loadRecordsForDate(new Date())));
    }

    @Test
    public void usersAreRecordedPerDateInTheDataFolderAndReadBackTogether() {
        UserRecordStore store = newStore();
        // Calendar months are zero-based, so these are two days in a row of the fifth month.
        Date first = new GregorianCalendar(2024, 4, 1).getTime();
        Date second = new GregorianCalendar(2024, 4, 2).getTime();
        // Before any write, one date with no records gives null, while loading every record gives
        // an empty collection.
        assertNull(store.loadRecordsForDate(first));
        assertTrue(store.loadAllRecords().isEmpty());

        // The first name holds an ampersand and double quotes, which must survive the round trip.
        // In the combined list the earlier date's users come first, even though the later date was
        // written first.
        store.addRecord(new User("1", "Anna & \"Ben\""), second);
        store.addRecord(new User("2", "Chloé"), first);
        store.addRecord(new User("3", "Dan"), first);

        assertEquals(List.of("2 Chloé", "3 Dan"), names(store.loadRecordsForDate(first)));
        assertEquals(List.of("2 Chloé", "3 Dan", "1 Anna & \"Ben\""), names(newStore().loadAllRecords()));
        // Records are kept in a users folder under the data directory, one file per date, named by
        // the serializer.
        assertTrue(FileBase.exists(app.getAppLibrary().resolveDir("data") + "/users/" + UserListSerializer.getFileName(first)));
    }

    @Test
    public void withNoServiceTheManagerReportsItsOwnErrors() {
        // Returning null from getService sends the manager down its no-database path.
        AccountManager accounts = new AccountManager() {
            @Override
            public AccountService getService() {
                return null;
            }
        };
        List<String> errors = new ArrayList<>();
        accounts.signIn(errors::add);
        accounts.addUser(new User("1", "Anna"), errors::add);

        // Each failed call reports once through its own callback, and a failed sign-in leaves no
        // user id.
        assertEquals(List.of("Unable to sign in: database is not enabled.", "Unable to add user: database is not enabled."), errors);
        assertFalse(accounts.isSignedIn());
        assertNull(accounts.getUserId());
    }
}
