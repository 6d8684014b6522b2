/*
 * Checks the splash activity: it first shows the packaged image, fades it out for the image
 * fetched from the server, and finishes after a fixed time; when the server's start image is
 * removed, the final view keeps the packaged image. Images are told apart by the colour of their
 * top-left pixel.
 */
package com.selrito.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.syvivel.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAnimationActivityTest extends ServerTest {
    private static final int LOCAL_COLOR = 0xff1565c0;   // drawable/start_animation_00000
    private static final int SERVER_COLOR = 0xff2e7d32;  // stubs/server/data/images/start_second.png

    /**
     * Requires the view to hold a BitmapDrawable; any other drawable throws.
     */
    private static int color(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void showsTheServersSecondImageThenFinishes() throws Exception {
        StartAnimationActivity activity = Robolectric.buildActivity(StartAnimationActivity.class).setup().get();
        ImageView first = activity.findViewById(R.id.first_imageView);
        ImageView last = activity.findViewById(R.id.final_imageView);
        runFor(50);
        assertEquals(LOCAL_COLOR, color(first));

        // the first image fades out, the server's fades in
        assertTrue(waitFor(() -> last.getVisibility() == View.VISIBLE && last.getAnimation() == null, 5000));
        assertEquals(View.GONE, first.getVisibility());
        assertTrue(waitFor(() -> color(last) == SERVER_COLOR, 2000));
        // Exactly one request reached the server during the whole splash.
        assertEquals("[startImageServlet.second_image]", server.requests().toString());

        // These two steps bound the moment of finishing: not yet after 5800 ms more, done within
        // 400 ms after that.
        runFor(5800);
        assertFalse(activity.isFinishing());
        runFor(400);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorLeavesTheFirstImage() throws Exception {
        // With this catalogue entry gone the server cannot answer the second image, so the final
        // view keeps the packaged picture.
        server.catalogue().remove("start_image");
        StartAnimationActivity activity = Robolectric.buildActivity(StartAnimationActivity.class).setup().get();
        ImageView last = activity.findViewById(R.id.final_imageView);

        assertTrue(waitFor(() -> last.getVisibility() == View.VISIBLE, 5000));
        runFor(500);
        assertEquals(LOCAL_COLOR, color(last));
    }
}
