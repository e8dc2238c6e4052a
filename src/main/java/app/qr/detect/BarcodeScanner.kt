/*
 * Runs barcodeDetector on camera frames and on still bitmaps, preparing each image first. Camera
 * frames enter through a(frame), which turns the NV21 bytes into a JPEG cut to cropRect, decodes
 * it back to a bitmap and passes that to barcodeDetector.a, retrying with the full frame on any
 * exception. Until setCropRect runs, cropRect is the empty Rect(); CameraSurfaceCallback sets it
 * when the surface is created. decodeBarcode takes a bitmap through scaleBitmap and a per-pixel
 * contrast boost before the same detector call. DetectionCallback writes detections and
 * detectionCount, and release() clears the camera state.
 */
package app.qr.detect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.SparseArray
import java.io.ByteArrayOutputStream
import kotlin.math.min

/**
 * Both overrides, a and b, delegate to barcodeDetector.
 */
class BarcodeScanner(
    val barcodeDetector: l.b.a.b.o.d.b
) : l.b.a.b.o.b<l.b.a.b.o.d.a_2>() {

    /**
     * release() works on this camera when it is non-null and then sets it to null.
     */
    var camera: l.b.a.b.o.a_2? = null
    /**
     * Region handed to compressToJpeg in a(frame), in the frame's own pixel coordinates.
     */
    var cropRect = Rect()
    /**
     * Written together with detectionCount by DetectionCallback.a; release() nulls this array but
     * leaves detectionCount unchanged.
     */
    var detections: SparseArray<l.b.a.b.o.d.a_2>? = null
    var detectionCount = 0

    // Detects only inside cropRect; falls back to the whole frame if cropping fails
    override fun a(frame: l.b.a.b.o.c_2): SparseArray<l.b.a.b.o.d.a_2> {
        return try {
            // frame.a.a and frame.a.b are passed as YuvImage's width and height; null strides let
            // YuvImage work out the row strides itself.
            val yuvImage = YuvImage(
                frame.a().array(),
                ImageFormat.NV21,
                frame.a.a,
                frame.a.b,
                null
            )
            val jpegStream = ByteArrayOutputStream()
            // Quality 100 keeps JPEG loss as low as possible, because the result is decoded and
            // scanned again.
            yuvImage.compressToJpeg(cropRect, 100, jpegStream)
            val byteArray = jpegStream.toByteArray()
            val croppedFrame = l.b.a.b.o.c_2(null)
            // decodeByteArray returns null for bytes it cannot decode; the .width read two lines
            // down then throws, which sends control to the full-frame fallback.
            val croppedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            croppedFrame.c = croppedBitmap
            // The cropped frame gets the decoded bitmap's size in the same a.a and a.b slots the
            // YuvImage call read from the source frame.
            croppedFrame.a.a = croppedBitmap.width
            croppedFrame.a.b = croppedBitmap.height
            if (croppedFrame.b == null && croppedBitmap == null) {
                throw IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image")
            }
            barcodeDetector.a(croppedFrame)
        } catch (e: Exception) {
            // An exception thrown by barcodeDetector.a on the cropped frame also lands here, so
            // the detector then runs a second time on the full frame.
            barcodeDetector.a(frame)
        }

    }

    /**
     * Centers a square whose side is cropPercent percent of the shorter preview side. With a=1920,
     * b=1080 and cropPercent=60: side 1080, then 1080 / 100 = 10 by integer division, portion 600,
     * margin 300, giving Rect(660, 240, 1260, 840). A cropPercent above 100 pushes the edges past
     * the preview bounds.
     */
    fun setCropRect(previewSize: l.b.a.b.e.m.a_2, cropPercent: Int) {
        val side = min(previewSize.a, previewSize.b)
        val portion = side / 100 * cropPercent
        val margin = portion / 2
        cropRect = Rect(
            previewSize.a / 2 - margin,
            previewSize.b / 2 - margin,
            previewSize.a / 2 + margin,
            previewSize.b / 2 + margin
        )
    }

    /**
     * Makes the shorter side equal desiredDim and keeps the aspect ratio, but only when both sides
     * are at least desiredDim; otherwise src itself is returned. Example: 1200x900 with 300
     * becomes 1200*300/900 = 400 by 300. Square inputs take the else branch and come out
     * desiredDim by desiredDim.
     */
    fun scaleBitmap(src: Bitmap, desiredDim: Int): Bitmap {
        var bitmap = src
        if (bitmap.width >= desiredDim &&
            bitmap.height >= desiredDim
        ) {
            if (bitmap.width > bitmap.height) {
                // Passing false for filter turns off bilinear filtering during the resize.
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    bitmap.width * desiredDim / bitmap.height,
                    desiredDim,
                    false
                )
            } else {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    desiredDim,
                    bitmap.height * desiredDim / bitmap.width,
                    false
                )
            }
        }
        return bitmap
    }

    /**
     * Returns field l of the SparseArray entry at index 0, which has the lowest key, or "" when
     * nothing is found or any Exception is thrown. On success the caller's bitmap is recycled too,
     * so the caller must not draw it afterward.
     */
    fun decodeBarcode(bitmap: Bitmap): String {
        try {
            // A bitmap under 300 pixels on either side passes through unscaled.
            val scaledBitmap = scaleBitmap(bitmap, 300)
            val imageWidth = scaledBitmap.width
            val imageHeight = scaledBitmap.height

            //Increase contrast
            val contrastBitmap = Bitmap.createBitmap(
                imageWidth,
                imageHeight,
                scaledBitmap.config
            )
            var pixel: Int
            var alpha: Int
            var red: Int
            var green: Int
            var blue: Int
            // The gain is ((100+100)/100)^2 = 4. Each channel v becomes ((v/255-0.5)*4+0.5)*255
            // and is then clamped to 0..255: 100 gives 17, 128 gives 129, 200 gives 417, which
            // clamps to 255. Only inputs 96 through 159 stay in range without clamping. Alpha is
            // copied unchanged.
            val contrast = 100.0
            if (imageWidth > 0) {
                var x = 0
                // The image is walked column by column. Each pixel is read from scaledBitmap and
                // written to contrastBitmap independently, so the order does not change the
                // result.
                while (x < imageWidth) {
                    if (imageHeight > 0) {
                        var y = 0
                        while (y < imageHeight) {
                            pixel = scaledBitmap.getPixel(x, y)
                            alpha = Color.alpha(pixel)
                            red = Color.red(pixel)
                            green = Color.green(pixel)
                            blue = Color.blue(pixel)

                            //Contrast the colors
                            red = ((((red / 255.0 - 0.5) *
                                    Math.pow(
                                        (contrast + 100) / 100.0,
                                        2.0
                                    ) + 0.5) * 255.0).toInt())
                            if (red < 0) {
                                red = 0
                            } else if (red > 255) {
                                red = 255
                            }
                            green = ((((green / 255.0 - 0.5) *
                                    Math.pow(
                                        (contrast + 100) / 100.0,
                                        2.0
                                    ) + 0.5) * 255.0).toInt())
                            if (green < 0) {
                                green = 0
                            } else if (green > 255) {
                                green = 255
                            }
                            blue = ((((blue / 255.0 - 0.5) *
                                    Math.pow(
                                        (contrast + 100) / 100.0,
                                        2.0
                                    ) + 0.5) * 255.0).toInt())
                            if (blue < 0) {
                                blue = 0
                            } else if (blue > 255) {
                                blue = 255
                            }

                            //Set the Picture
                            contrastBitmap.setPixel(
                                x,
                                y,
                                Color.argb(alpha, red, green, blue)
                            )
                            ++y
                        }
                    }
                    ++x
                }
            }
            // This frame is set up the same way as the cropped frame in a(frame): the bitmap goes
            // in c and its width and height in a.a and a.b.
            val contrastFrame = l.b.a.b.o.c_2(null)
            contrastFrame.c = contrastBitmap
            contrastFrame.a.a = contrastBitmap.width
            contrastFrame.a.b = contrastBitmap.height
            val barcodes = barcodeDetector.a(contrastFrame)

            // Recycling comes only after barcodeDetector.a has returned, since a recycled bitmap
            // can no longer be read. contrastFrame.c is the same object as contrastBitmap.
            bitmap.recycle()
            contrastFrame.c.recycle()
            scaledBitmap.recycle()
            contrastBitmap.recycle()
            return if (barcodes.size() > 0) {
                barcodes.valueAt(0).l
            } else ""
        } catch (ex: Exception) {
            return ""
        }
    }

    override fun b(): Boolean = barcodeDetector.c.b()

    /**
     * While holding the monitor of camera.b, it calls camera.b(). Then, if m.a is set, it calls
     * d() on it and nulls it, all as one block for other code locking on that object. A second
     * call finds camera null and only clears the two fields again.
     */
    fun release() {
        camera?.apply {
            synchronized(b) {
                b()
                m.apply {
                    a?.let { processor ->
                        processor.d()
                        a = null
                    }
                }
            }
        }
        camera = null
        detections = null
    }

}
