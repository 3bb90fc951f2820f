/*
 * Shares images and text through Android send intents. An image is first written to an images
 * folder under the Facebook SDK cache directory, as a GIF or a PNG depending on the media type. It
 * is then exposed through a FileProvider content URI, and the send intent grants read access to
 * it. Text shares go through a chooser, and on API 22 and up a tracked variant reports the chosen
 * target to EventTrackReceiver.
 */
package com.norreza.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableEncoder;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.facebook.FacebookSdk;
import com.norreza.R;
import com.norreza.data.types.MediaType;
import com.norreza.receiver.EventTrackReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

    /**
     * Set by setImageFileName inside saveImageToCache and then read by the save helpers, so these
     * steps must run in that order and two saves must not overlap.
     */
    private static String imageFileName;

    private static Intent buildShareIntent(Drawable image, Context context, MediaType mediaType, String message) {
        // A null URI, from a null image or a failed save, makes this return null, and the share
        // methods then do nothing.
        Uri uri = saveImageToCache(image, context, mediaType);
        if (uri != null) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the FileProvider through the content resolver, so it
            // follows the file extension chosen when saving.
            intent.setDataAndType(uri, context.getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            if (message != null) {
                intent.putExtra(Intent.EXTRA_TEXT, message);
            }

            return intent;
        }

        return null;
    }

    public static void share(Drawable image, Context context, MediaType mediaType, String message, String packageName) {
        Intent intent;
        intent = buildShareIntent(image, context, mediaType, message);

        if (intent != null) {
            // A null package shows the chooser, while a package name sends the intent straight to
            // that app.
            if (packageName == null) {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
            } else {
                intent.setPackage(packageName);
                context.startActivity(intent);
            }
        }
    }

    public static void share(Drawable image, Context context, MediaType mediaType, String message) {
        share(image, context, mediaType, message, null);
    }

    private static Uri saveImageToCache(final Drawable image, final Context context, final MediaType mediaType) {
        FileOutputStream out = null;
        try {
            final File imagesFolder = new File(FacebookSdk.getCacheDir(), "images");
            Uri uri = null;
            imagesFolder.mkdirs();

            if (MediaType.GIF == mediaType) {
                setImageFileName(".gif");
                // The GIF path returns here without opening the stream, so the finally block has
                // nothing to close.
                return saveGifToUri(imagesFolder, image, context);
            } else {
                setImageFileName(".png");

                // imageFileName starts with a slash, so appending it to the folder path names the
                // same file that savePngToUri later wraps with new File(imagesFolder,
                // imageFileName).
                out = new FileOutputStream(imagesFolder + imageFileName);
                uri = savePngToUri(out, imagesFolder, image, context);
            }

            return uri;
        } catch (final IOException e) {
            Crashlytics.logException(new Exception("Could not fetch image uri", e));
        } finally {
            // Runs after the URI is built or after a failure, and an error while closing is only
            // logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Crashlytics.logException(new Exception("Could not close output stream", e));
            }
        }

        return null;
    }

    private static Intent buildTextIntent(String description, String message) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, description);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        return intent;
    }

    public static void shareWithTracking(Context context, String description, String message, String source, String productId) {
        if (Build.VERSION.SDK_INT >= 22) {
            final Intent intent = new Intent(context, EventTrackReceiver.class);
            intent.putExtra("Origin", source);
            intent.putExtra("PRODUCT_ID", productId);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent,
            // replacing its Origin and PRODUCT_ID extras with this call's values.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent shareIntent = buildTextIntent(description, message);
            // The IntentSender form of createChooser needs API 22. The system sends the broadcast
            // once the user picks a target.
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via), pi.getIntentSender()));
        } else {
            shareText(context, description, message);
        }
    }

    public static void shareText(Context context, String emailSubject, String message) {
        context.startActivity(Intent.createChooser(buildTextIntent(emailSubject, message), context.getString(R.string.share_via)));
    }

    private static void setImageFileName(String extension) {
        // Uses the current time in milliseconds, so saves within the same millisecond share a
        // name. For example, a clock value of 1500000000000 with .png gives
        // /image1500000000000.png.
        imageFileName = "/image" + System.currentTimeMillis() + extension;
    }

    private static Uri saveGifToUri(File imagesFolder, Drawable image, Context context) throws IOException {
        Uri uri = null;
        if (image != null) {
            GifDrawableResource eImg
                    = new GifDrawableResource((GifDrawable) image);
            GifDrawableEncoder gifEnc = new GifDrawableEncoder();
            File savedPath = new File(imagesFolder, imageFileName);
            gifEnc.encode(eImg, savedPath, null);
            uri = FileProvider.getUriForFile(context, context.getString(R.string.FileProvider), savedPath);
        }

        return uri;
    }

    private static Uri savePngToUri(FileOutputStream out, File imagesFolder, Drawable image, Context context) throws FileNotFoundException {
        Uri uri = null;
        // Requires a BitmapDrawable. A null image skips the save and returns a null URI.
        BitmapDrawable myDrawable = (BitmapDrawable) image;

        if (myDrawable != null) {
            Bitmap bitmap = myDrawable.getBitmap();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            File savedPath = new File(imagesFolder, imageFileName);
            uri = FileProvider.getUriForFile(context, context.getString(R.string.FileProvider), savedPath);
        }

        return uri;
    }

}
