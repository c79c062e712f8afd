package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a snapshot to a PNG file off the UI thread, then recycles the bitmap.
 */
public final class BitmapSaver implements Runnable
{
    public final byte kind;
    public final File file;
    public final Bitmap bitmap;

    public BitmapSaver(final File file, final Bitmap bitmap, final byte kind) {
        this.kind = kind;
        this.file = file;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        try (final FileOutputStream ostream = new FileOutputStream(file);
             final BufferedOutputStream b = new BufferedOutputStream(ostream, 8192)) {
            // if the file exists, it will be overwritten
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
            b.flush();
        } catch (final IOException e) {
            // nothing is shared then
        } finally {
            // Always recycle the bitmap
            bitmap.recycle();
        }
    }
}
