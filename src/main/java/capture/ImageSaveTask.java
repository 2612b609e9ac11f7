/*
 * Runs on whatever thread executes it, writing one image and reporting exactly one outcome; the
 * stream is closed before success is reported, so the listener is given the path of a complete
 * file.
 */
package capture;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.tasks.CapturedImage;
import bridge.ResultDispatcher;
import bridge.ResultListener;

/**
 * Saves a captured image into the dispatcher's file, then reports the file's absolute path, or the
 * IOException, to the dispatcher's listener. Kind 0 is a CapturedImage, whose bytes are written as
 * they are; kind 1 a Bitmap, compressed as JPEG.
 */
public final class ImageSaveTask implements Runnable
{
    public final CallbackDispatcher dispatcher;
    public final Object image;
    public final int kind;

    public ImageSaveTask(final CallbackDispatcher dispatcher, final Object image, final int kind) {
        this.dispatcher = dispatcher;
        this.image = image;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Both casts rely on the pair layout CallbackDispatcher documents; a null pair or wrong
        // types throw before any file is opened.
        final File file = (File)this.dispatcher.callbacks.first;
        final ResultListener listener = (ResultListener)this.dispatcher.callbacks.second;
        // Opening a directory or unwritable path throws FileNotFoundException, an IOException, so
        // it becomes an error result; a failure while closing the stream lands in the same catch.
        try (final FileOutputStream output = new FileOutputStream(file)) {
            if (this.kind == 0) {
                // The inner try closes the CapturedImage even when write fails, nulling its bytes
                // so each image is released once.
                try (final CapturedImage capturedImage = (CapturedImage)this.image) {
                    output.write(capturedImage.data);
                }
            }
            else {
                ((Bitmap)this.image).compress(Bitmap.CompressFormat.JPEG, 100, output);
            }
        }
        catch (IOException exception) {
            ResultDispatcher.dispatchError(exception, listener);
            // Returning here keeps a failed save from also reporting success.
            return;
        }
        ResultDispatcher.dispatchSuccess(file.getAbsolutePath(), listener);
    }
}
