/*
 * Receives a text error message from account actions that cannot run.
 */
package app.account;

public interface ErrorCallback {
    public abstract void onError(String error);
}
