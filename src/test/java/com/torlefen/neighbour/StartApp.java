/*
 * Loops over the screens one by one: each gets three seconds, its visible texts are printed, and
 * the next intent Robolectric recorded starts the next activity. The loop ends when a screen
 * starts none.
 */
package com.torlefen.neighbour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start, not a test: the host's part of launching LoginActivity with the stub's
 * registered device, following each activity the app starts and printing the texts each screen
 * shows. Run alone with `mvn -Pstart test`.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        setDevice(DEVICE);
        Activity activity = start(LoginActivity.class, null);
        while (activity != null) {
            Activity shown = activity;
            long end = System.currentTimeMillis() + 3000;
            // A fixed three seconds lets loads that finish later fill the screen before its texts
            // are printed.
            waitFor(() -> System.currentTimeMillis() > end);
            System.out.println("== " + shown.getClass().getSimpleName());
            print(shown.getWindow().getDecorView());
            Intent next = shadowOf(shown).getNextStartedActivity();
            // The recorded intent is passed on to start, so the extras the app put in it reach the
            // next screen.
            activity = next == null ? null : start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }

    static void print(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        // Adapter views are printed by binding every item through the adapter, so rows not laid
        // out are printed too.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++)
                print(adapter.getView(i, null, (ViewGroup) view));
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
