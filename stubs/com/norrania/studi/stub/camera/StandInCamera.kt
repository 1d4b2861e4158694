// Stand-in for the device camera (the camera hardware behind CameraX's camera2 implementation), which this
// machine lacks. It plugs into CameraX through its public configuration (ProcessCameraProvider.configureInstance)
// as one back camera: use cases bind to it as they would to a real one, and a still capture writes a plain
// placeholder picture (a solid grey JPEG of the size CameraX asked for) into the capture's image reader, so the
// app's own ImageCapture pipeline saves it to the file the app named. The preview gets no frames.
// Runners and tests switch it on with StandInCamera.install(), before the camera screen opens.
package com.norrania.studi.stub.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.DynamicRange
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.internal.ImmutableZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor

object StandInCamera {
    private const val ID = "0"
    private val SIZE = Size(640, 480)
    private val readers = mutableListOf<StandInImageReader>()

    /** Configures CameraX with this camera; a second call (CameraX already configured) changes nothing. */
    fun install() {
        val config = CameraXConfig.Builder()
            .setCameraFactoryProvider { _, _, _, _, _, _ -> Factory() }
            .setDeviceSurfaceManagerProvider { _, _, _ -> SurfaceManager() }
            .setUseCaseConfigFactoryProvider { ConfigFactory() }
            .build()
        try {
            ProcessCameraProvider.configureInstance(config)
        } catch (e: IllegalStateException) {
            // CameraX is configured once per process.
        }
    }

    private fun <T> done(value: T): ListenableFuture<T> = CallbackToFutureAdapter.getFuture { it.set(value); "done" }
    private fun done(): ListenableFuture<Void> = CallbackToFutureAdapter.getFuture<Void> { it.set(null); "done" }

    private class Factory : CameraFactory {
        private val camera = Camera()
        override fun getCamera(cameraId: String): CameraInternal = camera
        override fun getAvailableCameraIds(): Set<String> = setOf(ID)
        override fun getCameraCoordinator(): CameraCoordinator = Coordinator()
        override fun getCameraManager(): Any? = null
        override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> =
            ConstantObservable.withValue(listOf(CameraIdentifier.create(ID)))
        override fun onCameraIdsUpdated(cameraIds: List<String>) {}
    }

    private class Coordinator : CameraCoordinator {
        private var mode = CameraCoordinator.CAMERA_OPERATING_MODE_UNSPECIFIED
        override fun getConcurrentCameraSelectors(): List<List<CameraSelector>> = emptyList()
        override fun getActiveConcurrentCameraInfos(): List<CameraInfo> = emptyList()
        override fun setActiveConcurrentCameraInfos(cameraInfos: List<CameraInfo>) {}
        override fun getPairedConcurrentCameraId(cameraId: String): String? = null
        override fun getCameraOperatingMode(): Int = mode
        override fun setCameraOperatingMode(cameraOperatingMode: Int) { mode = cameraOperatingMode }
        override fun addListener(listener: CameraCoordinator.ConcurrentCameraModeListener) {}
        override fun removeListener(listener: CameraCoordinator.ConcurrentCameraModeListener) {}
        override fun shutdown() {}
        override fun onCamerasUpdated(cameraIds: List<String>) {}
    }

    /** Every use case gets the one size this camera streams. */
    private class SurfaceManager : CameraDeviceSurfaceManager {
        /**
         * Every surface is classed as VGA whatever size it asks for, since this camera streams
         * only 640x480; CameraX's camera2 implementation classes a surface by the size it is
         * given.
         */
        override fun transformSurfaceConfig(
            cameraMode: Int, cameraId: String, imageFormat: Int, size: Size,
            streamUseCase: androidx.camera.core.impl.StreamUseCase
        ): SurfaceConfig = SurfaceConfig.create(
            SurfaceConfig.getConfigType(imageFormat), SurfaceConfig.ConfigSize.VGA, streamUseCase
        )

