// Stands in for the frame class of Play services' vision API, which needs a phone's Play services.
package l.b.a.b.o;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;

/** An image to detect in: a bitmap (c) or NV21 data (b), with its size (a). */
public class c_2 {

    public final Metadata a = new Metadata();

    public ByteBuffer b;

    public Bitmap c;

    public c_2(Object unused) {
    }

    /** The NV21 image data. */
    public ByteBuffer a() {
        // A bitmap frame gives null here; Play services' Frame builds this data from the bitmap.
        return b;
    }

    /** The frame size: a is the width, b the height. */
    public static class Metadata {
        public int a;
        public int b;
    }
}
