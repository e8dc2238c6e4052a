// Stands in for the detector base of Play services' vision API, which needs a phone's Play services.
package l.b.a.b.o;

import android.util.SparseArray;

/** A detector of items of type T in frames, with the processor that receives camera detections. */
public abstract class b<T> {

    /** Held while a frame is detected and while the processor is swapped or released. */
    public final Object a = new Object();

    /** Receives the detections of each camera frame. */
    public b_2<T> b;

    /** Finds the items in a frame. */
    public abstract SparseArray<T> a(c_2 frame);

    /** Whether the detector can run. */
    public abstract boolean b();

    /** Releases the processor. */
    public void d() {
        synchronized (a) {
            if (b != null) {
                b.release();
                b = null;
            }
        }
    }

    /** Receives detections. */
    public interface b_2<T> {
        void a(a_2<T> detections);

        void release();
    }

    /** The detections of one frame. */
    public static class a_2<T> {
        public final SparseArray<T> a;

        public a_2(SparseArray<T> items) {
            a = items;
        }
    }
}
