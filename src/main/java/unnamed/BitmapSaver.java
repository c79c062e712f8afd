package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a snapshot to a PNG file off the UI thread, then recycles the bitmap.
 */
public final class BitmapSaver implements Runnable {

    public final File file;
    public final Bitmap bitmap;
    public final byte kind;

    public BitmapSaver(File file, Bitmap bitmap, byte kind) {
        this.file = file;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public void run() {
        try (final FileOutputStream ostream = new FileOutputStream(file);
                BufferedOutputStream out = new BufferedOutputStream(ostream, 8192)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (final IOException e) {
            // nothing to share then
        } finally {
            bitmap.recycle();
        }
    }
}
