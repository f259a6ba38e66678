// Stand-in for the Maps SDK (see README): queues the lifecycle steps until the delegate exists,
// which it can only where the Street View host is installed.
package unnamed;

import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public final class PanoramaLifecycleHelper {

    /** A lifecycle step that waits for the delegate; its stage is what trimPending compares. */
    public interface Action {
        int stage();

        void run();
    }

    /** Google Play services, which draws the real panorama. */
    private static final String HOST_PACKAGE = "com.google.android.gms";

    public ViewLifecycleDelegate delegate;
    public Bundle savedState;
    public final ArrayList<Action> pendingActions = new ArrayList<>();
    public final ArrayList<OnPanoramaReadyCallback> pendingCallbacks = new ArrayList<>();
    private final PanoramaView view;

    PanoramaLifecycleHelper(PanoramaView view) {
        this.view = view;
    }

    public static void showUnavailableMessage(PanoramaView panorama) {
        panorama.show("Street View is unavailable on this device.");
    }

    public void runOrDefer(Bundle bundle, Action action) {
        if (delegate != null) {
            action.run();
            return;
        }
        if (bundle != null) {
            if (savedState == null) {
                savedState = (Bundle) bundle.clone();
            } else {
                savedState.putAll(bundle);
            }
        }
        pendingActions.add(action);
        try {
            view.getContext().getPackageManager().getPackageInfo(HOST_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        PanoramaViewDelegate created = new PanoramaViewDelegate(view);
        delegate = created;
        for (Action pending : pendingActions) {
            pending.run();
        }
        pendingActions.clear();
        savedState = null;
        for (OnPanoramaReadyCallback callback : pendingCallbacks) {
            created.requestPanorama(callback);
        }
        pendingCallbacks.clear();
    }

    /** Drops queued steps from the end while their stage is the given one or later. */
    public void trimPending(int stage) {
        while (!pendingActions.isEmpty() && pendingActions.get(pendingActions.size() - 1).stage() >= stage) {
            pendingActions.remove(pendingActions.size() - 1);
        }
    }
}
