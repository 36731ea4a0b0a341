/*
 * Scans one barcode with the camera and hands its text back to the calling activity. onCreate
 * starts a 10-second timer that finishes the activity, looks up the barcode type of the convention
 * selected for the session's account, and uses it twice: to set the expected BarcodeType and to
 * build the recognizer settings. It then configures the RecognizerView with the settings, licence
 * key and listeners. The lifecycle methods pass each activity state on to the view. onScanningDone
 * compares each result's type with the expected one and, on a match, returns the data as RESULT_OK
 * with a "result" extra. If the timer fires first, the activity finishes without setting a result,
 * so the caller receives the platform default, RESULT_CANCELED.
 */
package com.valnotix.adr.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.microblink.hardware.camera.CameraType;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.BarcodeType;
import com.microblink.recognizers.blinkbarcode.bardecoder.BarDecoderRecognizerSettings;
import com.microblink.recognizers.blinkbarcode.bardecoder.BarDecoderScanResult;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.blinkbarcode.zxing.ZXingRecognizerSettings;
import com.microblink.recognizers.blinkbarcode.zxing.ZXingScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettingsUtils;
import com.microblink.util.RecognizerCompatibility;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Convention;

public class LeadCameraActivity extends Activity
	        implements ScanResultListener, CameraEventsListener {
	
	    /**
	     * Request code passed to requestPermissions when the view reports that camera permission
	     * was denied.
	     */
	    private static final int PERMISSION_CAMERA_REQUEST_CODE = 69;
		private RecognizerView mRecognizerView;
	    private CountDownTimer ct;
        /**
         * Expected type, set only for the stored strings "pdf417", "QR" and "1D", and compared by
         * identity in onScanningDone.
         */
        BarcodeType selected;
	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
            // Runs 10000 ms with 1000 ms ticks; onTick does nothing, so only the finish at the end
            // matters.
            ct = new CountDownTimer(10000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    finish();
                }
            };
            ct.start();
	        mRecognizerView = new RecognizerView(this);
	        RecognitionSettings settings = new RecognitionSettings();
            // The account ID is turned into a string because that is the form
            // getSelectedConvention takes.
            int account_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
            Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(Integer.toString(account_id));
            String selected_type =  selected_convention.getBarcode_type();
            // These comparisons are case-sensitive, while setupSettingsArray receives the
            // upper-cased type; for example, "pdf417" selects PDF417 here and becomes "PDF417"
            // there. "1D" maps to CODE128, which is the type onScanningDone folds ZXing CODE39
            // results into.
            if(selected_type.equals("pdf417"))
                selected = BarcodeType.PDF417;
            else if(selected_type.equals("QR"))
                selected = BarcodeType.QR;
            else if(selected_type.equals("1D"))
                selected = BarcodeType.CODE128;
	        RecognizerSettings[] sets = setupSettingsArray(selected_type.toUpperCase());
	        // Recognizers that need autofocus are dropped when the back camera lacks it.
	        if(!RecognizerCompatibility.cameraHasAutofocus(CameraType.CAMERA_BACKFACE, this)) {
	            // remove settings that require autofocus
	            sets = RecognizerSettingsUtils.filterOutRecognizersThatRequireAutofocus(sets);
	        }
	        settings.setRecognizerSettingsArray(sets);
	        mRecognizerView.setRecognitionSettings(settings);
	        // The licence key comes from a string resource; an invalid key ends the activity
	        // before the view is created or shown.
	        try {
	            String licence = getResources().getString(R.string.CameraLicense);
	            mRecognizerView.setLicenseKey(licence);
	        } catch (InvalidLicenceKeyException exc) {
	            finish();
	            return;
	        }
	        mRecognizerView.setScanResultListener(this);
	        mRecognizerView.setCameraEventsListener(this);
	        mRecognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
	        // create() runs only after the settings, licence and listeners are in place, and the
	        // view becomes the whole content afterwards.
	        mRecognizerView.create();
	        setContentView(mRecognizerView);
	    }
	    
	    /**
	     * Builds a one-element array for an upper-case type: "1D" gives a bar decoder for Code 39
	     * and Code 128, "PDF417" gives a PDF417 recognizer that accepts uncertain scans, and "QR"
	     * gives a ZXing QR recognizer. Any other string returns null.
	     */
	    private RecognizerSettings[] setupSettingsArray(String type) {
	        BarDecoderRecognizerSettings sett1;
	        Pdf417RecognizerSettings sett2;
	        ZXingRecognizerSettings sett3;
	        RecognizerSettings[] sett = null;
	        if(type.equals("1D")) {
	        	sett1 = new BarDecoderRecognizerSettings();
	            sett1.setScanCode39(true);
	            sett1.setScanCode128(true);
	            sett1.setInverseScanning(false);
	            sett1.setTryHarder(false);
	            sett = new RecognizerSettings[] {
	                    sett1
	                    };
	        } else if(type.equals("PDF417")) {
	        	sett2 = new Pdf417RecognizerSettings();
	            sett2.setInverseScanning(false);
	            sett2.setUncertainScanning(true);
	            sett2.setNullQuietZoneAllowed(false);
	            sett = new RecognizerSettings[] {
	                    sett2
	                    };
	        } else if(type.equals("QR")) {
	        	sett3 = new ZXingRecognizerSettings();
	            sett3.setInverseScanning(false);
	            sett3.setScanQRCode(true);
	            sett = new RecognizerSettings[] {
	                    sett3
	                    };
	        }
	 
	        return sett;
	    }
	
	    // region Activity lifecycle management
	    @Override
	    protected void onStart() {
	        // start, resume, pause and stop are forwarded in step with the activity's own
	        // callbacks, so the camera runs only while the activity is in the foreground.
	        super.onStart();
	        mRecognizerView.start();
	    }
	
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Resume recognizer
	        mRecognizerView.resume();
	    }
	
	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Pause the recognizer
	        mRecognizerView.pause();
	    }
	
	    @Override
	    protected void onStop() {
	        super.onStop();
	        mRecognizerView.stop();
	    }
	
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Cancelling the timer keeps onFinish from calling finish() after the activity is
	        // destroyed.
	        ct.cancel();
	        // Destroy the recognizer
	        mRecognizerView.destroy();
	    }
	    // endregion
	
	
	    // this method is overriden so RecognizerView can change it's layout
	    @Override
	    public void onConfigurationChanged(final Configuration newConfiguration) {
	        super.onConfigurationChanged(newConfiguration);
	        mRecognizerView.changeConfiguration(newConfiguration);
	    }
	
	    // region RecognizerViewListener methods
	    @Override
	    public void onScanningDone(RecognitionResults results) {
	    	
	    	BaseRecognitionResult[] resultList = results.getRecognitionResults();
	    	// A null array means nothing was recognized, so the method returns and the activity
	    	// stays open.
	    	if(resultList == null) {
            	Log.i("adr","LTY I AM NULL MATE");
            	return;
            }
	        for(BaseRecognitionResult result: resultList) {
	                BarcodeType type = null;
                    // Stays empty if the result is none of the three handled kinds.
                    String data = "";
	            if(result instanceof ZXingScanResult) {
	                ZXingScanResult res = ((ZXingScanResult) result);
	                type = res.getBarcodeType();
                    // CODE39 from ZXing is folded into CODE128, so a "1D" convention, whose
                    // expected type is CODE128, accepts either symbology.
                    if(type == BarcodeType.CODE128 || type == BarcodeType.CODE39)
                        type = BarcodeType.CODE128;
	                data = res.getStringData();
                    Log.i("adr","LTY: " + type.toString() + " " + data);
	            } else if(result instanceof BarDecoderScanResult) {
	                BarDecoderScanResult res = ((BarDecoderScanResult) result);
	                type = res.getBarcodeType();
	                data = res.getStringData();
	            } else if(result instanceof Pdf417ScanResult){
	            	Pdf417ScanResult res = ((Pdf417ScanResult) result);
	            	// The type is set directly, whatever the result reports, so any PDF417 result
	            	// matches a "pdf417" convention, uncertain or not.
	            	type = BarcodeType.PDF417;
	            	//Scanning results for PDF are possible to be uncertain
	            	 data = res.getStringData();
	            	 res.isUncertain();
	            }
                // For example, a "QR" convention sets selected to QR, and a ZXing result of type
                // QR returns its text under "result" with RESULT_OK.
                if(selected == type) {
                    Intent intent = new Intent();
                    intent.putExtra("result", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

	        }
	    }
	
	    @Override
	    public void onCameraPreviewStarted() {
	        // Do nothing
	    }
	
	    @Override
	    public void onCameraPreviewStopped() {
	        // Do nothing
	    }
	
	    /**
	     * Errors from the view are ignored, and the 10-second timer still ends the activity.
	     */
	    @Override
	    public void onError(Throwable exc) {
	    }
	
	    @TargetApi(Build.VERSION_CODES.M)
	    @Override
	    public void onCameraPermissionDenied() {
	        // Uses the runtime permission request that exists from API 23 on, which is why the
	        // method carries TargetApi(M).
	        String[] perm = {Manifest.permission.CAMERA};
	        requestPermissions(perm, PERMISSION_CAMERA_REQUEST_CODE);
	    }
	
	    @Override
	    public void onAutofocusFailed() {
	    }
	
	    @Override
	    public void onAutofocusStarted(Rect[] areas) {
	
	    }
	
	    @Override
	    public void onAutofocusStopped(Rect[] areas) {
	
	    }
	}
