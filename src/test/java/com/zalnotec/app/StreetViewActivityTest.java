/*
 * Robolectric tests drive StreetViewActivity through ActivityController and find its views by
 * child index under the first child of the content view. Helpers build the launching intent with
 * its place and texts, and install the package that PanoramaLifecycleHelper looks up before it
 * creates a delegate. They also move the main looper's clock forward to reach timed changes.
 * Without that package the lifecycle steps stay queued in the helper, and several tests inspect
 * that queue or call its waiting callback by hand. With the package installed, the checks are on
 * PanoramaViewDelegate's placeholder text, its calls and its saved position.
 */
package com.zalnotec.app;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Panorama;
import unnamed.PanoramaDelegateProxy;
import unnamed.PanoramaLifecycleHelper;
import unnamed.PanoramaView;
import unnamed.ViewLifecycleDelegate;

@RunWith(RobolectricTestRunner.class)
public class StreetViewActivityTest {

    // The root's children, in the order that onCreate adds them.
    private static final int PANORAMA = 0;
    private static final int SPINNER = 1;
    private static final int BACK = 2;
    private static final int HINT = 3;
    /**
     * BOX is the error box: the paths below use its child 0 as the message, 1 as the close button
     * and 2 as the Google Maps button.
     */
    private static final int BOX = 4;

