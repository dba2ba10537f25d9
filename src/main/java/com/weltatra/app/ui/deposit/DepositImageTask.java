/*
 * Decodes the image behind a content Uri on a background thread and shrinks it so its longer side
 * is at most MAX_SIZE pixels. It then writes the result as JPEG into this task's stream.
 * onPostExecute hands the bitmap and that stream to the callback on the main thread.
 */
package com.weltatra.app.ui.deposit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.weltatra.app.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a picked or captured image off the main thread, scales it down for upload and compresses
 * it as JPEG; the callback gets the bitmap and the JPEG bytes on the main thread.
 */
public class DepositImageTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private final Activity activity;
    private final Uri uri;
    private final IDepositImageCallback callback;
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public DepositImageTask(Activity activity, Uri uri, IDepositImageCallback callback) {
        this.activity = activity;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // Example: a 4000x3000 image gives scale 1280/4000 = 0.32 and becomes 1280x960. An
            // 800x600 image gives min(1, 1.6) = 1 and is kept unchanged. If the stream cannot be
            // decoded, the bitmap is null, this line throws, and the catch returns null.
            float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            return bitmap;
        } catch (Exception e) {
            Logger.error("DepositImageTask", e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The callback also runs on failure, with a null bitmap, so it must check the bitmap
        // before using the stream.
        callback.onImageProcessed(bitmap, stream);
    }

    public interface IDepositImageCallback {
        void onImageProcessed(Bitmap bitmap, @NonNull ByteArrayOutputStream stream);
    }
}