        /**
         * Each new use case gets a 640x480 stream and each attached surface keeps its own size,
         * with no check that the combination can be streamed; the camera2 implementation picks
         * from the device's supported sizes and throws when no supported combination fits.
         */
        override fun getSuggestedStreamSpecs(
            cameraMode: Int, cameraId: String,
            existingSurfaces: List<androidx.camera.core.impl.AttachedSurfaceInfo>,
            newUseCaseConfigsSupportedSizeMap: Map<UseCaseConfig<*>, List<Size>>,
            isPreviewStabilizationOn: Boolean, hasVideoCapture: Boolean,
            isFeatureComboInvocation: Boolean, findMaxSupportedFrameRate: Boolean
        ): SurfaceStreamSpecQueryResult = SurfaceStreamSpecQueryResult(
            newUseCaseConfigsSupportedSizeMap.mapValues { StreamSpec.builder(SIZE).build() },
            existingSurfaces.associateWith { StreamSpec.builder(it.size).build() },
            30
        )

        override fun onCamerasUpdated(cameraIds: List<String>) {}
    }

    /** The defaults a camera implementation gives every use case; image captures read through this camera. */
    private class ConfigFactory : UseCaseConfigFactory {
        override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config {
            val bundle = MutableOptionsBundle.create()
            bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig())
            bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.defaultEmptyCaptureConfig())
            bundle.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, SessionConfig.OptionUnpacker { _, _, _ -> })
            bundle.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, CaptureConfig.OptionUnpacker { _, _ -> })
            if (captureType == UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE) {
                bundle.insertOption(
                    ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
                    ImageReaderProxyProvider { width, height, format, maxImages, _ ->
                        StandInImageReader(width, height, format, maxImages).also { synchronized(readers) { readers += it } }
                    }
                )
            }
            return bundle
        }
    }

    private class Camera : CameraInternal {
        private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
        private val info = Info()
        private val control = Control()
        override fun open() { state.postValue(CameraInternal.State.OPEN); info.state.postValue(CameraState.create(CameraState.Type.OPEN)) }
        override fun close() { state.postValue(CameraInternal.State.CLOSED); info.state.postValue(CameraState.create(CameraState.Type.CLOSED)) }
        override fun release(): ListenableFuture<Void> { close(); return done() }
        override fun getCameraState(): Observable<CameraInternal.State> = state
        override fun attachUseCases(useCases: Collection<UseCase>) {
            useCases.forEach { it.onSessionStart(); it.onCameraControlReady() }
            open()
        }
        override fun detachUseCases(useCases: Collection<UseCase>) { useCases.forEach { it.onSessionStop() } }
        override fun getCameraControlInternal(): CameraControlInternal = control
        override fun getCameraInfoInternal(): CameraInfoInternal = info
        override fun onUseCaseActive(useCase: UseCase) {}
        override fun onUseCaseInactive(useCase: UseCase) {}
        override fun onUseCaseUpdated(useCase: UseCase) {}
        override fun onUseCaseReset(useCase: UseCase) {}
    }

    private class Info : CameraInfoInternal {
        val state = MutableLiveData(CameraState.create(CameraState.Type.CLOSED))
        override fun getCameraId(): String = ID
        override fun getLensFacing(): Int = CameraSelector.LENS_FACING_BACK
        // It has no camera2 characteristics.
        override fun getCameraCharacteristics(): Any = this
        override fun getPhysicalCameraCharacteristics(physicalCameraId: String): Any? = null
        override fun addSessionCaptureCallback(executor: Executor, callback: CameraCaptureCallback) {}
        override fun removeSessionCaptureCallback(callback: CameraCaptureCallback) {}
        override fun getCameraQuirks(): Quirks = Quirks(emptyList())
        override fun getEncoderProfilesProvider(): EncoderProfilesProvider = EncoderProfilesProvider.EMPTY
        override fun getTimebase(): Timebase = Timebase.UPTIME
        override fun getSupportedOutputFormats(): Set<Int> =
            setOf(ImageFormat.JPEG, ImageFormat.YUV_420_888, ImageFormat.PRIVATE)
        override fun getSupportedResolutions(format: Int): List<Size> = listOf(SIZE)
        override fun getSupportedHighResolutions(format: Int): List<Size> = emptyList()
        override fun getSupportedDynamicRanges(): Set<DynamicRange> = setOf(DynamicRange.SDR)
        override fun isHighSpeedSupported(): Boolean = false
        override fun getSupportedHighSpeedFrameRateRanges(): Set<Range<Int>> = emptySet()
        override fun getSupportedHighSpeedFrameRateRangesFor(size: Size): Set<Range<Int>> = emptySet()
        override fun getSupportedHighSpeedResolutions(): List<Size> = emptyList()
        override fun getSupportedHighSpeedResolutionsFor(fpsRange: Range<Int>): List<Size> = emptyList()
        override fun getSensorRect(): Rect = Rect(0, 0, SIZE.width, SIZE.height)
        override fun isPreviewStabilizationSupported(): Boolean = false
        override fun isVideoStabilizationSupported(): Boolean = false
        override fun getSensorRotationDegrees(): Int = 0
        override fun getSensorRotationDegrees(relativeRotation: Int): Int = 0
        override fun hasFlashUnit(): Boolean = false
        /**
         * A new LiveData is made on each call and stays OFF, and the zoom state below likewise
         * stays at 1x, so enableTorch and setZoomRatio in Control change nothing that these
         * report.
         */
        override fun getTorchState(): LiveData<Int> = MutableLiveData(TorchState.OFF)
        override fun getZoomState(): LiveData<ZoomState> = MutableLiveData(ImmutableZoomState.create(1f, 1f, 1f, 0f))
        override fun getExposureState(): ExposureState = object : ExposureState {
            override fun getExposureCompensationIndex() = 0
            override fun getExposureCompensationRange(): Range<Int> = Range(0, 0)
            override fun getExposureCompensationStep(): Rational = Rational.ZERO
            override fun isExposureCompensationSupported() = false
        }
        override fun getCameraState(): LiveData<CameraState> = state
        override fun getImplementationType(): String = "stand-in"
    }

    /** Still captures: each request's image reader gets one placeholder picture, on the main thread. */
    private class Control : CameraControlInternal {
        private var flashMode = 0
        private var zslDisabled = false
        override fun getFlashMode(): Int = flashMode
        override fun setFlashMode(flashMode: Int) { this.flashMode = flashMode }
        override fun addZslConfig(sessionConfigBuilder: SessionConfig.Builder) {}
        override fun clearZslConfig() {}
        override fun setZslDisabledByUserCaseConfig(disabled: Boolean) { zslDisabled = disabled }
        override fun isZslDisabledByByUserCaseConfig(): Boolean = zslDisabled
        override fun getSessionConfig(): SessionConfig = SessionConfig.defaultEmptySessionConfig()
        override fun addInteropConfig(config: Config) {}
        override fun clearInteropConfig() {}
        override fun getInteropConfig(): Config = MutableOptionsBundle.create()
        /**
         * This succeeds even though hasFlashUnit is false, whereas the camera2 implementation
         * fails torch requests on a camera with no flash unit.
         */
        override fun enableTorch(torch: Boolean): ListenableFuture<Void> = done()
        override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
            done(FocusMeteringResult.emptyInstance())
        override fun cancelFocusAndMetering(): ListenableFuture<Void> = done()
        override fun setZoomRatio(ratio: Float): ListenableFuture<Void> = done()
        override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> = done()
        /**
         * This always completes with 0 and applies nothing, whatever index is asked for; the
         * camera2 implementation completes with the requested index once it has been applied.
         */
        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = done(0)

        /**
         * No request reaches a device: on the main thread, each config's capture callbacks are
         * told the capture started and then completed with an empty result, and only surfaces
         * owned by a StandInImageReader receive an image.
         */
        override fun submitStillCaptureRequests(
            captureConfigs: List<CaptureConfig>, captureMode: Int, flashType: Int
        ): ListenableFuture<List<Void?>> = CallbackToFutureAdapter.getFuture { completer ->
            Handler(Looper.getMainLooper()).post {
                try {
                    captureConfigs.forEach(::capture)
                    completer.set(captureConfigs.map { null })
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
            "stand-in still capture"
        }

        private fun capture(config: CaptureConfig) {
            config.cameraCaptureCallbacks.forEach { it.onCaptureStarted(config.id) }
            for (deferrable in config.surfaces) {
                val surface = deferrable.surface.get()
                val reader = synchronized(readers) { readers.lastOrNull { it.getSurface() === surface } } ?: continue
                val (w, h) = reader.getWidth() to reader.getHeight()
                reader.deliver(JpegImage(w, h, placeholderJpeg(w, h), config.tagBundle))
            }
            config.cameraCaptureCallbacks.forEach {
                it.onCaptureCompleted(config.id, CameraCaptureResult.EmptyCameraCaptureResult.create())
            }
        }

        private fun placeholderJpeg(width: Int, height: Int): ByteArray {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.GRAY)
            return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }
    }

    private class StandInImageReader(
        private val w: Int, private val h: Int, private val format: Int, private val maxImages: Int
    ) : ImageReaderProxy {
        private val images = ArrayDeque<ImageProxy>()
        private var listener: ImageReaderProxy.OnImageAvailableListener? = null
        private var executor: Executor? = null
        private val texture = SurfaceTexture(false)
        private val readerSurface = Surface(texture)

        /**
         * Images queue without bound and neither acquire call enforces maxImages, whereas
         * Android's ImageReader throws IllegalStateException once maxImages images are held.
         */
        fun deliver(image: ImageProxy) {
            synchronized(images) { images.addLast(image) }
            val l = listener ?: return
            executor?.execute { l.onImageAvailable(this) }
        }

        override fun acquireLatestImage(): ImageProxy? = synchronized(images) {
            while (images.size > 1) images.removeFirst().close()
            images.removeFirstOrNull()
        }
        override fun acquireNextImage(): ImageProxy? = synchronized(images) { images.removeFirstOrNull() }
        override fun close() {
            synchronized(readers) { readers.remove(this) }
            readerSurface.release()
            texture.release()
        }
        override fun getHeight(): Int = h
        override fun getWidth(): Int = w
        override fun getImageFormat(): Int = format
        override fun getMaxImages(): Int = maxImages
        override fun getSurface(): Surface = readerSurface
        override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
            this.listener = listener
            this.executor = executor
        }
        override fun clearOnImageAvailableListener() { listener = null; executor = null }
    }

    /** One JPEG-format image: a single plane holding the compressed bytes. */
    private class JpegImage(
        private val w: Int, private val h: Int, bytes: ByteArray, tagBundle: TagBundle
    ) : ImageProxy {
        private var crop = Rect(0, 0, w, h)
        private val data = ByteBuffer.wrap(bytes)
        private val info = ImmutableImageInfo.create(
            tagBundle, System.nanoTime(), 0, Matrix(), androidx.camera.core.FlashState.UNKNOWN
        )
        private val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride(): Int = 0
            override fun getPixelStride(): Int = 0
            override fun getBuffer(): ByteBuffer = data
        }
        /**
         * Closing releases nothing, because the image holds no slot in its reader.
         */
        override fun close() {}
        override fun getCropRect(): Rect = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, w, h) }
        override fun getFormat(): Int = ImageFormat.JPEG
        override fun getHeight(): Int = h
        override fun getWidth(): Int = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
        override fun getImageInfo(): ImageInfo = info
        override fun getImage(): android.media.Image? = null
    }
}
