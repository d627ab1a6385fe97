package app.user;

/**
 * User.java
 *
 * A user of the app, as the account service adds them and the user records keep them.
 *
 */
public class User {

    private final String id;
    private final String name;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
