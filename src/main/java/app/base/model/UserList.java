package app.base.model;

import app.user.User;

import java.util.ArrayList;

/**
 * UserList.java
 *
 * The users recorded on one date, or on all dates.
 *
 */
public class UserList extends ArrayList<User> {
}
