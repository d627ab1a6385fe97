package app.core;

/**
 * SessionState.java
 *
 * What the running app holds for its parts: its storage.
 *
 */
public class SessionState {

    private final Storage storage;

    public SessionState(Storage storage) {
        this.storage = storage;
    }

    public Storage getStorage() {
        return storage;
    }
}
