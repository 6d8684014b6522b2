/*
 * Loads bitmaps from app resources, from the app's files directory and from remote URLs. Resource
 * decoding measures the image first and then decodes it at a reduced sample size. A remote image
 * gets a file name from remoteUrlToLocalFileName, is downloaded once to a temporary file, moved
 * into place and then decoded from disk. onLoadImage instead decodes straight from the network on
 * a background pool and returns the result to the main thread, keeping no file. All methods are
 * static and share no state beyond the files they read and write.
 */
package com.selrito.androidtv.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Bitmap decoding and loading for the old family. Downloaded images are cached by the callers in
 * filesDir/byxyimagecache, which decodeBitmapFromLocal reads.
 */
public class ImageUtility {
    private static final String TAG = "ATV_ImageUtility";
    private static final String IMAGE_CACHE = "byxyimagecache";

    /** Called on the main thread with the bitmap, or null when it could not be loaded. */
    public interface OnLoadImageListener {
        void OnLoadImage(Bitmap bitmap, String bitmapPath);
    }

    /**
     * Decodes a resource at the largest power-of-two reduction that still covers the requested
     * size; a zero size decodes it whole.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and returns no pixels, so the size is
        // known without allocating the whole image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample size while the next halving still covers both requested sides;
            // e.g. a 1920x1080 image asked for at 400x300 stops at 2 (960x540), since 4 would give
            // 270 rows, fewer than 300.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        // Must be reset, or the second decode would again return only the bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The cache file name of a remote image: the prefix and the last segment of the URL's path. */
    public static String remoteUrlToLocalFileName(String url, String prefix) {
        if (url == null) {
            return null;
        }
        // Drops any query or fragment, then keeps what follows the last slash; e.g. a URL ending
        // "/img/b.png?v=2" with prefix "p_" gives "p_b.png", and one ending in "/" gives the
        // prefix alone.
        String path = url.replaceFirst("[?#].*$", "");
        return prefix + path.substring(path.lastIndexOf('/') + 1);
    }

    /** The cached image of that name, or null when it is not cached. */
    public static Bitmap decodeBitmapFromLocal(Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(new File(context.getFilesDir(), IMAGE_CACHE), fileName);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * The image at the URL, from the cache file filesDir/<prefix><name> or downloaded and cached
     * there; null when it can't be had. Runs on the calling (background) thread.
     */
    public static Bitmap getBitmapFromRemote(Context context, String url, String prefix) {
        String fileName = remoteUrlToLocalFileName(url, prefix);
        if (fileName == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            // written beside it first, so that a reader never sees half a file
            File part = new File(file.getPath() + "." + Thread.currentThread().getId());
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The atomic move makes the finished file appear at once under its cache name; a
                // failed move is an IOException too, so the temporary file is removed there as
                // well.
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Log.w(TAG, e.toString() + ", url = " + url);
                part.delete();
                return null;
            }
        }
        // A cached or just-written file that is not a decodable image gives null from decodeFile.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Downloads the image in the background and hands it to the listener on the main thread. */
    public static void onLoadImage(final URL url, final OnLoadImageListener listener) {
        // Runs on AsyncTask's shared thread pool, so the caller returns at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w(TAG, e.toString() + ", url = " + url);
                }
                final Bitmap result = bitmap;
                // The listener is always called exactly once on the main thread, with a null
                // bitmap when the stream failed or could not be decoded, and with the URL's text
                // as the path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnLoadImage(result, url.toString());
                    }
                });
            }
        });
    }
}
