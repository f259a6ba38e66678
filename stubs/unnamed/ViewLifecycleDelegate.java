// Stand-in for the Maps SDK (see README): the lifecycle steps that the panorama view hands on.
package unnamed;

import android.os.Bundle;

public interface ViewLifecycleDelegate {
    void create(Bundle savedState);
    void start();
    void resume();
    void pause();
    void stop();
    void destroy();
    void onLowMemory();
    void saveState(Bundle outState);
}
