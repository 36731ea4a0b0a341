/*
 * Displays one media item from a ViewMediaModel in a layout holding a zoomable image view, a
 * WebView and a VideoView. onFinishInflate hides all three; setModel then calls bind, which asks
 * Utility for the media type and reveals only the matching widget. Images that BitmapFactory
 * cannot decode fall back to the WebView. Web bundle pages reach the app by navigating to
 * adrJSBridge URLs, which go to the ViewListener.
 */
package com.valnotix.adr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.valnotix.adr.R;
import com.valnotix.adr.models.ViewMediaModel;
import com.valnotix.adr.util.PatchInputStream;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaType;
import com.valnotix.adr.widgets.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ViewMediaView extends RelativeLayout {

    private static final String TAG = "com.valnotix.appdataroom";
    private ViewMediaModel model;
    private ZoomImageView ivImage;
    private WebView wvWebView;
    private VideoView vvVideoView;
    /**
     * Receives adrJSBridge URLs; it must be set before a bundle page navigates to one.
     */
    private ViewListener viewListener;

    public ViewMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after inflation, because bind uses the widgets found in onFinishInflate.
     */
    public void setModel(ViewMediaModel model){
        this.model = model;
        bind();
    }

    public ViewMediaModel getModel(){
        return model;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ivImage = (ZoomImageView)findViewById(R.id.ivImage);
        wvWebView = (WebView)findViewById(R.id.wvWebView);
        vvVideoView = (VideoView)findViewById(R.id.vvVideoView);

        ivImage.setVisibility(GONE);
        wvWebView.setVisibility(GONE);
        vvVideoView.setVisibility(GONE);
    }

    private void bind(){
        MediaType mt = Utility.DetermineMediaType(model.media);
        // Only Image, Website, WebBundle and Video have a case; every other type falls through and
        // leaves all widgets hidden.
        switch (mt){
            case Image:
                showImage();
                break;
            case Website:
                showWebSite();
                break;
            case WebBundle:
                showWebBundle();
                break;
            case Video:
                showVideo();
                break;
        }
    }

    private void showVideo(){
        String urlToVideo = String.format("file://%s/%s", StorageHelper.getStorageDir(this.getContext()), "/"+model.media.getFile().getFileName());
        Uri uri = Uri.parse(StorageHelper.getStorageDir(this.getContext()) + "/" + model.media.getFile().getFileName());
        Log.i(TAG, String.format("Showing video uri: %s", uri));
        vvVideoView.setVideoURI(uri);
        vvVideoView.setVisibility(View.VISIBLE);
        vvVideoView.start();
    }

    private void showWebSite(){

        // Websites need a network; without one a short toast is shown and the WebView stays
        // hidden.
        if(!Utility.isConnected(getContext())){
            Toast.makeText(getContext(), "No network connection available, unable to display website", Toast.LENGTH_SHORT).show();
        } else {
            String urlToMedia = model.media.getLink();
            Log.i(TAG, String.format("Showing media type: website url: %s", urlToMedia));

            wvWebView.setVisibility(View.VISIBLE);
            // Scale 1 with overview mode and a wide viewport makes the page start zoomed out to
            // its full width; pinch zoom works without on-screen buttons.
            wvWebView.setInitialScale(1);
            wvWebView.getSettings().setBuiltInZoomControls(true);
            wvWebView.getSettings().setDisplayZoomControls(false);
            wvWebView.getSettings().setJavaScriptEnabled(true);
            wvWebView.getSettings().setLoadWithOverviewMode(true);
            wvWebView.getSettings().setUseWideViewPort(true);
            wvWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wvWebView.setScrollbarFadingEnabled(false);
            wvWebView.setWebViewClient(new WebViewClient());
            wvWebView.setWebChromeClient(new WebChromeClient());
            wvWebView.loadUrl(urlToMedia);
        }
    }

    private void showWebBundle(){

        String indexHTMLPath = "";
        // The bundle folder is the file name minus .zip, e.g. deck.zip maps to the folder deck
        // under storage.
        String webBundlePath = String.format("%s/%s/", StorageHelper.getStorageDir(this.getContext()), model.media.getFile().getFileName().replace(".zip", ""));
        File webbundleFolder = new File(webBundlePath);

        // A name ending in html is loaded directly as a file URL; otherwise index.html is looked
        // for inside the bundle folder.
        if(model.media.getFile().getFileName().endsWith("html")){
            File f = new File(String.format("%s/%s/", StorageHelper.getStorageDir(this.getContext()), model.media.getFile().getFileName()));
            indexHTMLPath = String.format("file://%s", f);
            indexHTMLPath = indexHTMLPath.replace("__MACOSX/","").replace("._"+model.media.getFile().getFileName(), model.media.getFile().getFileName()+".html");
        } else {
            File index = Utility.FindFile(webbundleFolder, model.media.getFile().getFileName().replace(".zip", ""), "index.html");
            indexHTMLPath = String.format("file://%s", index);
            // Zip archives made on macOS carry __MACOSX folders with ._ metadata copies. These
            // replacements turn a path to such a copy into the real file, e.g.
            // .../__MACOSX/deck/._index.html becomes .../deck/index.html.
            indexHTMLPath = indexHTMLPath.replace("__MACOSX/","").replace("._index.html", "index.html");
        }

        Log.i(TAG, String.format("Showing web bundle at path %s", indexHTMLPath));

        wvWebView.setVisibility(View.VISIBLE);
        wvWebView.setInitialScale(1);
        wvWebView.getSettings().setJavaScriptEnabled(true);
        wvWebView.getSettings().setLoadWithOverviewMode(true);
        wvWebView.getSettings().setUseWideViewPort(true);
        wvWebView.setWebChromeClient(new MyWebChromeClient());
        wvWebView.setWebViewClient(new ADRWebViewClient());
        wvWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wvWebView.setScrollbarFadingEnabled(false);
        // These settings exist only from Jelly Bean on. They let bundle scripts read other file
        // URLs, such as the bundle's own assets, while keeping file-URL scripts from other
        // origins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            wvWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wvWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        wvWebView.loadUrl(indexHTMLPath);
    }

    /**
     * A missing file only logs at wtf level and leaves everything hidden. An existing one is
     * decoded with downsampling for an 800x600 target; if that returns null, the image is shown
     * through the WebView instead.
     */
    private void showImage(){
        Log.i(TAG, String.format("Showing image %s", model.media.getFile().getFileName()));
        File f = new File(StorageHelper.getStorageDir(this.getContext()), model.media.getFile().getFileName());
        if(f.exists()){
            Bitmap imageBitmap = decodeSampledBitmapFromFile(f, 800, 600);
            if(imageBitmap == null){
                String imageHTML = "<html><body><img src='%s'/></body></html>";

                String imageFilePath = String.format("content://" + getResources().getString(R.string.authorities) + "%s", f.getName());
                imageHTML = String.format(imageHTML, imageFilePath);

                if(wvWebView != null) {
                    wvWebView.setVisibility(View.VISIBLE);
                    wvWebView.loadData(imageHTML, "text/html; charset=utf-8", "UTF-8");
                }
            } else {
                ivImage.setImageBitmap(imageBitmap);
                ivImage.setVisibility(View.VISIBLE);
            }
        } else {
            Log.wtf(TAG, String.format("Image does not exist! %s", model.media.getFile().getFileName()));
        }
    }

    /**
     * Decodes in two passes. The inJustDecodeBounds pass only fills outWidth and outHeight,
     * without allocating pixels; calculateInSampleSize then picks a reduction factor, and the
     * second pass decodes at that factor. Each pass opens a fresh stream because decoding consumes
     * it.
     */
    public static Bitmap decodeSampledBitmapFromFile(File f, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f.getPath());
            inputStream = new PatchInputStream(inputStream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception encountered", e);
        }
        BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);

        try {
            inputStream = new FileInputStream(f.getPath());
            inputStream = new PatchInputStream(inputStream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception encountered", e);
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);
        return bitmap;
    }

    /**
     * Closes a stream and logs any IOException; a null stream, as left by a failed open, is
     * ignored.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception encountered", e);
        }
    }

    /**
     * Returns the smaller rounded ratio, so the side needing less reduction sets the factor:
     * 3200x2400 against 800x600 gives 4, and 1000x600 gives round(1.25)=1. A side well below the
     * request can round to 0, e.g. 1600x200 gives 0, which BitmapFactory treats as 1. Sizes within
     * the request keep 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public void setViewListener(ViewListener viewListener){
        this.viewListener = viewListener;
    }

    public interface ViewListener{
        public void onADRJSEvent(String url);
    }

    /**
     * Shows JavaScript alerts as toasts and confirms them at once, so the page's script resumes
     * without a dialog; returning true marks the alert handled.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("alert", message);
            Toast.makeText(ViewMediaView.this.getContext(), message, 3000).show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            Log.d("alert", cmsg.message());
            return true; // suppress message
        }
    }

    /**
     * A URL starting with adrJSBridge goes to viewListener and is marked handled, so the WebView
     * never loads it. Any other URL goes to the base class, whose default lets the WebView load
     * it.
     */
    private class ADRWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnValue = false;
            if (url.startsWith("adrJSBridge")) {
                viewListener.onADRJSEvent(url);
                returnValue = true;
            } else {
                returnValue = super.shouldOverrideUrlLoading(view, url);
            }
            return returnValue;
        }
    }
}
