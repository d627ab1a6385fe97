/*
 * Delegates sign-in, user id lookup and user creation to the service returned by the subclass's
 * getService, and checks that result for null on every call. When there is no service, getUserId
 * returns null and isSignedIn returns false. Actions then pass a fixed message to the error
 * callback, if one is given.
 */
package app.account;

import app.user.User;

/**
* AccountManager.java
* 
* Forwards account calls to an AccountService, if one is enabled.
*
 */
public abstract class AccountManager {

    private boolean hasService() {
        return (this.getService() != null);
    }

    public void addUser(User user, ErrorCallback onError) {
        if (this.hasService())
            this.getService().addUser(user, onError);
        else if (onError != null)
            onError.onError("Unable to add user: database is not enabled.");
    }

    public String getUserId() {
        return (this.hasService() ? this.getService().getUserId() : null);
    }

    public abstract AccountService getService();

    public boolean isSignedIn() {
        return (this.hasService() && this.getService().isSignedIn());
    }

    public void signIn(ErrorCallback onError) {

        if (this.hasService())
            this.getService().signIn(onError);
        else if (onError != null)
            onError.onError("Unable to sign in: database is not enabled.");
    }
}

/* EOF */
