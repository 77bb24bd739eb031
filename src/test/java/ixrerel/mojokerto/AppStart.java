/*
 * Launches the app against a live backend and prints the visible text of the first screen a user
 * would reach. It follows one hand-off when the launcher activity finishes itself and starts
 * another.
 */
package ixrerel.mojokerto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app (README: mvn -B test -Dtest=AppStart) with the backend from stubs/ running, and
 * prints what the screen then shows. Its name keeps it out of the test run.
 */
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Opens the started screen only when the launched one is closing, as when the launcher
        // hands off to another screen.
        if (screen.isFinishing() && next != null) {
            screen = open(next);
        }
        System.out.println("\n=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView());
        System.out.println();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons are TextViews too. An empty field prints its hint in brackets, and hidden
            // views and their children are skipped.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
