/*
 * Shows a live camera preview in a TextureView, with optional strips of filtered thumbnails,
 * tap-to-focus, zoom and QR scanning. Each TextureView gets a FilterRenderer: key -1 for the main
 * preview, 0..6 for portrait thumbnails and 7..13 for landscape ones. Every renderer gets this
 * view as its frame handler, through which the camera SurfaceTexture is created, attached, updated
 * and detached. Creating that texture runs initCamera, which picks a camera and sizes and opens a
 * CameraSession. Each new frame wakes the renderers of the current orientation. In QR mode,
 * preview frames also feed a throttled brightness sampler and QrDecodeTask.
 */
package org.normebex.messenger.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import qrdecoder.DecodeHintsHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.TaskQueue;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.camera.filter.FilterRenderer;
import org.normebex.ui.components.qrCode.QrDecodeTask;
import org.normebex.ui.components.qrCode.QrCodeUtils;
import org.normebex.ui.components.qrCode.QrScanCallback;
import org.normebex.ui.components.qrCode.QrScanResult;

@SuppressLint("NewApi")
public class CameraView extends FrameLayout implements Camera.PreviewCallback, SurfaceTexture.OnFrameAvailableListener, View.OnClickListener, FilterRenderer.GlFrameHandler {
    private TextureView textureView;
    private View coverView;
    private View autoFilterView;
    private View sketchFilterView;
    private View onssFilterView;
    private View valenciaFilterView;
    private View waldenFilterView;
    private View xproFilterView;
    private View lomoFilterView;
    private ScrollView filterScrollViewLandscape;
    private HorizontalScrollView filterScrollView;
    private CameraViewDelegate delegate;
    private View portraitFilterContainer;
    private View landscapeFilterContainer;
    private View landscapeAutoView;
    private View landscapeSketchView;
    private View landscapeOnssView;
    private View landscapeValenciaView;
    private View landscapeWaldenView;
    private View landscapeXproView;
    private View landscapeLomoView;
    /**
     * Created only in initCamera, and only when both previewSize and surfaceTexture exist.
     * toggleCamera closes it and sets it to null; release destroys and closes it but leaves the
     * reference in place.
     */
    private CameraSession cameraSession;
    /**
     * Chosen in initCamera only once textureView has a nonzero size. While it is null,
     * refreshPreviewTransform does nothing and the thumbnails get no cover transform.
     */
    private CameraSize previewSize;
    /**
     * Background queue for luminance averaging, so that summing a whole preview frame never runs
     * on the thread that delivers preview frames.
     */
    private TaskQueue                                         brightnessQueue         = new TaskQueue("brightnessQueue");
    /**
     * Time of the last accepted brightness sample. Frames that arrive less than
     * BRIGHTNESS_INTERVAL_MS after it are skipped.
     */
    private long                                              lastBrightnessTime      = System.currentTimeMillis();
    /**
     * Capture size with its sides swapped, set in initCamera. A 1280x720 capture gives
     * previewWidth 720 and previewHeight 1280. captureBitmap uses these as the bitmap size.
     */
    private int previewWidth, previewHeight;
    /**
     * Next write slot in brightnessSamples. It is stored as slot + 1, so it stays in 1..4 and is
     * reduced modulo the length before each use.
     */
    private int                                               brightnessSampleIndex   = 0;
    /**
     * Becomes true on the first main-surface frame after the session reports it is initialized,
     * which is when onCameraInit fires. toggleCamera clears it so the callback fires again for the
     * new camera.
     */
    private boolean readyNotified;
    private boolean frontFacing;
    private int bottomOffset;
    private int                                               topOffset;
    private QrScanCallback qrScanCallback;
    private QrDecodeTask qrTask;
    private boolean qrMode = false;
    private boolean qrScanEnabled = false;
    /**
     * Written by release on the caller's thread and read by processBrightness on brightnessQueue,
     * hence volatile. Once it is set, queued brightness jobs return at once.
     */
    private volatile boolean released = false;
    /**
     * One reader is reused for every decode. decodeQrFrame sets its hints first and resets it in a
     * finally block, so no state carries over between frames.
     */
    private MultiFormatReader qrReader = new MultiFormatReader();
    private static final int                                 QR_MAX_ATTEMPTS       = 15;
    /**
     * Ring of the last four average luma values (0..255). Because every slot starts at 255, isDark
     * cannot become true until four samples at or below the threshold have been written.
     */
    private static final long[]                              brightnessSamples       = new long[]{255L, 255L, 255L, 255L};
    /**
     * Average luma on the 0..255 scale. A sample counts as dark when it is at or below this value.
     */
    private static final int                                 BRIGHTNESS_THRESHOLD    = 60;
    private static final int                                 BRIGHTNESS_INTERVAL_MS  = 150;
    private boolean mirrored;
    public static final int FILTER_AUTO = 0;
    public static final int FILTER_SKETCH = 1;
    public static final int FILTER_ONSS = 2;
    public static final int FILTER_VALENCIA = 3;
    public static final int FILTER_WALDEN = 4;
    public static final int FILTER_XPRO = 5;
    public static final int FILTER_LOMO = 6;
    private static final int FILTER_COUNT = 7;
    private static final String TAG = "CameraView";
    private static final int MAIN_RENDERER_KEY = -1;
    private static final int LANDSCAPE_TEXTURE_ROTATION = -90;
    private boolean isPortrait;
    private SurfaceTexture surfaceTexture;
    private Matrix previewTransform = new Matrix(), inverseTransform = new Matrix();
    private int reticleSizePx, touchX, touchY;
    private float focusRingScale = 1.0f, focusRingAlpha, focusFillAlpha;
    private long lastTouchTime;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG), fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private boolean lowResMode;
    /**
     * Renderers by key: -1 for the main preview, 0..6 for portrait thumbnails, 7..13 for landscape
     * thumbnails. An entry is added when its surface becomes available and removed when that
     * surface is destroyed. onFrameAvailable looks them up by the same keys.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, FilterRenderer> filterRenderers = new HashMap<>();
    /**
     * Selected filter for each orientation, in 0..6. animateFilterChange writes them on the UI
     * thread.
     */
    private int portraitFilterIndex, landscapeFilterIndex;
    private boolean useFilter;
    /**
     * Distance the thumbnails slide: the selected one rests at 0, the others rest shifted by this
     * amount.
     */
    private static final int SLIDE_OFFSET_PX = AndroidUtilities.dp(4);
    /**
     * Set by updatePreviewTransform when the orientation flips while filters are in use.
     * updateFilterViewsVisibility consumes it to carry the selection over to the other strip.
     */
    private boolean needsRelayout;

    /**
     * Returns the thumbnail container for filter index 0..6 in the given orientation. It returns
     * null for any other index, and also while the matching setup method has not assigned the
     * views yet.
     */
    private View getFilterView(int filterIndex, boolean isPortraitMode) {
        switch (filterIndex) {
            case 0: return isPortraitMode ? autoFilterView : landscapeAutoView;
            case 1: return isPortraitMode ? sketchFilterView : landscapeSketchView;
            case 2: return isPortraitMode ? onssFilterView : landscapeOnssView;
            case 3: return isPortraitMode ? valenciaFilterView : landscapeValenciaView;
            case 4: return isPortraitMode ? waldenFilterView : landscapeWaldenView;
            case 5: return isPortraitMode ? xproFilterView : landscapeXproView;
            case 6: return isPortraitMode ? lomoFilterView : landscapeLomoView;
            default: return null;
        }
    }

    /**
     * Builds the toast body used by applyFilter: white, centered, 12sp text. The shadow color
     * Integer.MIN_VALUE is 0x80000000, which is half-transparent black.
     */
    private View createLabel(String text) {
        TextView tv = new TextView(ApplicationLoader.applicationContext);
        tv.setText(text);
        tv.setTextSize(12);
        tv.setShadowLayer(3, 0, 0, Integer.MIN_VALUE);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Constructor used when inflated from XML. It always starts with the rear camera and normal
     * resolution.
     */
    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    /**
     * frontface selects the front camera and also turns on lowResMode, which lowers the capture
     * target in initCamera.
     */
    public CameraView(Context context, boolean frontface) {
        super(context, null);
        init(context, frontface);
    }

    /**
     * Runs on brightnessQueue. It averages every tenth luma byte of an NV21 frame and reports
     * darkness. For a 1280x720 preview, size is 921600, the buffer holds 1382400 bytes, 92160
     * bytes are summed and the sum is divided by 92160.
     */
    private void processBrightness(byte[] bytes, Camera camera) {
        if (released) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBrightnessTime < BRIGHTNESS_INTERVAL_MS) {
            return;
        }
        lastBrightnessTime = now;
        // The size is read from the camera's current parameters, so a buffer whose length does not
        // match them fails the NV21 length check below and is skipped.
        long size = camera.getParameters().getPreviewSize().width * camera.getParameters().getPreviewSize().height;
        // Only NV21-sized frames are sampled; the first size bytes are the luminance plane
        if (Math.abs(bytes.length - size * 1.5f) < 1e-5f) {
            long sum = 0;
            for (int i = 0; i < size; i += 10) {
                sum += bytes[i] & 0xFF;
            }
            long avg = sum / (size / 10);
            int sampleIndex = brightnessSampleIndex % brightnessSamples.length;
            brightnessSamples[sampleIndex] = avg;
            // After the write the index becomes slot + 1. Slot 3 gives 4, and 4 % 4 puts the next
            // write back at slot 0.
            brightnessSampleIndex = sampleIndex + 1;

            // Dark only when every recent sample is at or below the threshold
            boolean isDark = true;
            for (long sample : brightnessSamples) {
                if (sample > BRIGHTNESS_THRESHOLD) {
                    isDark = false;
                    break;
                }
            }

            // The callback is made on every accepted sample, about every 150 ms, with the current
            // state, whether or not it changed. It runs on brightnessQueue, not the UI thread.
            if (qrScanCallback != null) {
                qrScanCallback.onDarkChanged(isDark);
            }
        }
    }

    /**
     * Inflates the layout and hooks up the main TextureView under key -1 as the main surface. It
     * also prepares the paints used by drawChild for the focus ring.
     */
    private void init(Context context, boolean front) {
        frontFacing = front;
        lowResMode = front;

        View rootView = View.inflate(context, x260ky.m720gs.a2m0t.wz00h.R.layout.layout_camera, null);
        textureView = rootView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureView);
        // When this surface becomes available, the listener creates the main renderer. That is
        // what starts the chain leading to createSurfaceTexture and initCamera.
        textureView.setSurfaceTextureListener(new FilterSurfaceListener(-1, true));
        coverView = rootView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.cover);
        addView(rootView);

        reticleSizePx = AndroidUtilities.dp(96);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(2));
        // The alpha set here is overwritten on every drawChild pass; only the RGB part lasts.
        fillPaint.setColor(0x7FFFFFFF);
    }

    /**
     * Does nothing when filterId is already selected for the current orientation. Otherwise it
     * sets the main renderer's filterType, if that renderer exists yet, and animates the
     * thumbnails. The stored index changes only later, when the posted animateFilterChange runs on
     * the UI thread.
     */
    public void applyFilter(int filterId, boolean showToast) {
        boolean sameFilter = isPortrait ? (filterId == portraitFilterIndex) : (filterId == landscapeFilterIndex);
        if (sameFilter) return;

        FilterRenderer renderer = filterRenderers.get(-1);
        if (renderer != null) renderer.filterType = filterId;

        animateToFilter(filterId);

        if (showToast) {
            String label;
            switch (filterId) {
                case FILTER_AUTO: label = LocaleController.getString("filter_Auto", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Auto); break;
                case FILTER_SKETCH: label = LocaleController.getString("filter_Sketch", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Sketch); break;
                case FILTER_VALENCIA: label = LocaleController.getString("filter_Valencia", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Valencia); break;
                case FILTER_WALDEN: label = LocaleController.getString("filter_Walden", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Walden); break;
                case FILTER_ONSS: label = LocaleController.getString("filter_ONSS", x260ky.m720gs.a2m0t.wz00h.R.string.filter_ONSS); break;
                case FILTER_XPRO: label = LocaleController.getString("filter_Xpro", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Xpro); break;
                case FILTER_LOMO: label = LocaleController.getString("filter_Lomo", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Lomo); break;
                // Ids outside 0..6 show an empty toast.
                default: label = ""; break;
            }
            AndroidUtilities.showCustomToast(createLabel(label));
        }
    }

    /**
     * Completion callback passed to CameraSession.focusToRect. It only tells the delegate that
     * focusing has ended.
     */
    private void onFocusDone(boolean success, Camera camera) {
        if (delegate != null) {
            delegate.onFocusStateChanged(false);
        }
    }

    /**
     * First callback given to CameraController.open. It configures the camera, then recomputes the
     * preview transform now that previewSize is known.
     */
    private void onCameraReady() {
        if (cameraSession != null) {
            cameraSession.configureCamera();
        }
        refreshPreviewTransform();
    }

    /**
     * Second callback given to CameraController.open. qrMode is read here, so enableQrMode must be
     * called before the preview starts, or onPreviewFrame never receives frames for this session.
     */
    private void onPreviewStarted() {
        if (delegate != null) {
            delegate.onCameraStarted(cameraSession.cameraInfo.camera);
        }
        if (qrMode) {
            cameraSession.cameraInfo.camera.setPreviewCallback(this);
        }
    }

    /**
     * Used only when the selected filter of that orientation is Auto (index 0). It instantly
     * (duration 0) shifts the other six thumbnails by SLIDE_OFFSET_PX. The strip then starts in
     * the rest state that animateFilterChange keeps: selected item at 0, the rest shifted.
     */
    private void slideFilterViews(boolean portrait) {
        AnimatorSet animatorSet = new AnimatorSet();
        String property = portrait ? "translationY" : "translationX";

        if (portrait) {
            if (portraitFilterIndex != 0) return;
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(sketchFilterView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(onssFilterView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(valenciaFilterView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(waldenFilterView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(xproFilterView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(lomoFilterView, property, 0, SLIDE_OFFSET_PX)
            );
        } else {
            if (landscapeFilterIndex != 0) return;
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(landscapeSketchView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(landscapeOnssView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(landscapeValenciaView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(landscapeWaldenView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(landscapeXproView, property, 0, SLIDE_OFFSET_PX),
                    ObjectAnimator.ofFloat(landscapeLomoView, property, 0, SLIDE_OFFSET_PX)
            );
        }
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * Wraps processBrightness so that any exception, for example from getParameters, is printed
     * and dropped instead of escaping the queued runnable.
     */
    private void processFrameSafely(byte[] data, Camera camera) {
        try {
            processBrightness(data, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new index for the current orientation before animating. It then slides the
     * previous thumbnail from 0 to the offset and the new one from the offset back to 0. Duration
     * 0 applies the end state at once.
     */
    private void animateFilterChange(int newFilterIndex, int duration) {
        int oldIndex = isPortrait ? portraitFilterIndex : landscapeFilterIndex;
        View fromView = getFilterView(oldIndex, isPortrait);
        View toView = getFilterView(newFilterIndex, isPortrait);

        if (isPortrait) {
            portraitFilterIndex = newFilterIndex;
        } else {
            landscapeFilterIndex = newFilterIndex;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        String property = isPortrait ? "translationY" : "translationX";
        String reverseProperty = isPortrait ? "translationY" : "translationX";

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(fromView, property, 0, SLIDE_OFFSET_PX),
                ObjectAnimator.ofFloat(toView, reverseProperty, SLIDE_OFFSET_PX, 0)
        );
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * Scrolls the strip of the given orientation toward its selected thumbnail. It returns unless
     * both strips and both selected views exist. Worked example: max scroll 600, other strip
     * scrolled 200, view dimension 150 gives a target of 600 - 200 - 150 = 250, plus 4dp.
     */
    private void scrollToSelectedFilter(boolean portrait) {
        View portraitView = getFilterView(portraitFilterIndex, true);
        View landscapeView = getFilterView(landscapeFilterIndex, false);

        if (portraitView == null || landscapeView == null ||
                filterScrollView == null || filterScrollViewLandscape == null) {
            return;
        }

        if (portrait) {
            int portraitHeight = portraitView.getMeasuredWidth();
            int scrollAmount = filterScrollView.getMaxScrollAmount();
            int verticalOffset = filterScrollViewLandscape.getScrollY();
            scrollAmount -= verticalOffset;
            scrollAmount -= portraitHeight;
            filterScrollView.scrollTo(scrollAmount + AndroidUtilities.dp(4), 0);
        } else {
            int landscapeWidth = landscapeView.getMeasuredHeight();
            int scrollAmount = filterScrollViewLandscape.getMaxScrollAmount();
            int horizontalOffset = filterScrollView.getScrollX();
            scrollAmount -= horizontalOffset;
            scrollAmount -= landscapeWidth;
            filterScrollViewLandscape.scrollTo(0, scrollAmount + AndroidUtilities.dp(4));
        }
    }

    /**
     * Posts the initial slide to the UI thread, because the setup methods may run before layout
     * and the animators must start on the UI thread.
     */
    private void postSlideFilters(boolean portrait) {
        AndroidUtilities.runOnUIThread(() -> slideFilterViews(portrait));
    }

    /**
     * Default filter switch animation of 300 ms.
     */
    private void animateToFilter(int newFilterIndex) {
        animateToFilterWithDuration(newFilterIndex, 300);
    }

    /**
     * Always posts, even when already on the UI thread, so the index update and animation run
     * after the current call returns.
     */
    private void animateToFilterWithDuration(int newFilterIndex, int duration) {
        AndroidUtilities.runOnUIThread(() -> animateFilterChange(newFilterIndex, duration));
    }

    /**
     * Wires the strip for the given orientation on first use. The strip of the current orientation
     * is VISIBLE only when useFilter is set. Any other strip is GONE when its counterpart exists
     * and INVISIBLE otherwise. Example: portrait, filters on, both strips wired gives portrait
     * VISIBLE and landscape GONE.
     */
    private void updateFilterViewsVisibility(boolean portrait) {
        if (portrait) {
            setupPortraitFilters(portraitFilterContainer);
        } else {
            setupLandscapeFilters(landscapeFilterContainer);
        }

        if (filterScrollView != null) {
            int visibility;
            if (portrait && useFilter) {
                visibility = VISIBLE;
            } else if (filterScrollViewLandscape != null) {
                visibility = GONE;
            } else {
                visibility = INVISIBLE;
            }
            filterScrollView.setVisibility(visibility);
        }

        if (filterScrollViewLandscape != null) {
            int visibility;
            if (!portrait && useFilter) {
                visibility = VISIBLE;
            } else if (filterScrollView != null) {
                visibility = GONE;
            } else {
                visibility = INVISIBLE;
            }
            filterScrollViewLandscape.setVisibility(visibility);
        }

        if (needsRelayout) {
            needsRelayout = false;
            // isPortrait already holds the new orientation, so the index taken from the previous
            // orientation is applied with no animation. The selection then carries over, and the
            // scroll waits 5 ms so the new strip has been laid out.
            int filterIndex = portrait ? landscapeFilterIndex : portraitFilterIndex;
            animateToFilterWithDuration(filterIndex, 0);
            AndroidUtilities.runOnUIThreadDelayed(() -> scrollToSelectedFilter(portrait), 5);
        }
    }

    /**
     * Builds the matrix that makes the camera buffer cover the view without distortion and maps it
     * onto textureView. It also rebuilds inverseTransform for focus areas. Buffer width and height
     * are swapped relative to the view in portrait, hence the cross ratios below.
     */
    private void updatePreviewTransform(int width, int height, int displayRotation) {
        float scale;
        previewTransform.reset();

        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();
        int centerX = surfaceWidth / 2;
        int centerY = surfaceHeight / 2;

        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (!isPortrait && useFilter) {
                    needsRelayout = true;
                }
                isPortrait = true;
                // Cover scale: the larger of the two fit ratios, so both sides are filled and the
                // overflow is cropped. With a 1080x2340 view and a 1280x720 buffer, max(2340/1280
                // = 1.83, 1080/720 = 1.5) gives 1.83.
                scale = Math.max((surfaceHeight + topOffset) / (float) width, (surfaceWidth + bottomOffset) / (float) height);
                break;
            default:
                if (isPortrait && useFilter) {
                    needsRelayout = true;
                }
                isPortrait = false;
                scale = Math.max((surfaceHeight + topOffset) / (float) height, (surfaceWidth + bottomOffset) / (float) width);
                break;
        }

        if (useFilter) {
            updateFilterViewsVisibility(isPortrait);
        }

        // These undo TextureView's own stretch of the buffer to the view and apply the cover
        // scale. Continuing the example, scaleX = 720 * 1.83 / 1080 = 1.22 and scaleY = 1280 *
        // 1.83 / 2340 = 1.0, so only the width overflows.
        float scaleX = height * scale / surfaceWidth;
        float scaleY = width * scale / surfaceHeight;
        previewTransform.postScale(scaleX, scaleY, centerX, centerY);

        switch (displayRotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // ROTATION_90 is 1 and ROTATION_270 is 3, giving -90 and +90 degrees around the
                // view center.
                previewTransform.postRotate(90 * (displayRotation - 2), centerX, centerY);
                break;
            case Surface.ROTATION_180:
                previewTransform.postRotate(180.0f, centerX, centerY);
                break;
        }

        if (mirrored) {
            // Applied after the rotation, so the flip is always horizontal in view space whatever
            // the display rotation.
            previewTransform.postScale(-1.0f, 1.0f, centerX, centerY);
        }

        if (topOffset != 0 || bottomOffset != 0) {
            // Integer halves: a bottomOffset of 100 shifts the picture 50 px left, and a topOffset
            // of 100 shifts it 50 px up. This centers the enlargement that the offsets added to
            // the scale.
            previewTransform.postTranslate(-bottomOffset / 2, -topOffset / 2);
        }

        textureView.setTransform(previewTransform);

        // Maps view coordinates into the camera's -1000..1000 focus area space
        Matrix inverted = new Matrix();
        if (cameraSession != null) {
            inverted.postRotate(cameraSession.getDisplayOrientation());
        }
        // The forward matrix spans the camera's 2000-unit area across the view and moves its
        // origin to the center. After inversion, view x 0 on a 1080-px-wide view maps to -1000 and
        // x 540 maps to 0, before any rotation.
        inverted.postScale(surfaceWidth / 2000f, surfaceHeight / 2000f);
        inverted.postTranslate(surfaceWidth / 2f, surfaceHeight / 2f);
        inverted.invert(inverseTransform);
    }

    /**
     * Fits a thumbnail so the buffer's shorter side spans the view height, cropping the rest. With
     * a 1280x720 buffer in a 200x200 view, scale is 200/720 = 0.278, scaleX is 1.0 and scaleY is
     * 1.78.
     */
    private void applyCoverTransform(int width, int height, TextureView tv) {
        Matrix matrix = new Matrix();
        int surfaceWidth = tv.getWidth();
        int surfaceHeight = tv.getHeight();
        int centerX = surfaceWidth / 2;
        int centerY = surfaceHeight / 2;
        int minDimension = width > height ? height : width;
        float scale = 1.0f * surfaceHeight / minDimension;
        float scaleX = height * scale / surfaceWidth;
        float scaleY = width * scale / surfaceHeight;
        matrix.postScale(scaleX, scaleY, centerX, centerY);
        tv.setTransform(matrix);
    }

    /**
     * Builds a square of reticleSizePx * scale around the touch point, kept inside the view. It is
     * then mapped through inverseTransform into camera focus coordinates. At 3x density, 96dp is
     * 288 px, so a touch at (10,10) gives left = clamp(10 - 144, 0, width - 288) = 0.
     */
    private Rect computeFocusRect(float touchX, float touchY, float scale) {
        int sizePx = (int) (reticleSizePx * scale);
        int halfSize = sizePx / 2;

        int left = clamp((int) touchX - halfSize, 0, getWidth() - sizePx);
        int top = clamp((int) touchY - halfSize, 0, getHeight() - sizePx);
        RectF rectF = new RectF(left, top, left + sizePx, top + sizePx);

        inverseTransform.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Requires the view's context to be an Activity, since the display rotation is read through
     * its window manager. It does nothing until previewSize has been chosen.
     */
    private void refreshPreviewTransform() {
        if (previewSize == null) return;

        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        updatePreviewTransform(previewSize.width, previewSize.height, display.getRotation());
    }

    /**
     * The max test comes first, so when max < min, for example a view smaller than the focus
     * square, the result is max.
     */
    private int clamp(int value, int min, int max) {
        return value > max ? max : (value < min ? min : value);
    }

    /**
     * Only NotFoundException becomes null; other exceptions from the reader reach decodeQrFrame,
     * which catches them.
     */
    private Result decodeQr(BinaryBitmap bitmap) {
        try {
            return qrReader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One listener per TextureView, identified by its renderer key. The main flag is true only for
     * the full-size preview created in init.
     */
    class FilterSurfaceListener implements TextureView.SurfaceTextureListener {
        private int filterKey;
        private boolean mainSurface;

        public FilterSurfaceListener(int filterKey) {
            this.filterKey = filterKey;
        }

        public FilterSurfaceListener(int filterKey, boolean isMain) {
            this.filterKey = filterKey;
            this.mainSurface = isMain;
        }

        /**
         * Creates and starts the renderer for this key the first time its surface appears. If a
         * renderer is already registered, only the frame handler is set again.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            FilterRenderer renderer = filterRenderers.get(filterKey);
            if (renderer == null) {
                renderer = new FilterRenderer();
                filterRenderers.put(filterKey, renderer);

                if (mainSurface) {
                    // The main renderer starts with the portrait selection, Auto by default. Each
                    // thumbnail renderer passes its own key as the filter argument.
                    int renderFilter = (portraitFilterIndex != FILTER_AUTO) ? portraitFilterIndex : FILTER_AUTO;
                    renderer.setup(surface, renderFilter, getContext(), true);
                } else {
                    renderer.setup(surface, filterKey, getContext(), false);
                }

                // The surface size is stored before start so the renderer has its dimensions from
                // the first frame.
                renderer.surfaceWidth = width;
                renderer.surfaceHeight = height;
                renderer.start();
            }
            renderer.setFrameHandler(CameraView.this);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            FilterRenderer renderer = filterRenderers.get(filterKey);
            if (renderer != null) {
                renderer.finish();
                filterRenderers.remove(filterKey);
            }
            // Only the main surface's destruction closes the camera session. Thumbnails going away
            // just stop their renderers.
            if (filterKey == -1 && cameraSession != null) {
                CameraController.getInstance().close(cameraSession, null, null);
            }
            // false tells TextureView not to release this SurfaceTexture itself when it is
            // destroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Only the main preview's size affects the preview transform and focus mapping.
            if (filterKey == -1) {
                refreshPreviewTransform();
            }
            FilterRenderer renderer = filterRenderers.get(filterKey);
            if (renderer != null) {
                renderer.surfaceHeight = height;
                renderer.surfaceWidth = width;
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Fires onCameraInit at most once per session, on the first main-surface update after
            // the session is initialized.
            if (filterKey == -1 && !readyNotified && cameraSession != null && cameraSession.isInitialized()) {
                if (delegate != null) {
                    delegate.onCameraInit();
                }
                readyNotified = true;
            }
        }
    }

    /**
     * Starts autofocus on a reticle-sized area and metering on an area 1.5 times that size, both
     * around the touch point. The focus ring animation starts even when no session is open.
     */
    public void focusAt(int x, int y) {
        Rect focusRect = computeFocusRect(x, y, 1.0f);
        Rect meteringRect = computeFocusRect(x, y, 1.5f);

        if (cameraSession != null) {
            if (delegate != null) {
                delegate.onFocusStateChanged(true);
            }
            cameraSession.focusToRect(focusRect, meteringRect,
                    (success, camera) -> onFocusDone(success, camera));
        }

        // Restarts the ring animation from scale 0 with both alphas at full. drawChild advances it
        // on every frame until it reaches rest (1, 0, 0).
        focusRingScale = 0.0f;
        focusRingAlpha = 1.0f;
        focusFillAlpha = 1.0f;
        touchX = x;
        touchY = y;
        lastTouchTime = System.currentTimeMillis();
        invalidate();
    }

    public Bitmap captureBitmap() {
        // Reads the TextureView's current content scaled to previewWidth x previewHeight, the
        // swapped capture size.
        return textureView != null ? textureView.getBitmap(previewWidth, previewHeight) : null;
    }

    public CameraSession getCameraSession() {
        return cameraSession;
    }

    /**
     * Preview size chosen by initCamera, or null before one has been picked.
     */
    public CameraSize getPreviewSize2() {
        return previewSize;
    }

    /**
     * Moves zoom by one step, staying within 0..getMaxZoom. It does nothing without a session,
     * camera or zoom support.
     */
    public void zoom(boolean zoomIn) {
        if (cameraSession == null) return;
        Camera camera = cameraSession.cameraInfo.camera;
        if (camera == null) return;

        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) return;

        float maxZoom = params.getMaxZoom();
        int currentZoom = params.getZoom();

        if (zoomIn) {
            if (currentZoom < maxZoom) {
                ++currentZoom;
            }
        } else if (currentZoom > 0) {
            --currentZoom;
        }

        params.setZoom(currentZoom);
        camera.setParameters(params);
    }

    /**
     * A nonzero frontCamera marks a front-facing camera; the first one found ends the search.
     */
    public boolean hasFrontCamera() {
        ArrayList<CameraInfo> cameras = CameraController.getInstance().getCameras();
        for (int i = 0; i < cameras.size(); ++i) {
            if (cameras.get(i).frontCamera != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides hiding both strips, it drops their references. The null guards in
     * setupPortraitFilters and setupLandscapeFilters then allow them to be wired again later.
     */
    public void hideFilterViews() {
        useFilter = false;

        if (filterScrollViewLandscape != null) {
            filterScrollViewLandscape.setVisibility(INVISIBLE);
        }
        if (filterScrollView != null) {
            filterScrollView.setVisibility(INVISIBLE);
        }

        filterScrollViewLandscape = null;
        filterScrollView = null;
    }

    /**
     * Picks a camera, a preview size and a capture size, then opens a CameraSession on
     * surfaceTexture. The facing comes from the frontFacing field.
     */
    public void initCamera(boolean front) {
        Log.i("QrScan", "initCamera, isQrScanMode:" + qrMode);
        ArrayList<CameraInfo> cameraInfos = CameraController.getInstance().getCameras();
        if (cameraInfos == null) return;

        CameraInfo selectedCamera = null;
        CameraSize targetPreviewSize;
        CameraSize captureSize;
        int targetCaptureWidth;
        int targetCaptureHeight;

        // Takes the first camera whose facing matches; if none matches, the method returns without
        // opening anything.
        for (int i = 0; i < cameraInfos.size(); ++i) {
            CameraInfo info = cameraInfos.get(i);
            if ((frontFacing && info.frontCamera != 0) || (!frontFacing && info.frontCamera == 0)) {
                selectedCamera = info;
                break;
            }
        }

        if (selectedCamera == null) return;

        // Long side over short side of the display. 1080x2340 gives 2.17 and 1536x2048 gives 1.33.
        float screenRatio = (float) Math.max(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y) /
                Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);

        // Low-res mode aims for 480x270 at 16:9. Otherwise, displays within 0.1 of 4:3 aim for
        // 1280x960 at 4:3, and all others for 1280x720 at 16:9.
        if (lowResMode) {
            targetPreviewSize = new CameraSize(16, 9);
            targetCaptureWidth = 480;
            targetCaptureHeight = 270;
        } else {
            if (Math.abs(screenRatio - 4.0f / 3.0f) < 0.1f) {
                targetCaptureHeight = 960;
                targetPreviewSize = new CameraSize(4, 3);
            } else {
                targetCaptureHeight = 720;
                targetPreviewSize = new CameraSize(16, 9);
            }
            targetCaptureWidth = 1280;
        }

        // The preview size is picked only once the TextureView has a size. Otherwise previewSize
        // stays as it was, and without one no session is opened below.
        if (textureView.getWidth() > 0 && textureView.getHeight() > 0) {
            int screenMin = Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
            // Preview target height from the short screen side and the aspect. 1080 at 16:9 gives
            // 1080 * 9 / 16 = 607 in integer math.
            int calculatedHeight = screenMin * targetPreviewSize.height / targetPreviewSize.width;
            previewSize = CameraController.chooseOptimalSize(selectedCamera.getPreviewSizes(),
                    screenMin, calculatedHeight, targetPreviewSize);
        }

        captureSize = CameraController.chooseOptimalSize(selectedCamera.getPictureSizes(),
                targetCaptureWidth, targetCaptureHeight, targetPreviewSize);

        // Prefer a portrait-oriented size when both sides reach 1280
        if (captureSize.width >= 1280 && captureSize.height >= 1280) {
            CameraSize swappedSize;
            if (Math.abs(screenRatio - 4.0f / 3.0f) < 0.1f) {
                swappedSize = new CameraSize(3, 4);
            } else {
                swappedSize = new CameraSize(9, 16);
            }

            // Searches again with the target width and height swapped and the aspect inverted.
            CameraSize altCaptureSize = CameraController.chooseOptimalSize(
                    selectedCamera.getPictureSizes(), targetCaptureHeight, targetCaptureWidth, swappedSize);

            // The alternative is adopted only if it has a side under 1280; otherwise the first
            // choice stands.
            if (altCaptureSize.width < 1280 || altCaptureSize.height < 1280) {
                captureSize = altCaptureSize;
            }
        }

        // The sides are swapped on purpose: previewWidth receives the capture height.
        previewHeight = captureSize.width;
        previewWidth = captureSize.height;

        SurfaceTexture texture = surfaceTexture;
        // Both the chosen preview size and the camera texture must exist. The texture buffer is
        // sized to the preview before the camera writes into it.
        if (previewSize != null && texture != null) {
            texture.setDefaultBufferSize(previewSize.width, previewSize.height);
            cameraSession = new CameraSession(selectedCamera, previewSize, captureSize, 256);
            CameraController.getInstance().open(cameraSession, texture,
                    () -> onCameraReady(), () -> onPreviewStarted());
        }
    }

    /**
     * Wires the portrait strip once; while filterScrollView is set, further calls return at once.
     * Each of the seven thumbnails gets this view as click listener, a localized label and a
     * surface listener keyed 0..6. The cover transform is applied only when previewSize is known,
     * and the initial slide is posted.
     */
    public void setupPortraitFilters(View container) {
        if (container == null || filterScrollView != null) return;

        filterScrollView = container.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.filterScrollView);
        if (filterScrollView == null) return;

        autoFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutAuto);
        autoFilterView.setOnClickListener(this);
        TextView autoLabel = autoFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvAuto);
        autoLabel.setText(LocaleController.getString("filter_Auto", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Auto));
        TextureView autoTexture = autoFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewAuto);
        autoTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_AUTO));

        sketchFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutSketch);
        sketchFilterView.setOnClickListener(this);
        TextView sketchLabel = sketchFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvSketch);
        sketchLabel.setText(LocaleController.getString("filter_Sketch", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Sketch));
        TextureView sketchTexture = sketchFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewSketch);
        sketchTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_SKETCH));

        onssFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutOnss);
        onssFilterView.setOnClickListener(this);
        TextView onssLabel = onssFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvOnss);
        onssLabel.setText(LocaleController.getString("filter_ONSS", x260ky.m720gs.a2m0t.wz00h.R.string.filter_ONSS));
        TextureView onssTexture = onssFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewOnss);
        onssTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_ONSS));

        valenciaFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutValencia);
        valenciaFilterView.setOnClickListener(this);
        TextView valenciaLabel = valenciaFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvValencia);
        valenciaLabel.setText(LocaleController.getString("filter_Valencia", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Valencia));
        TextureView valenciaTexture = valenciaFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewValencia);
        valenciaTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_VALENCIA));

        waldenFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutWalden);
        waldenFilterView.setOnClickListener(this);
        TextView waldenLabel = waldenFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvWalden);
        waldenLabel.setText(LocaleController.getString("filter_Walden", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Walden));
        TextureView waldenTexture = waldenFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewWalden);
        waldenTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_WALDEN));

        xproFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutXpro);
        xproFilterView.setOnClickListener(this);
        TextView xproLabel = xproFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvXpro);
        xproLabel.setText(LocaleController.getString("filter_Xpro", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Xpro));
        TextureView xproTexture = xproFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewXpro);
        xproTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_XPRO));

        lomoFilterView = filterScrollView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutLomo);
        lomoFilterView.setOnClickListener(this);
        TextView lomoLabel = lomoFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLomo);
        lomoLabel.setText(LocaleController.getString("filter_Lomo", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Lomo));
        TextureView lomoTexture = lomoFilterView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLomo);
        lomoTexture.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_LOMO));

        if (previewSize != null) {
            applyCoverTransform(previewSize.width, previewSize.height, autoTexture);
            applyCoverTransform(previewSize.width, previewSize.height, sketchTexture);
            applyCoverTransform(previewSize.width, previewSize.height, onssTexture);
            applyCoverTransform(previewSize.width, previewSize.height, valenciaTexture);
            applyCoverTransform(previewSize.width, previewSize.height, waldenTexture);
            applyCoverTransform(previewSize.width, previewSize.height, xproTexture);
            applyCoverTransform(previewSize.width, previewSize.height, lomoTexture);
        }

        postSlideFilters(true);
    }

    /**
     * Same wiring as the portrait strip, but with renderer keys 7..13 so onFrameAvailable can tell
     * the strips apart. Each thumbnail texture is also rotated -90 degrees.
     */
    public void setupLandscapeFilters(View container) {
        if (container == null || filterScrollViewLandscape != null) return;

        filterScrollViewLandscape = container.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.filterScrollViewLandscape);
        if (filterScrollViewLandscape == null) return;

        landscapeAutoView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutAuto);
        landscapeAutoView.setOnClickListener(this);
        TextView autoLabel = landscapeAutoView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeAuto);
        autoLabel.setText(LocaleController.getString("filter_Auto", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Auto));
        TextureView autoTexture = landscapeAutoView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeAuto);
        autoTexture.setSurfaceTextureListener(new FilterSurfaceListener(7));
        autoTexture.setRotation(-90);

        landscapeSketchView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutSketch);
        landscapeSketchView.setOnClickListener(this);
        TextView sketchLabel = landscapeSketchView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeSketch);
        sketchLabel.setText(LocaleController.getString("filter_Sketch", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Sketch));
        TextureView sketchTexture = landscapeSketchView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeSketch);
        sketchTexture.setSurfaceTextureListener(new FilterSurfaceListener(8));
        sketchTexture.setRotation(-90);

        landscapeOnssView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutOnss);
        landscapeOnssView.setOnClickListener(this);
        TextView onssLabel = landscapeOnssView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeOnss);
        onssLabel.setText(LocaleController.getString("filter_ONSS", x260ky.m720gs.a2m0t.wz00h.R.string.filter_ONSS));
        TextureView onssTexture = landscapeOnssView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeOnss);
        onssTexture.setSurfaceTextureListener(new FilterSurfaceListener(9));
        onssTexture.setRotation(-90);

        landscapeValenciaView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutValencia);
        landscapeValenciaView.setOnClickListener(this);
        TextView valenciaLabel = landscapeValenciaView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeValencia);
        valenciaLabel.setText(LocaleController.getString("filter_Valencia", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Valencia));
        TextureView valenciaTexture = landscapeValenciaView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeValencia);
        valenciaTexture.setSurfaceTextureListener(new FilterSurfaceListener(10));
        valenciaTexture.setRotation(-90);

        landscapeWaldenView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutWalden);
        landscapeWaldenView.setOnClickListener(this);
        TextView waldenLabel = landscapeWaldenView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeWalden);
        waldenLabel.setText(LocaleController.getString("filter_Walden", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Walden));
        TextureView waldenTexture = landscapeWaldenView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeWalden);
        waldenTexture.setSurfaceTextureListener(new FilterSurfaceListener(11));
        waldenTexture.setRotation(-90);

        landscapeXproView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutXpro);
        landscapeXproView.setOnClickListener(this);
        TextView xproLabel = landscapeXproView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeXpro);
        xproLabel.setText(LocaleController.getString("filter_Xpro", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Xpro));
        TextureView xproTexture = landscapeXproView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeXpro);
        xproTexture.setSurfaceTextureListener(new FilterSurfaceListener(12));
        xproTexture.setRotation(-90);

        landscapeLomoView = filterScrollViewLandscape.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutLomo);
        landscapeLomoView.setOnClickListener(this);
        TextView lomoLabel = landscapeLomoView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvLandscapeLomo);
        lomoLabel.setText(LocaleController.getString("filter_Lomo", x260ky.m720gs.a2m0t.wz00h.R.string.filter_Lomo));
        TextureView lomoTexture = landscapeLomoView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLomo);
        lomoTexture.setSurfaceTextureListener(new FilterSurfaceListener(13));
        lomoTexture.setRotation(-90);

        if (previewSize != null) {
            applyCoverTransform(previewSize.width, previewSize.height, autoTexture);
            applyCoverTransform(previewSize.width, previewSize.height, sketchTexture);
            applyCoverTransform(previewSize.width, previewSize.height, onssTexture);
            applyCoverTransform(previewSize.width, previewSize.height, valenciaTexture);
            applyCoverTransform(previewSize.width, previewSize.height, waldenTexture);
            applyCoverTransform(previewSize.width, previewSize.height, xproTexture);
            applyCoverTransform(previewSize.width, previewSize.height, lomoTexture);
        }

        postSlideFilters(false);
    }

    public boolean isFilterEnabled() {
        return useFilter;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public boolean isReady() {
        return readyNotified;
    }

    /** Whether the open camera offers picture sizes, so a photo can be taken. */
    public boolean isPhotoAvailable() {
        return cameraSession != null && !cameraSession.cameraInfo.pictureSizes.isEmpty();
    }

    /**
     * Delivers decoded text only while scanning is enabled. A null result or null text is ignored,
     * and exceptions thrown by the callback are printed and dropped.
     */
    public void onQrScanned(QrScanResult result) {
        if (!qrScanEnabled) return;

        String qrContent = result == null ? null : result.text;
        if (qrContent == null) return;

        try {
            if (qrScanCallback != null) {
                qrScanCallback.onQrCodeScanned(qrContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the camera texture's transform into the renderer's array; it does nothing when there
     * is no texture.
     */
    @Override
    public void getTransformMatrix(float[] matrix) {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.getTransformMatrix(matrix);
            } catch (Exception e) {
                FileLog.w(TAG + ":e=" + e.getMessage());
            }
        }
    }

    /**
     * Decodes the whole frame as planar YUV, using its first width * height bytes as luminance. It
     * returns null when no code is found or the text is empty. isRetry does not affect the
     * decoding below.
     */
    public QrScanResult decodeQrFrame(byte[] data, int width, int height, boolean isRetry) {
        // Hints are reloaded before every frame, so changes made through DecodeHintsHolder apply
        // to the next decode.
        qrReader.setHints(DecodeHintsHolder.INSTANCE.getHints());
        LuminanceSource source = new PlanarYUVLuminanceSource(
                data, width, height, 0, 0, width, height, false);
        Result result = null;

        // Try the cheaper binarizer first, then the hybrid one, then the inverted image
        try {
            result = decodeQr(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            if (result == null) {
                result = decodeQr(new BinaryBitmap(new HybridBinarizer(source)));
            }
            if (result == null) {
                // The inverted source lets codes drawn light on a dark background be found.
                result = decodeQr(new BinaryBitmap(new HybridBinarizer(source.invert())));
            }
        } catch (Exception e) {
        } finally {
            // The reset runs whatever happened. Exceptions other than NotFoundException are
            // swallowed and leave result null.
            qrReader.reset();
        }

        if (result == null) return null;
        String text = result.getText();
        return TextUtils.isEmpty(text) ? null : new QrScanResult(text);
    }

    /**
     * Lets the renderer detach the camera texture from its GL context; failures are only logged.
     */
    @Override
    public void detachFromGLContext() {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.detachFromGLContext();
            } catch (Exception e) {
                FileLog.w(TAG + ":e=" + e.getMessage());
            }
        }
    }

    /**
     * Used at the next updatePreviewTransform, which runs on layout or on a size change, not
     * immediately. It enlarges the cover scale and shifts the picture left by half its value.
     */
    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    /**
     * Attaches the camera texture to the calling renderer's GL context under texName; failures are
     * only logged.
     */
    @Override
    public void attachToGLContext(int texName) {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.attachToGLContext(texName);
            } catch (Exception e) {
                FileLog.w(TAG + ":e=" + e.getMessage());
            }
        }
    }

    /**
     * Used at the next updatePreviewTransform. It enlarges the cover scale and shifts the picture
     * up by half its value.
     */
    public void setTopOffset(int offset) {
        topOffset = offset;
    }

    /**
     * Creates the camera texture only on the first call; later calls do nothing. The constructor
     * attaches the texture to the caller's current GL context, so this must run on a GL thread.
     */
    @Override
    public synchronized void createSurfaceTexture(int texName) {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(texName);
            surfaceTexture.setOnFrameAvailableListener(this);
            // The camera is opened right away, now that a texture exists for it to write into.
            initCamera(frontFacing);

            // Detached after creation, leaving the texture free for attachToGLContext from
            // whichever renderer draws next.
            if (surfaceTexture != null) {
                surfaceTexture.detachFromGLContext();
            }
        }
    }

    /**
     * Shows or removes the cover view from the inflated layout over the preview.
     */
    public void setCoverVisible(boolean visible) {
        if (coverView != null) {
            coverView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Draws the tap-to-focus animation over each child, so it sits above the preview. It stops
     * drawing once scale is 1 and both alphas are 0, which is also the initial state.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawTime) {
        boolean result = super.drawChild(canvas, child, drawTime);

        if (focusRingScale != 1 || focusRingAlpha != 0 || focusFillAlpha != 0) {
            // Ring radius: the stroke circle shrinks from 60dp to 30dp while the filled disc grows
            // from 0 to 30dp.
            int maxRadius = AndroidUtilities.dp(30);
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastTouchTime;

            // Caps the step at 17 ms, one 60 fps frame, so a long pause or a backward clock jump
            // cannot skip the animation.
            if (deltaTime < 0 || deltaTime > 17) {
                deltaTime = 17;
            }

            lastTouchTime = currentTime;

            // The stroke paint follows focusFillAlpha and the fill paint follows focusRingAlpha.
            // The disc therefore fades in the second phase and the outline in the third.
            ringPaint.setAlpha((int) (interpolator.getInterpolation(focusFillAlpha) * 255));
            fillPaint.setAlpha((int) (interpolator.getInterpolation(focusRingAlpha) * 0x7f));
            float interpolatedScale = interpolator.getInterpolation(focusRingScale);

            canvas.drawCircle(touchX, touchY,
                    ((1.0f - interpolatedScale) * maxRadius + maxRadius), ringPaint);
            canvas.drawCircle(touchX, touchY, interpolatedScale * maxRadius, fillPaint);

            // Three phases in a row, each requesting another frame: scale 0 to 1 over 200 ms, then
            // the disc fades over 150 ms, then the outline fades over 150 ms.
            if (focusRingScale < 1) {
                focusRingScale += deltaTime / 200.0f;
                if (focusRingScale > 1) {
                    focusRingScale = 1;
                }
                invalidate();
            } else if (focusRingAlpha != 0) {
                focusRingAlpha -= deltaTime / 150.0f;
                if (focusRingAlpha < 0) {
                    focusRingAlpha = 0;
                }
                invalidate();
            } else if (focusFillAlpha != 0) {
                focusFillAlpha -= deltaTime / 150.0f;
                if (focusFillAlpha < 0) {
                    focusFillAlpha = 0;
                }
                invalidate();
            }
        }

        return result;
    }

    /**
     * Latches the newest camera frame into the texture for the renderer; failures are only logged.
     */
    @Override
    public void updateTexImage() {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                FileLog.w(TAG + ":e=" + e.getMessage());
            }
        }
    }

    public void setDelegate(CameraViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMirrored(boolean mirror) {
        mirrored = mirror;
    }

    public void setQrCallback(QrScanCallback callback) {
        qrScanCallback = callback;
    }

    /**
     * Must be called before the preview starts, since onPreviewStarted reads the flag to register
     * the preview callback.
     */
    public void enableQrMode() {
        qrMode = true;
    }

    /**
     * Lets onPreviewFrame start decode tasks and onQrScanned deliver results.
     */
    public void startQrScan() {
        qrScanEnabled = true;
    }

    /**
     * Stops delivery and cancels the running decode task, if any. Brightness sampling continues as
     * long as preview frames arrive.
     */
    public void stopQrScan() {
        qrScanEnabled = false;
        if (qrTask != null) {
            qrTask.stopTask();
            qrTask = null;
        }
    }

    /**
     * Closes the current session, flips facing and opens the other camera on the same texture.
     * lowResMode stays as set at construction.
     */
    public void toggleCamera() {
        if (cameraSession != null) {
            CameraController.getInstance().close(cameraSession, null, null);
            cameraSession = null;
        }
        readyNotified = false;
        frontFacing = !frontFacing;
        // readyNotified was cleared above, so onCameraInit fires again once the new camera
        // delivers frames.
        initCamera(frontFacing);
    }

    /**
     * Always shows the filter name toast.
     */
    public void selectFilter(int filterId) {
        applyFilter(filterId, true);
    }

    /**
     * The portrait and landscape containers of a filter map to the same id, so either strip
     * selects the same filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutAuto:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutAuto:
                selectFilter(FILTER_AUTO);
                break;
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutSketch:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutSketch:
                selectFilter(FILTER_SKETCH);
                break;
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutOnss:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutOnss:
                selectFilter(FILTER_ONSS);
                break;
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutValencia:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutValencia:
                selectFilter(FILTER_VALENCIA);
                break;
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutWalden:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutWalden:
                selectFilter(FILTER_WALDEN);
                break;
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutXpro:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutXpro:
                selectFilter(FILTER_XPRO);
                break;
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLayoutLomo:
            case x260ky.m720gs.a2m0t.wz00h.R.id.textureViewLandscapeLayoutLomo:
                selectFilter(FILTER_LOMO);
                break;
            default:
                break;
        }
    }

    /**
     * Wakes renderers waiting on their own monitor when a camera frame arrives. Portrait with
     * filters on wakes keys -1..6, landscape wakes -1 and 7..13, and with filters off only -1 is
     * woken.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Key -1 is the main preview; 0..6 are portrait thumbnails, 7..13 landscape thumbnails
        for (int i = -1; i < FILTER_COUNT * 2; ++i) {
            if (useFilter || i == -1) {
                boolean portraitFilter = i < FILTER_COUNT;
                if ((isPortrait && portraitFilter) || (!isPortrait && (i == -1 || !portraitFilter))) {
                    FilterRenderer renderer = filterRenderers.get(i);
                    if (renderer != null) {
                        // notify must be called while holding the renderer's monitor, hence the
                        // synchronized block.
                        synchronized (renderer) {
                            renderer.notify();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every layout pass recomputes the preview transform, since it depends on the view size and
     * display rotation.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refreshPreviewTransform();
    }

    /**
     * Runs once per preview frame after onPreviewStarted registered this view. Brightness sampling
     * is queued for every frame and throttled there.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        brightnessQueue.postRunnable(() -> processFrameSafely(data, camera));

        if (qrScanEnabled) {
            // Only one decode at a time: frames arriving while a task is pending or running are
            // not decoded.
            if (qrTask == null ||
                    (qrTask.getStatus() != AsyncTask.Status.PENDING &&
                            qrTask.getStatus() != AsyncTask.Status.RUNNING)) {

                qrTask = new QrDecodeTask(camera, data, this, QrCodeUtils.getScanArea(getContext())).startTask();
            }
        }
    }

    /**
     * Steps through the seven filters with wrap-around. From 0 going back, -1 + 7 = 6; from 6
     * going forward, 7 % 7 = 0.
     */
    public void selectNextFilter(boolean forward) {
        int currentIndex = isPortrait ? portraitFilterIndex : landscapeFilterIndex;
        int nextIndex;

        if (isPortrait) {
            nextIndex = forward ? currentIndex + 1 : currentIndex - 1;
            if (nextIndex < 0) nextIndex += FILTER_COUNT;
            nextIndex %= FILTER_COUNT;
        } else {
            nextIndex = forward ? currentIndex + 1 : currentIndex - 1;
            if (nextIndex < 0) nextIndex += FILTER_COUNT;
            nextIndex %= FILTER_COUNT;
        }

        selectFilter(nextIndex);
    }

    /**
     * The containers and orientation are always stored. Visibility is updated only when useFilter
     * actually changes; otherwise the next updatePreviewTransform picks up the stored containers.
     */
    public void setFilterViews(boolean useFilter, View portraitContainer, View landscapeContainer, boolean portrait) {
        portraitFilterContainer = portraitContainer;
        landscapeFilterContainer = landscapeContainer;
        isPortrait = portrait;

        if (this.useFilter == useFilter) return;
        this.useFilter = useFilter;
        updateFilterViewsVisibility(portrait);
    }

    public void setZoomLevel(int level) {
        if (cameraSession == null) return;
        Camera camera = cameraSession.cameraInfo.camera;
        if (camera == null) return;

        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) return;

        // Levels outside 0..getMaxZoom are ignored, not clamped.
        if (level < 0 || level > params.getMaxZoom()) return;
        params.setZoom(level);
        camera.setParameters(params);
    }

    /**
     * Marks the view released so queued brightness jobs exit, ends any focus state shown by the
     * delegate, and frees the camera texture. It then destroys and closes the session.
     */
    public void release(boolean async, final Runnable completion) {
        released = true;

        if (delegate != null) {
            delegate.onFocusStateChanged(false);
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (cameraSession != null) {
            cameraSession.destroy();
            // For a synchronous release a new Semaphore(0) is handed to close; for an async one
            // null is passed. completion is passed in both cases.
            CameraController.getInstance().close(cameraSession, !async ? new Semaphore(0) : null, completion);
        }
    }

    /**
     * Callbacks from this view: onCameraInit once per session on its first frame,
     * onFocusStateChanged around tap-to-focus and on release, and onCameraStarted when the preview
     * starts, with the open Camera.
     */
    public interface CameraViewDelegate {
        void onCameraInit();

        void onFocusStateChanged(boolean focusing);

        void onCameraStarted(Camera camera);
    }
}
