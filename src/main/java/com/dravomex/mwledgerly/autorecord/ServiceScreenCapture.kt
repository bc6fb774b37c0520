/*
 * Takes single screenshots from a MediaProjection by mirroring the screen into a VirtualDisplay
 * whose surface belongs to an ImageReader, then turning one RGBA frame into a Bitmap. capture()
 * rejects overlapping calls and invalid projections, then hands off to captureFrame. captureFrame
 * sizes the screen once, creates the reader and display lazily and reuses them across calls. It
 * then either returns an already buffered frame or waits up to three seconds for the next one. The
 * projection's onStop callback and release() both tear down the display and reader; after onStop,
 * every later capture returns null.
 */
package com.dravomex.mwledgerly.autorecord

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import kotlinx.coroutines.suspendCancellableCoroutine

class ServiceScreenCapture(
    private val context: Context,
    private val projection: MediaProjection,
    private val windowManager: WindowManager
) {

    companion object {
        private const val TAG = "AutoRecord.Capture"
        private const val DTAG = "DBG.bc20b4"
        private const val IMAGE_READER_MAX_IMAGES = 3
        private const val CAPTURE_TIMEOUT_MS = 3000L

        /**
         * Each row in the plane may carry padding beyond width pixels, so the bitmap is widened by
         * padding/pixelStride pixels to match the buffer's row layout before copying, then cropped
         * back. Example: width 1080, pixelStride 4 and rowStride 4352 give 32 bytes of padding, a
         * 1088-pixel-wide bitmap, and a crop to 1080.
         */
        internal fun imageToBitmap(image: Image, width: Int, height: Int): Bitmap {
            val planes = image.planes
            val buffer = planes[0].buffer
            val pixelStride = planes[0].pixelStride
            val rowStride = planes[0].rowStride
            val rowPadding = rowStride - pixelStride * width

            val bitmap = Bitmap.createBitmap(
                width + rowPadding / pixelStride,
                height,
                Bitmap.Config.ARGB_8888
            )
            bitmap.copyPixelsFromBuffer(buffer)

            return if (bitmap.width > width) {
                Bitmap.createBitmap(bitmap, 0, 0, width, height)
            } else {
                bitmap
            }
        }
    }

    /**
     * Set only by capture() around captureFrame; a call made while it is true returns null at once
     * instead of waiting.
     */
    @Volatile
    private var isCapturing = false

    /**
     * Cleared by onStop or by a SecurityException from createVirtualDisplay. Only init sets it to
     * true, so once cleared this object stays unusable.
     */
    @Volatile
    var projectionValid: Boolean = true
        private set

    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var screenDensity: Int = 0

    init {
        projectionValid = true
        // The callback runs on the main looper, so teardown happens on the same thread as the
        // frame listener and the timeout.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                Log.w(DTAG, "[H-B] onStop fired, projectionValid\u2192false, isCapturing=$isCapturing")
                Log.w(TAG, "MediaProjection token 已失效")
                projectionValid = false
                releaseCaptureResources()
            }
        }, Handler(Looper.getMainLooper()))
    }

    private fun ensureScreenSize() {
        // The size and density are read once and kept, and the reader and display are created at
        // that size.
        if (screenWidth > 0) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = context.getSystemService(Context.WINDOW_SERVICE)
                as WindowManager
            val bounds = windowMetrics.currentWindowMetrics.bounds
            screenWidth = bounds.width()
            screenHeight = bounds.height()
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        }
        screenDensity = context.resources.displayMetrics.densityDpi
    }

    private fun ensureVirtualDisplay(surface: Surface) {
        // An existing display is reused, so it stays bound to the surface of the reader that was
        // current when it was created.
        if (virtualDisplay != null) {
            Log.d(TAG, "VirtualDisplay 已存在，复用")
            return
        }
        try {
            virtualDisplay = projection.createVirtualDisplay(
                "AutoRecordCapture",
                screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null
            )
            Log.d(TAG, "VirtualDisplay 创建成功 [${screenWidth}x${screenHeight}]")
        } catch (e: SecurityException) {
            Log.e(TAG, "createVirtualDisplay SecurityException: ${e.message}")
            // Only a SecurityException marks the projection dead. Other failures leave
            // virtualDisplay null, so this capture returns null but a later call tries again.
            projectionValid = false
        } catch (e: Exception) {
            Log.e(TAG, "createVirtualDisplay 失败: ${e.message}")
        }
    }

    private fun getOrCreateImageReader(): ImageReader? {
        if (imageReader != null) return imageReader
        return try {
            imageReader = ImageReader.newInstance(
                screenWidth, screenHeight,
                PixelFormat.RGBA_8888, IMAGE_READER_MAX_IMAGES
            )
            imageReader
        } catch (e: Exception) {
            Log.e(TAG, "创建 ImageReader 失败: ${e.message}")
            null
        }
    }

    private fun releaseCaptureResources() {
        // Both fields are nulled after release, so a second call, as happens when release()
        // triggers onStop, does nothing further.
        virtualDisplay?.release()
        virtualDisplay = null
        imageReader?.close()
        imageReader = null
    }

    /**
     * Every exit resumes the continuation at most once, guarded by isActive. It yields null if the
     * reader or display is missing, no frame arrives in time, or the image is null.
     */
    private suspend fun captureFrame(
        callback: (() -> Unit)? = null
    ): Bitmap? = suspendCancellableCoroutine { cont ->
        val handler = Handler(Looper.getMainLooper())
        ensureScreenSize()

        val reader = getOrCreateImageReader()
        if (reader == null) {
            if (cont.isActive) cont.resume(null) {}
            return@suspendCancellableCoroutine
        }

        val surface = reader.surface
        ensureVirtualDisplay(surface)
        Log.d(DTAG, "[H-D] after ensureVD: vd=${virtualDisplay != null}, projectionValid=$projectionValid")
        if (virtualDisplay == null) {
            Log.e(TAG, "VirtualDisplay 创建失败，无法截屏")
            if (cont.isActive) cont.resume(null) {}
            return@suspendCancellableCoroutine
        }

        // 优先尝试从已有的图像中直接读取
        // With a callback, a buffered frame predates the caller's action, so the next frame is
        // awaited instead.
        val directImage = if (callback != null) null else try { reader.acquireLatestImage() } catch (_: Exception) { null }
        // The Image is closed even if the conversion throws, which keeps it from holding one of
        // the reader's three image slots.
        if (directImage != null) {
            Log.d(DTAG, "[H-A] direct frame acquired, projectionValid=$projectionValid")
            val bitmap = try {
                imageToBitmap(directImage, screenWidth, screenHeight)
            } finally {
                directImage.close()
            }
            if (cont.isActive) cont.resume(bitmap) {}
            return@suspendCancellableCoroutine
        }

        // 无直接帧：注册监听，等待下一帧到达
        Log.d(DTAG, "[H-A] no direct frame, falling back to listener, projectionValid=$projectionValid")
        // Whichever comes first, the frame listener or the timeout, sets this flag. The other then
        // returns without resuming.
        var isCaptured = false
        reader.setOnImageAvailableListener({ r ->
            if (isCaptured) return@setOnImageAvailableListener
            isCaptured = true
            // The listener is removed after the first frame so that later frames from the mirrored
            // display do not run it again.
            reader.setOnImageAvailableListener(null, null)

            val image = r.acquireLatestImage()
            Log.d(DTAG, "[H-A/D] frame arrived: image=${image != null}, projectionValid=$projectionValid")
            val bitmap = try {
                if (image != null) imageToBitmap(image, screenWidth, screenHeight) else null
            } finally {
                image?.close()
            }
            if (cont.isActive) cont.resume(bitmap) {}
        }, handler)

        // The callback runs only after the listener is registered, so a frame produced by the
        // caller's action cannot arrive unobserved.
        callback?.invoke()

        // The timeout is never cancelled; when a frame has already arrived, the isCaptured check
        // turns it into a no-op.
        handler.postDelayed({
            if (isCaptured) return@postDelayed
            isCaptured = true
            reader.setOnImageAvailableListener(null, null)
            Log.w(DTAG, "[H-A] TIMEOUT! ${CAPTURE_TIMEOUT_MS}ms elapsed, no frame. projectionValid=$projectionValid, vd=${virtualDisplay != null}")
            Log.w(TAG, "截屏超时 [timeout=${CAPTURE_TIMEOUT_MS}ms size=${screenWidth}x${screenHeight}]")
            if (cont.isActive) cont.resume(null) {}
        }, CAPTURE_TIMEOUT_MS)
    }

    /**
     * Returns null instead of throwing when a capture is already running, the projection is
     * invalid, or no frame could be obtained.
     */
    suspend fun capture(callback: (() -> Unit)? = null): Bitmap? {
        Log.d(DTAG, "[H-C/E] capture() entry: isCapturing=$isCapturing, projectionValid=$projectionValid, vd=${virtualDisplay != null}, ir=${imageReader != null}")
        if (isCapturing) {
            Log.w(TAG, "截屏正在进行中，跳过 [concurrent_capture]")
            return null
        }
        if (!projectionValid) {
            Log.e(TAG, "MediaProjection 已失效 [projection_invalid]")
            return null
        }

        isCapturing = true
        return try {
            val bitmap = captureFrame(callback)
            val sizeStr = if (bitmap != null) "${bitmap.width}x${bitmap.height}" else "null"
            Log.d(DTAG, "[H-A] capture() result: bitmap=${bitmap != null}, size=$sizeStr")
            bitmap
        } finally {
            // The flag is reset even if the coroutine is cancelled or captureFrame throws, so
            // later captures are not blocked.
            isCapturing = false
        }
    }

    fun release() {
        // Resources are freed before stop(). Any exception from stop() is swallowed, so release()
        // can be called more than once.
        releaseCaptureResources()
        try {
            projection.stop()
        } catch (_: Exception) {}
    }
}
