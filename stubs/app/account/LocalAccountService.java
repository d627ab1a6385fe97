// Stand-in for the sign-in service (the online user-account database) behind AccountService: signs in locally and keeps the users added in the app's user records.
package app.account;

import app.core.UserRecordStore;
import app.user.User;

import java.util.Date;
import java.util.UUID;

/**
 * LocalAccountService.java
 *
 * Signs the device's user in with an id made on the device, and records each user added
 * under the day it was added.
 *
 */
public class LocalAccountService implements AccountService {

    private final UserRecordStore records;

    public LocalAccountService(UserRecordStore records) {
        this.records = records;
    }

    public void signIn(ErrorCallback onError) {
        if (!records.hasCurrentUser())
            records.setCurrentUser(UUID.randomUUID().toString());
    }

    public String getUserId() {
        return (records.hasCurrentUser() ? records.getCurrentUser() : null);
    }

    public void addUser(User user, ErrorCallback onError) {
        records.addRecord(user, new Date());
    }

    public boolean isSignedIn() {
        return records.hasCurrentUser();
    }
}

/* EOF */
