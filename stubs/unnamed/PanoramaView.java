// Stand-in for the Maps SDK (see README): shows one text in place of the panorama.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanoramaOptions;

public final class PanoramaView extends FrameLayout {

    public final PanoramaLifecycleHelper lifecycleHelper = new PanoramaLifecycleHelper(this);

    /** The placeholder draws none of the options. */
    public PanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
    }

    TextView show(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }
}
