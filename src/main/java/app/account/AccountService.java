package app.account;

import app.user.User;

/**
 * AccountService.java
 * 
 * Allows access to user account database
 *
 */
public interface AccountService {
    /**
     * The callback may be null, as AccountManager forwards it unchecked.
     */
    public void signIn(ErrorCallback onError);
    public String getUserId();
    public void addUser(User user, ErrorCallback onError);
    public boolean isSignedIn();
}

/* EOF */
