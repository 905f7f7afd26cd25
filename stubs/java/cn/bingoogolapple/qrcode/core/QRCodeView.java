/*
 * Stand-in for QRCodeView of the QR scanner view library (cn.bingoogolapple.qrcode.core), the view
 * the scan screen lays out and drives; ZXingView decodes with zxing-core. It has no camera: runs
 * and tests show it a code by feeding a picture, decodeQRCode(Bitmap) or decodeQRCode(String
 * picturePath), or the text a code holds, spotText(String). As with the real camera preview, a
 * fed code is read only while spotting: the first one read goes to Delegate.onScanQRCodeSuccess
 * on the main thread and stops spotting until startSpotAndShowRect runs again. A picture with no
 * code is passed over, as a preview frame with no code is. A fed picture whose mean brightness is
 * below 60 of 255 reports dark to Delegate.onCameraAmbientBrightnessChanged, any other light.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    private static final int AMBIENT_BRIGHTNESS_DARK = 60;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** There is no camera to open. */
    public void startCamera() {
    }

    public void stopCamera() {
        spotting = false;
        scanBoxView.setVisibility(GONE);
    }

    public void startSpotAndShowRect() {
        startCamera();
        spotting = true;
        scanBoxView.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Shows the camera a picture; may be called from any thread. */
    public void decodeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long sum = 0;
        for (int p : pixels) {
            sum += (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
        }
        boolean isDark = sum / pixels.length < AMBIENT_BRIGHTNESS_DARK;
        String result = processBitmapData(width, height, pixels);
        mainHandler.post(() -> {
            if (spotting && delegate != null) {
                delegate.onCameraAmbientBrightnessChanged(isDark);
            }
            onPostParseData(result);
        });
    }

    public void decodeQRCode(String picturePath) {
        decodeQRCode(BitmapFactory.decodeFile(picturePath));
    }

    /** Shows the camera a code that holds this text; may be called from any thread. */
    public void spotText(String text) {
        mainHandler.post(() -> onPostParseData(text));
    }

    private void onPostParseData(String result) {
        if (!spotting || delegate == null || TextUtils.isEmpty(result)) {
            return;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(result);
    }

    /** Returns the text of the code in the ARGB picture, or null when it holds none. */
    protected abstract String processBitmapData(int width, int height, int[] pixels);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
