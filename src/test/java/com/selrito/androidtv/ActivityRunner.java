/*
 * Runs one activity under Robolectric against the stub server from ServerTest and reports what it
 * shows. The class comes from the activity system property, and after setup runFor advances the
 * given millis. If that activity finishes after starting another, the started intent is built into
 * the activity to inspect, and the time passes again. Then it lists further started activities,
 * prints the visible view tree with positions, sizes, focus and text, draws the decor view into a
 * PNG and prints the server's requests.
 */
package com.selrito.androidtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command, not a test: starts -Dactivity=<class> with the stub server running, lets
 * -Dmillis (default 3000) of its time pass, then prints the view tree and saves the screen as the
 * PNG -Dpng (default target/screen.png).
 * mvn -q test -Dtest=ActivityRunner -Dactivity=com.selrito.androidtv.StartAnimationActivity -Dpng=screen.png
 * Activities it starts are listed; they are not shown.
 */
public class ActivityRunner extends ServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Without -Dactivity, or with a class name that cannot be found, this throws and the run
        // fails.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(System.getProperty("activity"));
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before any time passes.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        runFor(Long.getLong("millis", 3000));
        // a screen that finished into another (the launcher into MainActivity): show that one
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Both conditions must hold: a screen that finished without starting anything, or one that
        // started something but stayed open, is inspected itself.
        if (activity.isFinishing() && next != null) {
            System.out.println(type.getName() + " (finished) started " + next.getComponent().getClassName() + " " + next.getExtras());
            // The started intent is passed on, so the next activity sees the same extras.
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            type = activity.getClass();
            // The second activity gets its own full wait of the same millis.
            runFor(Long.getLong("millis", 3000));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println(type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        // Unlike peek above, getNextStartedActivity removes each intent as it returns it, so the
        // loop ends when none remain.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started on top: " + started);
        }
        print(root, "");
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("server requests: " + server.requests());
    }

    private static void print(View view, String indent) {
        // A gone view is skipped together with its whole subtree; invisible views still print,
        // marked as invisible.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry name fall back to the raw number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Example line: TextView #title [40,120 300x48] focused "Home".
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" invisible");
        }
        if (view.isFocused()) {
            line.append(" focused");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" image ").append(((ImageView) view).getDrawable().getClass().getSimpleName());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
