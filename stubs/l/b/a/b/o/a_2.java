// Stands in for the camera source of Play services' vision API, which needs a phone's Play services: it opens
// android.hardware.Camera, shows the preview on a SurfaceHolder and hands each NV21 preview frame to a detector.
package l.b.a.b.o;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/** The camera source: a the context, d the camera facing, g the frames per second, j continuous focus. */
public class a_2 {

    public Context a;

    public int d;

    public float g;

    public boolean j;

    /** Held while the camera starts and stops. */
    public final Object b = new Object();

    /** The preview size, set on start. */
    public l.b.a.b.e.m.a_2 f;

    /** Hands the preview frames to the detector. */
    public a_3 m;

    /** The open camera, null when stopped. */
    public Camera camera;

    public a_2(Object unused) {
    }

    /** Opens the camera facing d and starts its preview on the holder; does nothing when already started. */
    public a_2 a(SurfaceHolder holder) throws IOException {
        synchronized (b) {
            if (camera != null) return this;
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == d) id = i;
            }
            if (id < 0) throw new IOException("No camera with facing " + d);
            Camera opened = Camera.open(id);
            Camera.Parameters params = opened.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            for (int[] range : params.getSupportedPreviewFpsRange()) {
                if (range[0] <= g * 1000 && g * 1000 <= range[1]) {
                    params.setPreviewFpsRange(range[0], range[1]);
                    break;
                }
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (j && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            opened.setParameters(params);
            // Keeps the camera's default preview size; Play services' CameraSource picks the
            // supported size nearest the requested one.
            Camera.Size size = params.getPreviewSize();
            f = new l.b.a.b.e.m.a_2(size.width, size.height);
            opened.setPreviewDisplay(holder);
            opened.setPreviewCallback(m);
            opened.startPreview();
            camera = opened;
            return this;
        }
    }

    /** Stops the preview and releases the camera. */
    public void b() {
        synchronized (b) {
            if (camera == null) return;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Detects in each preview frame with detector a and passes the detections to its processor. */
    public class a_3 implements Camera.PreviewCallback {

        public b<?> a;

        public a_3(b<?> detector) {
            a = detector;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera source) {
            b<?> detector = a;
            // Detects on the callback thread for every frame; Play services' CameraSource uses its
            // own thread, dropping frames meanwhile.
            if (detector != null) detect(detector, data);
        }

        private <T> void detect(b<T> detector, byte[] data) {
            c_2 frame = new c_2(null);
            frame.b = ByteBuffer.wrap(data);
            frame.a.a = f.getA();
            frame.a.b = f.getB();
            synchronized (detector.a) {
                SparseArray<T> found = detector.a(frame);
                if (detector.b != null) detector.b.a(new b.a_2<>(found));
            }
        }
    }
}
