// Stand-in for the Maps SDK (see README).
package unnamed;

public interface OnPanoramaReadyCallback {
    void onPanoramaReady(Panorama panorama);
}
