// Stand-in for the Maps SDK (see README): the panorama that a ready callback gets.
package unnamed;

public final class Panorama {

    public final PanoramaDelegateProxy delegate;

    public Panorama(PanoramaDelegateProxy delegate) {
        this.delegate = delegate;
    }
}
