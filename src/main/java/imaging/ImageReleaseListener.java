/*
 * Callback that takes an ImageWriter when an image is released; the dispatch test passes null.
 */
package imaging;

import android.media.ImageWriter;

public interface ImageReleaseListener
{
    void onImageReleased(ImageWriter writer);
}