    /** Puts the Street View host, Google Play services, on the device. */
    static void installPlayServices() {
        // PanoramaLifecycleHelper.runOrDefer asks the package manager for this name; once it
        // resolves, the next lifecycle step creates the delegate and runs every queued step.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The activity as another screen of the app starts it. */
    static ActivityController<StreetViewActivity> launch(double lat, double lng) {
        // The extras carry the screen's texts, so the assertions below expect exactly these
        // strings, such as the hint and the error message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetViewActivity.class)
                .putExtra("lat", lat).putExtra("lng", lng)
                .putExtra("back", "Back").putExtra("hint", "Drag to look around")
                .putExtra("error", "No Street View here").putExtra("openGoogleMaps", "Open in Google Maps");
        // The controller has run no lifecycle step yet; callers use setup() for the full start or
        // single steps to stop partway.
        return Robolectric.buildActivity(StreetViewActivity.class, intent);
    }

    static void idle(int seconds) {
        // Moves the paused main looper's clock forward and runs what was posted to fall due in
        // that span, so idle(6) then idle(9) reaches 15 s after the start.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static View view(Activity activity, int... path) {
        // Each index picks a child of the previous view, starting at the activity's root; for
        // example (BOX, 1) is the second child of the root's fifth child. A step into a view that
        // is not a ViewGroup throws ClassCastException.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return view;
    }

    private static int visibility(Activity activity, int... path) {
        return view(activity, path).getVisibility();
    }

    private static String text(Activity activity, int... path) {
        return ((TextView) view(activity, path)).getText().toString();
    }

    private static PanoramaLifecycleHelper helper(Activity activity) {
        // The stub view exposes its helper, so tests can read the queues and swap the delegate.
        return ((PanoramaView) view(activity, PANORAMA)).lifecycleHelper;
    }

    @Test
    public void showsStreetViewAtTheIntentsPlace() {
        installPlayServices();
        // setup() runs create, start, postCreate, resume and visible, so with the host installed
        // the queued steps run at once.
        StreetViewActivity activity = launch(14.5995, 120.9842).setup().get();
        assertEquals(GONE, visibility(activity, SPINNER));
        assertEquals("Drag to look around", text(activity, HINT));
        assertEquals(VISIBLE, visibility(activity, HINT));
        // PanoramaViewDelegate writes this for a code-22 request, using Locale.US and six
        // decimals, so the text shows the activity asked for this place within 150 m, outdoor
        // panoramas only.
        assertEquals("14.599500, 120.984200\n150 m, OUTDOOR", text(activity, PANORAMA, 0));
        // The hint is expected gone by 6 s, and the error box still gone at 15 s.
        idle(6);
        assertEquals(GONE, visibility(activity, HINT));
        idle(9);
        assertEquals(GONE, visibility(activity, BOX));
    }

    @Test
    public void withoutTheHostTheErrorBoxFollowsTheUnavailableText() {
        // No host is installed, so the helper keeps every step queued and the view shows the
        // unavailable message.
        StreetViewActivity activity = launch(48.8584, 2.2945).setup().get();
        assertEquals("Street View is unavailable on this device.", text(activity, PANORAMA, 0));
        // Only after 15 s does the test expect the panorama hidden and the error box shown with
        // the intent's error text.
        idle(15);
        assertEquals(INVISIBLE, visibility(activity, PANORAMA));
        assertEquals(GONE, visibility(activity, SPINNER));
        assertEquals(VISIBLE, visibility(activity, BOX));
        assertEquals("No Street View here", text(activity, BOX, 0));
    }

    @Test
    public void aChangeWithNoPanoramaShowsTheErrorBoxAtOnce() {
        // Without the host the ready callback waits in pendingCallbacks; calling it by hand with a
        // fake Binder lets the test choose what the panorama reports.
        StreetViewActivity activity = launch(1, 2).setup().get();
        Parcel none = Parcel.obtain();
        none.writeInt(0);
        helper(activity).pendingCallbacks.get(0).onPanoramaReady(new Panorama(new PanoramaDelegateProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // On code 15 the change listener arrives as a strong binder; the fake sends it a
                // Parcel whose first int is 0, which PanoramaChangeListenerStub turns into a null
                // position. Every other code just returns true.
                return code != 15 || data.readStrongBinder().transact(Binder.FIRST_CALL_TRANSACTION, none, null, 0);
            }
        })));
        // There is no idle call here, so the null change alone must show the box.
        assertEquals(VISIBLE, visibility(activity, BOX));
    }

    @Test
    public void openInGoogleMapsTriesStreetViewThenTheWebThenNothing() {
        // Under a German default locale, a locale-aware format would write 14,599500; the expected
        // URIs with dots check that the activity's formatting ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        StreetViewActivity activity = launch(14.5995, 120.9842).setup().get();
        View maps = view(activity, BOX, 2);
        maps.performClick();
        // Robolectric is not checking resolvability yet, so the first choice, the
        // google.streetview URI, is recorded as started.
        assertEquals(Uri.parse("google.streetview:cbll=14.599500,120.984200"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With checking on, startActivity throws ActivityNotFoundException for intents nothing
        // resolves; the expected null means neither URI got started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        maps.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri web = Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=14.599500,120.984200");
        // A resolver is registered for the web URI only, so the third click falls through to it.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        maps.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backArrowAndCloseFinishTheScreen() {
        // BACK is the top arrow and (BOX, 1) the error box's close button; each is clicked on a
        // fresh activity.
        for (int[] button : new int[][] {{BACK}, {BOX, 1}}) {
            StreetViewActivity activity = launch(1, 2).setup().get();
            view(activity, button).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void lifecycleReachesThePanoramaOrTrimsTheQueue() {
        // Without the host, setup queues create, start and resume at stages 1, 4 and 5. Each later
        // step is expected to trim one from the end: pause drops resume, stop drops start, and
        // destroy drops create.
        ActivityController<StreetViewActivity> bare = launch(1, 2).setup();
        PanoramaLifecycleHelper queue = helper(bare.get());
        assertEquals(3, queue.pendingActions.size());
        bare.pause();
        assertEquals(2, queue.pendingActions.size());
        bare.stop();
        assertEquals(1, queue.pendingActions.size());
        bare.destroy();
        assertEquals(0, queue.pendingActions.size());
        // After destroy, the 15 s that would show the error box must pass with the box still gone.
        idle(15);
        assertEquals(GONE, visibility(bare.get(), BOX));

        installPlayServices();
        // Stopping short of resume checks that the spinner is up after start and hidden once
        // resume runs.
        ActivityController<StreetViewActivity> controller = launch(1, 2).create().start();
        StreetViewActivity activity = controller.get();
        assertEquals(VISIBLE, visibility(activity, SPINNER));
        controller.resume();
        assertEquals(GONE, visibility(activity, SPINNER));
        PanoramaLifecycleHelper helper = helper(activity);
        ViewLifecycleDelegate delegate = helper.delegate;
        StringBuilder steps = new StringBuilder();
        // The dynamic proxy records each delegate call's name and then forwards the call, so the
        // string shows which lifecycle steps reach the panorama and in what order.
        helper.delegate = (ViewLifecycleDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ViewLifecycleDelegate.class}, (proxy, method, args) -> {
                    steps.append(method.getName()).append(' ');
                    return method.invoke(delegate, args);
                });
        activity.onLowMemory();
        controller.pause().stop().destroy();
        assertEquals("onLowMemory pause stop destroy ", steps.toString());
        // PanoramaViewDelegate.destroy removes all of the view's children, so the placeholder text
        // is gone.
        assertEquals(0, ((ViewGroup) view(activity, PANORAMA)).getChildCount());
    }

    @Test
    public void savedStateReachesTheNextCreate() {
        // No host here, so the given bundle only reaches the helper's queue; the test still
        // expects its key back in the next saved state.
        Bundle given = new Bundle();
        given.putString("kept", "yes");
        Bundle out = new Bundle();
        launch(1, 2).create(given).saveInstanceState(out);
        assertEquals("yes", out.getString("kept"));

        installPlayServices();
        // With the host, the delegate keeps the position from the last code-22 request, and
        // saveState writes it under this key.
        launch(14.5995, 120.9842).setup().saveInstanceState(out);
        LatLng saved = out.getParcelable("unnamed.position");
        // A delta of 0 demands exactly the doubles passed to launch.
        assertEquals(14.5995, saved.latitude, 0);
        assertEquals(120.9842, saved.longitude, 0);
    }
}
