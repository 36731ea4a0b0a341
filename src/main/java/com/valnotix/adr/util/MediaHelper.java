/*
 * Opens media items, lists the actions a media item allows, and hands media files to other apps.
 * ShowMedia marks a PDF as seen and saves it, then checks through the content provider that the
 * file exists and has bytes to read. If so, it opens the PDF in a PSPDFKit viewer with annotation
 * editing and sharing turned off; any other media type goes to ViewMediaActivity. ShowOpenInPopup
 * asks the package manager which activities can view the file's MIME type, shows them in a dialog,
 * and launches the chosen one on a content URI. GetMimeType and GetFile turn a media's FileRecord
 * into a MIME type and a path under the app's storage directory.
 */
package com.valnotix.adr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.exceptions.PSPDFInitializationFailedException;
import com.pspdfkit.ui.PSPDFActivity;
import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.R;
import com.valnotix.adr.activities.MyCustomActivity;
import com.valnotix.adr.activities.ViewMediaActivity;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.models.IconItem;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.util.enums.MediaType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MediaHelper {

    static final String TAG = "com.valnotix.appdataroom";

    /**
     * Maps a file extension, with its leading dot, to a MIME type; it holds only the PDF entry.
     */
    private static final HashMap<String, String> MIME_TYPES;
    
    static {
        MIME_TYPES = new HashMap<String, String>();
        MIME_TYPES.put(".pdf", "application/pdf");
    }

    /*
     * Open the media in the app
     */
    public static void ShowMedia(Media media, Context context){
        Log.i(TAG, String.format("Media Selected %s", media.getTitle()));

        // The intent is built for every media item, but it is started only in the non-PDF branch.
        Intent mediaDetailActivityIntent = new Intent(context, ViewMediaActivity.class);
        mediaDetailActivityIntent.putExtra("mediaId", media.getId());

        // Compares the stored type id with the enum's ordinal, so stored ids must follow the
        // declaration order of MediaType.
        if (media.getMediaTypeId() == MediaType.PDF.ordinal()) {
            AnalyticsHelper.TrackMediaView(media, context);
            // The media is marked seen and saved before any file check, so it stays seen even when
            // the file turns out to be missing or unreadable.
            media.setSeen(true);
            DatabaseManager.getInstance().updateMedia(media);
            try {
                String PDFLicense = context.getResources().getString(R.string.PDFLicense);
                String authority = context.getResources().getString(R.string.authorities);
                // The file name is appended straight after the authority, with no separator added
                // between them.
                Uri uri = Uri.parse("content://" + authority);
                uri = Uri.parse(uri.toString() + media.getFile().getFileName());
                //check file size
                Cursor returnCursor =
                        context.getContentResolver().query(uri, null, null, null, null);

                returnCursor.getColumnIndex(OpenableColumns.SIZE);

                // A row count above zero means the provider resolved the URI to a file; both
                // branches close the cursor before going on.
                if (returnCursor.getCount() > 0) {
                    returnCursor.moveToFirst();
                    returnCursor.close();
                    // Stays at -1 if opening or reading the stream throws, which sends control to
                    // the toast branch below instead of the viewer.
                    int fSize = -1;
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);
                        fSize = inputStream.available();
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fSize > 0) {
                        // PSPDFKit is initialized with the license from resources before the
                        // configuration is built and the document is shown.
                        PSPDFKit.initialize(context, PDFLicense);
                        final AnnotationEditingConfiguration config = new AnnotationEditingConfiguration.Builder(context)
                                .disableAnnotationEditing()
                                .build();

                        final PageFitMode optimalPageFitMode = PageFitMode.FIT_TO_WIDTH;

                        PSPDFActivityConfiguration pspdfConfig = new PSPDFActivityConfiguration
                                .Builder(context, PDFLicense)
                                .activity(MyCustomActivity.class)
                                .annotationEditingConfiguration(config)
                                .fitMode(optimalPageFitMode)
                                .disableShare()
                                .build();
                        PSPDFActivity.showDocument(context, uri, pspdfConfig);
                    } else {
                        Toast.makeText(context, "File size is less than 0", Toast.LENGTH_LONG).show();
                    }
                } else {
                    returnCursor.close();
                    Toast.makeText(context, "File does not exist", Toast.LENGTH_LONG).show();
                }
            } catch (PSPDFInitializationFailedException initializationFailedException) {
                Log.e(TAG, "Current device is not compatible with PSPDFKit!");
            }
        } else {
            context.startActivity(mediaDetailActivityIntent);
        }

    }
    
    /*
     * Determines what operations are available for a given piece of Media
     */
    public static List<MediaMenuItems> GetMenuOptions(Media media){
        // Entries come out in a fixed order: AddToAgenda, then AddToFollowUp when allowed, then
        // OpenIn, Send and Delete.
        List<MediaMenuItems> menuItems = new LinkedList<MediaMenuItems>();
        menuItems.add(MediaMenuItems.AddToAgenda);
        
        // Determine if can be added to followup
        if(media.getFollowUp() == null && 
                (media.getDownload() != null || media.getLink() != null))
        {
            // Follow-up is offered only when the media is not already followed up and it has a
            // download or a link.
            menuItems.add(MediaMenuItems.AddToFollowUp);
        }

        
        menuItems.add(MediaMenuItems.OpenIn);
        menuItems.add(MediaMenuItems.Send);
        menuItems.add(MediaMenuItems.Delete);
        
        
        return menuItems;
    }
    
    /*
     * Shows a chooser of the apps that can view the media's file type
     */
    public static void ShowOpenInPopup(final Activity activity, ImageView ivMediaTileCorner, final Media media, final String mediaTitle){
        final ArrayList<IconItem> iconItemArrayList = new ArrayList<IconItem>();
        // Get Apps
        final Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
        // MimeTypeMap returns null for an extension it does not know, and that null becomes the
        // intent type here.
        final String intentDataType = GetMimeType(media);
        // The chooser query uses a file URI under the storage directory; the launch in onClick
        // uses a content URI instead.
        mediaIntent.setDataAndType(Uri.fromFile(GetFile(media.getFile())), intentDataType);

        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(mediaIntent, 0);

        // Each ResolveInfo adds exactly one IconItem, in the same order, so a dialog index points
        // to the same app in both items and list.
        for (ResolveInfo rInfo : list){
            final String appName = rInfo.loadLabel(packageManager).toString();
            final Drawable icon = rInfo.loadIcon(packageManager);

            final String pgkName = rInfo.activityInfo.packageName;
            final String clsName = rInfo.activityInfo.name;
            iconItemArrayList.add(new IconItem(appName, icon, pgkName, clsName, intentDataType));
        }

        if(iconItemArrayList.size() > 0) {
            final IconItem[] items = iconItemArrayList.toArray(new IconItem[iconItemArrayList.size()]);
            // The adapter draws each app's label through the stock dialog item layout and puts the
            // app icon on the left of that label.
            final ListAdapter adapter = new ArrayAdapter<IconItem>(
                    activity,
                    android.R.layout.select_dialog_item,
                    android.R.id.text1,
                    items) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    
                    //Put the image on the TextView
                    tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, null, null, null);
                    
                    //Add margin between image and text (spacing control)
                    int iDp5 = (int) ((5 * activity.getResources().getDisplayMetrics().density) + 0.5f);
                    tv.setCompoundDrawablePadding(iDp5);

                    return v;
                }
            };

            new AlertDialog.Builder(activity)
                    .setTitle( "Open In" )
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int item ) {
                            IconItem selectedItem = items[item];

                            String authority = activity.getResources().getString(R.string.authorities);
                            Uri uri = Uri.parse("content://" + authority);
                            uri = Uri.parse(uri.toString() + media.getFile().getFileName());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, selectedItem.intentDataType);
                            // Pins the intent to the exact activity the user picked, so no second
                            // chooser appears.
                            intent.setClassName(list.get(item).activityInfo.packageName, list.get(item).activityInfo.name);
                            // With NO_HISTORY the viewer activity is not kept on the back stack
                            // once the user leaves it; it may read the file it is handed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                activity.startActivity(intent);
                            }catch (ActivityNotFoundException e){
                                Toast.makeText( activity, "No Application Available to View PDFs", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    })
                    .show();
        } else {
            Toast.makeText( activity, "No application found to handle file type", Toast.LENGTH_SHORT).show();
        } 
    }
    
    /**
     * Looks up the MIME type from the extension of the media's file name.
     */
    private static String GetMimeType(Media media){
        String extension = Utility.GetExtension(media.getFile().getFileName());

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

    }
    
    /**
     * Resolves the record's path against the app's storage directory, using the application
     * context rather than an activity.
     */
    private static File GetFile(FileRecord fileRecord){
        File file = new File(StorageHelper.getStorageDir(AppDataRoom.getInstance().getApplicationContext()), fileRecord.getPath());
        return file;
    }
}
