// Stand-in for the Maps SDK (see README): panorama settings; the placeholder draws none of them.
package com.google.android.gms.maps;

import unnamed.PanoramaSource;

public final class StreetViewPanoramaOptions {
    public Boolean k;
    public Boolean l;
    public Boolean m;
    public Boolean n;
    public PanoramaSource source;
}
