/*
 * Prints, as a JUnit run, the visible texts of StreetViewActivity at creation, after the rest of
 * its start, and 6 s and 15 s later. It reuses StreetViewActivityTest's intent, install and looper
 * helpers. System properties choose the place and whether the host package is installed.
 */
package com.zalnotec.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The README's start: shows what a person would see, as the app starts the screen. */
@RunWith(RobolectricTestRunner.class)
public class StreetViewLauncher {

    @Test
    public void start() {
        // Only the exact value false leaves the host out; an unset or any other value installs it.
        if (!"false".equals(System.getProperty("playServices"))) {
            StreetViewActivityTest.installPlayServices();
        }
        // Unset coordinates default to 0; a non-numeric value throws NumberFormatException.
        ActivityController<StreetViewActivity> controller = StreetViewActivityTest.launch(
                Double.parseDouble(System.getProperty("lat", "0")),
                Double.parseDouble(System.getProperty("lng", "0")));
        StreetViewActivity activity = controller.create().get();
        print("Created", activity);
        // After create, these steps make up what setup() runs, split so the screen can be printed
        // in between.
        controller.start().postCreate(null).resume().visible();
        print("After start", activity);
        StreetViewActivityTest.idle(6);
        print("6 s later", activity);
        StreetViewActivityTest.idle(9);
        print("15 s later", activity);
    }

    private static void print(String when, StreetViewActivity activity) {
        System.out.println(when + ":");
        print(StreetViewActivityTest.view(activity));
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked first, so subclasses such as buttons print their text; line breaks
        // become spaces to keep each text on one line.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ProgressBar) {
            System.out.println("  (spinner)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
