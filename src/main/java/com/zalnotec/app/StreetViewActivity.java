/*
 * Shows a Street View panorama at the latitude and longitude passed as intent extras, with a
 * loading spinner, a back button, a short hint and a message box that can hand off to Google Maps.
 * onCreate builds the whole view tree in code, creates the panorama through its lifecycle helper
 * and asks for the panorama asynchronously. When it arrives, the ready callback registers a change
 * listener and then requests the position. The `answered` flag lets only the first outcome, the
 * listener's result or a 15 second timeout, change the screen. The remaining lifecycle methods
 * forward to the helper's delegate, or trim deferred work while no delegate exists.
 */
package com.zalnotec.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.LatLng;

import unnamed.CreateAction;
import unnamed.Errors;
import unnamed.OnPanoramaReadyCallback;
import unnamed.Panorama;
import unnamed.PanoramaChangeListenerStub;
import unnamed.PanoramaDelegateProxy;
import unnamed.PanoramaLifecycleHelper;
import unnamed.PanoramaSource;
import unnamed.PanoramaView;
import unnamed.PanoramaViewDelegate;
import unnamed.ParcelWriter;
import unnamed.StateAction;
import unnamed.ViewLifecycleDelegate;

public final class StreetViewActivity extends Activity {

    /**
     * Written into the position request right after the LatLng in the ready callback.
     */
    public static final int RADIUS = 150;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}
    }

    /**
     * Bound to the main looper; it runs the timeout and the hint-hiding task, and onDestroy clears
     * both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PanoramaView panoramaView;
    private ProgressBar spinner;
    private TextView hint;
    private LinearLayout messageBox;
    private TextView message;
    /**
     * Set by whichever of the change listener or the timeout runs first; once it is true, every
     * later outcome is ignored.
     */
    private boolean answered;

    /**
     * Converts density-independent pixels to pixels, truncating toward zero. For example, at a
     * density of 2.0, dp(14) gives 28 and dp(48) gives 96.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A missing extra yields 0.0, so a caller that sends no coordinates gets the point 0,0.
     */
    private double getLat() {
        return getIntent().getDoubleExtra("lat", 0.0);
    }

    private double getLng() {
        return getIntent().getDoubleExtra("lng", 0.0);
    }

    /**
     * Each call returns a new drawable, so views never share one shape instance.
     */
    private GradientDrawable rounded(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(14));
        return shape;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
        options.l = true;
        options.m = true;
        options.source = PanoramaSource.DEFAULT;
        options.k = true;
        options.n = true;
        PanoramaView panorama = new PanoramaView(this, options);
        panoramaView = panorama;
        // Let the panorama set itself up without StrictMode violations.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // The builder copies the current policy and only adds permitAll; the finally block
        // restores the original policy even if creation throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            PanoramaLifecycleHelper helper = panorama.lifecycleHelper;
            helper.runOrDefer(savedInstanceState, new CreateAction(helper, savedInstanceState));
            // If the helper still has no delegate after the create action, the panorama view shows
            // its unavailable message in place of the panorama.
            if (helper.delegate == null) {
                PanoramaLifecycleHelper.showUnavailableMessage(panorama);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        root.addView(panorama, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stays visible from the start until showMessage or showPanorama hides it.
        spinner = new ProgressBar(this);
        FrameLayout.LayoutParams spinParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        root.addView(spinner, spinParams);

        Button back = new Button(this);
        back.setText("\u2190");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        back.setTextColor(GREEN);
        back.setBackground(rounded(Color.WHITE));
        // The arrow glyph has no readable text, so screen readers use the localized "back" extra
        // instead.
        back.setContentDescription(text("back"));
        back.setOnClickListener(v -> finish());
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                dp(48), dp(48), Gravity.TOP | Gravity.START);
        backParams.setMargins(dp(12), dp(36), 0, 0);
        root.addView(back, backParams);

        hint = new TextView(this);
        hint.setText(text("hint"));
        hint.setTextColor(Color.WHITE);
        hint.setPadding(dp(12), dp(8), dp(12), dp(8));
        hint.setBackground(rounded(Color.argb(140, 0, 0, 0)));
        hint.setVisibility(View.GONE);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The 72 dp left margin keeps the hint clear of the back button: 12 dp margin plus 48 dp
        // width plus a 12 dp gap.
        hintParams.setMargins(dp(72), dp(36), dp(12), 0);
        root.addView(hint, hintParams);

        message = new TextView(this);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        Button closeButton = new Button(this);
        closeButton.setText(text("back"));
        closeButton.setTextColor(Color.WHITE);
        closeButton.setAllCaps(false);
        closeButton.setBackground(rounded(GREEN));
        closeButton.setOnClickListener(v -> finish());

        Button mapsButton = new Button(this);
        mapsButton.setText(text("openGoogleMaps"));
        mapsButton.setTextColor(GREEN);
        mapsButton.setAllCaps(false);
        mapsButton.setBackgroundColor(Color.TRANSPARENT);
        mapsButton.setOnClickListener(v -> openInGoogleMaps());

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(dp(20), dp(20), dp(20), dp(12));
        box.setBackground(rounded(Color.WHITE));
        box.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.topMargin = dp(16);
        box.addView(closeButton, closeParams);
        box.addView(mapsButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The box stays hidden until showMessage fills in the message and reveals it.
        box.setVisibility(View.GONE);
        messageBox = box;
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        boxParams.setMargins(dp(24), 0, dp(24), 0);
        root.addView(box, boxParams);

        setContentView(root);

        // Runs once the panorama is available. It sends two requests through the delegate proxy,
        // each packed into a fresh parcel from obtainData.
        OnPanoramaReadyCallback readyCallback = streetViewPanorama -> {
            PanoramaDelegateProxy proxy = streetViewPanorama.delegate;
            try {
                PanoramaChangeListenerStub listener = new PanoramaChangeListenerStub(streetViewPanorama,
                        location -> {
                            // The timeout may already have shown the error; this check keeps the
                            // error from being replaced by the panorama.
                            if (answered) return;
                            answered = true;
                            // A null location counts as a failure and shows the error box, the
                            // same as the timeout.
                            if (location == null) {
                                showMessage(text("error"));
                            } else {
                                showPanorama();
                            }
                        });
                // The listener is sent first so that it is already registered when the position
                // request goes out.
                Parcel data = proxy.obtainData();
                ParcelWriter.writeBinder(data, listener);
                proxy.transact(data, 15);
            } catch (RemoteException e) {
                // The return skips the position request when registering the listener failed.
                Errors.rethrowRemote(e);
                return;
            }
            // Uses the same intent extras as openInGoogleMaps, so both show the same place.
            LatLng position = new LatLng(getLat(), getLng());
            try {
                Parcel data = proxy.obtainData();
                ParcelWriter.writeParcelable(data, position);
                data.writeInt(RADIUS);
                ParcelWriter.writeParcelable(data, PanoramaSource.OUTDOOR);
                proxy.transact(data, 22);
            } catch (RemoteException e) {
                Errors.rethrowRemote(e);
            }
        };
        // When the delegate already exists, the callback is handed over at once. Otherwise it
        // waits in pendingCallbacks until the delegate is created.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
            ViewLifecycleDelegate delegate = helper.delegate;
            if (delegate != null) {
                ((PanoramaViewDelegate) delegate).requestPanorama(readyCallback);
            } else {
                helper.pendingCallbacks.add(readyCallback);
            }
            // If neither outcome has arrived 15000 ms after the request, the error is shown and
            // `answered` blocks any late listener result.
            handler.postDelayed(() -> {
                if (!answered) {
                    answered = true;
                    showMessage(text("error"));
                }
            }, 15000);
            return;
        }
        // Reached only when onCreate runs off the main thread.
        Errors.illegalState("getStreetViewPanoramaAsync() must be called on the main thread");
    }

    /**
     * All visible strings come from intent extras. A missing key gives an empty string, so labels
     * show blank rather than failing.
     */
    private String text(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void showMessage(String text) {
        spinner.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the panorama's layout space, so the centered box lies
        // over an unchanged layout.
        panoramaView.setVisibility(View.INVISIBLE);
        message.setText(text);
        messageBox.setVisibility(View.VISIBLE);
    }

    /**
     * The panorama view was never hidden on this path, so only the spinner goes away. The hint
     * appears for 6000 ms.
     */
    private void showPanorama() {
        spinner.setVisibility(View.GONE);
        hint.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> hint.setVisibility(View.GONE), 6000);
    }

    private void openInGoogleMaps() {
        // Locale.US forces a dot as the decimal separator. For example, 48.8584 and 2.2945 become
        // "48.858400,2.294500".
        String coords = String.format(java.util.Locale.US, "%.6f,%.6f", getLat(), getLng());
        Uri[] targets = {
                Uri.parse("google.streetview:cbll=" + coords),
                Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint="
                        + coords),
        };
        // The street view scheme is tried first, then the web URL. The first startActivity that
        // does not throw ends the loop, and if both throw, nothing happens.
        for (Uri target : targets) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, target));
                return;
            } catch (Exception ignored) {
                // Try the next URI.
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
        // No saved state is passed here; the helper either runs the action now or queues it until
        // the delegate exists.
        helper.runOrDefer(null, new StateAction(helper, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
        helper.runOrDefer(null, new StateAction(helper, 1));
    }

    @Override
    public void onPause() {
        PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
        ViewLifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            // The panorama is paused before super.onPause, the reverse of the start order.
            delegate.pause();
        } else {
            // Without a delegate, deferred actions are trimmed instead, so queued work does not
            // run once the activity has paused.
            helper.trimPending(5);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
        ViewLifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            delegate.stop();
        } else {
            helper.trimPending(4);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes the pending timeout and hint-hiding tasks so neither touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
        ViewLifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            delegate.destroy();
        } else {
            helper.trimPending(1);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory is forwarded only to a live delegate; with none, there is nothing to release.
        ViewLifecycleDelegate delegate = panoramaView.lifecycleHelper.delegate;
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PanoramaLifecycleHelper helper = panoramaView.lifecycleHelper;
        ViewLifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            // The delegate writes its own state, so the helper's stored bundle is not copied as
            // well.
            delegate.saveState(outState);
            return;
        }
        // Without a delegate, any state kept from creation is copied forward so it survives
        // another recreation.
        Bundle saved = helper.savedState;
        if (saved != null) {
            outState.putAll(saved);
        }
    }

    // Accent colour used for the buttons.
    private static final int GREEN = Color.rgb(0, 107, 60);
}
