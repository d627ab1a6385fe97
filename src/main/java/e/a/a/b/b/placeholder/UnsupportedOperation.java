/*
 * fail() always throws a NullPointerException, since Java throws that when asked to throw a null
 * reference.
 */
package e.a.a.b.b.placeholder;

public class UnsupportedOperation {

    public void fail() {
        throw null;
    }
}
