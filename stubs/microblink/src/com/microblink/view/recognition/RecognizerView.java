/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.BarcodeType;
import com.microblink.recognizers.blinkbarcode.bardecoder.BarDecoderRecognizerSettings;
import com.microblink.recognizers.blinkbarcode.bardecoder.BarDecoderScanResult;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.blinkbarcode.zxing.ZXingScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/** The camera view that scans: once resumed, it reads the frame and reports what it recognised. */
public class RecognizerView extends FrameLayout {
    /** The system property naming the image file that stands for the camera's picture. */
    public static final String FRAME_PROPERTY = "adr.cameraFrame";

    private RecognitionSettings settings = new RecognitionSettings();
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private boolean licensed;
    private boolean running;

    public RecognizerView(Context context) {
        super(context);
    }

    public void setRecognitionSettings(RecognitionSettings settings) {
        this.settings = settings;
    }

    /** Set only where a licence was accepted; nothing here accepts one (tests put it). */
    private static boolean accepted;

    /** The licence server is not reachable from here, so every key is refused. */
    public void setLicenseKey(String licenseKey) throws InvalidLicenceKeyException {
        if (!accepted) {
            throw new InvalidLicenceKeyException("The licence key is not valid.");
        }
        licensed = true;
    }

    public void setScanResultListener(ScanResultListener listener) {
        this.scanResultListener = listener;
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
        this.cameraEventsListener = listener;
    }

    public void setAspectMode(CameraAspectMode mode) {
        // This only sets the foreground gravity, unlike the library, where the mode decides how
        // the camera preview fills the view.
        setForegroundGravity(mode == CameraAspectMode.ASPECT_FILL ? android.view.Gravity.FILL : android.view.Gravity.CENTER);
    }

    public void create() {
        running = false;
    }

    public void start() {
        // Scanning starts only after setLicenseKey succeeded; otherwise resume and pause return
        // without any callback.
        running = licensed;
    }

    /** Takes the frame and scans it, when the licence was accepted. */
    public void resume() {
        if (!running) {
            return;
        }
        if (cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStarted();
        }
        // One image is scanned once per resume and reported at most once, unlike the library,
        // which keeps scanning camera frames. An image with no code found reports nothing.
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
        if (frame == null) {
            if (cameraEventsListener != null) {
                cameraEventsListener.onError(new IllegalStateException("No camera frame at " + path));
            }
            return;
        }
        BaseRecognitionResult result = scan(frame);
        if (result != null && scanResultListener != null) {
            scanResultListener.onScanningDone(new RecognitionResults(new BaseRecognitionResult[]{result}));
        }
    }

    private BaseRecognitionResult scan(Bitmap frame) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        boolean tryHarder = false;
        boolean inverted = false;
        for (RecognizerSettings recognizer : settings.getRecognizerSettingsArray()) {
            formats.addAll(recognizer.formats());
            inverted |= recognizer.isInverseScanning();
            if (recognizer instanceof BarDecoderRecognizerSettings) {
                tryHarder |= ((BarDecoderRecognizerSettings) recognizer).isTryHarder();
            }
        }
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        if (inverted) {
            hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        }
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))), hints);
            switch (result.getBarcodeFormat()) {
                case PDF_417:
                    return new Pdf417ScanResult(BarcodeType.PDF417, result.getText());
                case QR_CODE:
                    return new ZXingScanResult(BarcodeType.QR, result.getText());
                case CODE_39:
                    return new BarDecoderScanResult(BarcodeType.CODE39, result.getText());
                // Only the four formats the settings classes toggle can reach this switch, so
                // default handles CODE_128.
                default:
                    return new BarDecoderScanResult(BarcodeType.CODE128, result.getText());
            }
        } catch (NotFoundException e) {
            return null;
        }
    }

    public void pause() {
        if (running && cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStopped();
        }
    }

    public void stop() {
        running = false;
    }

    public void destroy() {
        scanResultListener = null;
        cameraEventsListener = null;
    }

    public void changeConfiguration(Configuration configuration) {
        requestLayout();
    }
}
