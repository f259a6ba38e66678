// Stand-in for the Maps SDK (see README): error helpers.
package unnamed;

import android.os.RemoteException;

public final class Errors {

    private Errors() {}

    public static void rethrowRemote(RemoteException e) {
        throw new RuntimeException(e);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
