package com.valnotix.adr.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.ViewMediaModel;
import com.valnotix.adr.util.AnalyticsHelper;
import com.valnotix.adr.util.JSEventHandler;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaType;
import com.valnotix.adr.views.ViewMediaView;

import java.io.InputStream;

/**
 * Shows one media item. Documents, plain text and presentations are handed to an outside app,
 * videos play in place, and anything else is left to ViewMediaView.
 */
public class ViewMediaActivity extends BaseFragmentContainerActivity {
	private boolean useIntentToRenderPDF = true;
	/**
	 * Set once an outside viewer is about to open, so that coming back to this activity closes it.
	 * It is saved and restored so a recreated activity also closes.
	 */
	private boolean finishOnResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  	//     <---- Always first!!!!
		Log.i("appdataroom","Entering ViewMediaActivity");

		// finish() only schedules the close, so return to skip the rest of onCreate.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.getBoolean("finishOnResume",false))
			{
				finish();
				return;
			}
		}

		Intent i = getIntent();
		final ViewMediaModel model = new ViewMediaModel();
		// The launching intent must carry extras, or getExtras() is null. A missing "mediaId"
		// reads as 0.
		int mediaId = i.getExtras().getInt("mediaId");
		Media media;
		Session session;
		// Must run before getInstance() below.
		DatabaseManager.init(this);
		session =  DatabaseManager.getInstance().getSession();
		media = DatabaseManager.getInstance().getMediaById(mediaId);

		AnalyticsHelper.TrackMediaView(media, this);

		// The item is stored as seen on opening, even if no app can show it afterwards.
		media.setSeen(true);
		DatabaseManager.getInstance().updateMedia(media);
		model.media = media;

		// Types are matched by MediaType ordinal, so stored type ids must follow the enum order.
		// Each item has one type id, so at most one of these branches launches.
		if (media.getMediaTypeId() == MediaType.Document.ordinal()) {
			// Open the document with an app available on the device
			String mimeType = "application/msword";
			launchIntent(model, mimeType, "This device does not support the Word file type. Download Microsoft Word from Google Play to view this content.");
		}

		// Text files whose lowercased extension starts with "htm" (htm, html) are not handed off.
		// They fall through to the in-app view.
		if (media.getMediaTypeId() == MediaType.Text.ordinal() && !media.getFile().getExt().toLowerCase().startsWith("htm")) {
			// Open the text file with an app available on the device
			String mimeType = "text/plain";
			launchIntent(model, mimeType, "This device does not support the Text / HTML file type. Download Notepad from Google Play to view this content.");
		}

		if (media.getMediaTypeId() == MediaType.Presentation.ordinal()) {
			// Open the presentation with an app available on the device
			String mimeType = "application/vnd.ms-powerpoint";
			launchIntent(model, mimeType, "This device does not support the PowerPoint file type. Download Microsoft PowerPoint from Google Play to view this content.");
		}

		// The layout is built even after a handoff. The activity is then closed on the next
		// resume.
		setHeaderImage(session);
		ViewMediaView view = (ViewMediaView) View.inflate(this,R.layout.view_media, null);
		view.setModel(model);
		view.setViewListener(viewListener);
		setContentView(view);

		if (media.getMediaTypeId() == MediaType.Video.ordinal()) {
			final ViewMediaModel finalModel = model;
			VideoView Video = (VideoView) view.findViewById(R.id.vvVideoView);

			Log.i("appdataroom","LTY: this video: "+ StorageHelper.getStorageDir(getApplicationContext()) + "/" +
					"" + media.getFile().getFileName());
			// The path is the storage dir, then "/", then the file name. For example, "/files" and
			// "a.mp4" give "/files/a.mp4".
			Video.setVideoPath(StorageHelper.getStorageDir(getApplicationContext()) + "/" +
					"" + media.getFile().getFileName());

			MediaController mc = new MediaController(this);
			mc.setAnchorView(Video);
			Video.setMediaController(mc);
			Video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Leaves the screen when playback ends.
					onBackPressed();
				}
			});

			// Only exact "mov" and "mp4" extensions get an outside player. Returning false lets
			// VideoView show its own error dialog, and closing that dialog runs the completion
			// listener.
			Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Fall back to an external app for MOV / MP4 videos
					if (Utility.GetExtension(finalModel.media.getFile().getFileName()).equals("mov")) {
						String mimeType = "video/quicktime";
						launchIntent(finalModel, mimeType, "This device does not support the Video file type. Download MX Player from Google Play to view this content.");
					}
					if (Utility.GetExtension(finalModel.media.getFile().getFileName()).equals("mp4")) {
						String mimeType = "video/mp4";
						launchIntent(finalModel, mimeType, "This device does not support the Video file type. Download MX Player from Google Play to view this content.");
					}
					return false;
				}
			});
			Video.start();
		}

	}

	/** Renders the media file using an Android app available on the device, i.e. Word, PowerPoint, etc. **/
	private void launchIntent(ViewMediaModel model, String mimeType, String stringNoApp) {
		// Open a specific media file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Point at the media file through the content provider and set its MIME type
		intent.setDataAndType(Uri.parse(Uri.parse("content://" + activity.getResources().getString(R.string.authorities)) + model.media.getFile().getFileName()), mimeType);
		// NO_HISTORY keeps the outside viewer off the back stack once the user leaves it; it may
		// read the file it is handed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Set before the file checks, so this activity also closes on return after only a toast
		// was shown.
		finishOnResume = true;

		// Validate that the file still exists on disk
		Uri pdfFileUri = intent.getData();
		Cursor pdfFileCursor = getContentResolver().query(pdfFileUri, null, null, null, null);
		int sizeIndex = pdfFileCursor.getColumnIndex(OpenableColumns.SIZE);
		int fileSize = -1;
		// No row means the provider has nothing for this URI, and only the toast is shown.
		if (pdfFileCursor.getCount() > 0) {
			pdfFileCursor.moveToFirst();

			try {
				InputStream inputStream = getContentResolver().openInputStream(pdfFileUri);
				// fileSize stays -1 if opening throws. So a failed open and an empty file both end
				// in "Check file location".
				fileSize = inputStream.available();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fileSize > 0) {
				// Catch where the device does not have an app to open the file
				try {
					// Throws ActivityNotFoundException when no installed app accepts this MIME
					// type.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Custom toast for a missing app

					// Get the inflater
					LayoutInflater inflater = getLayoutInflater();

					// Inflate view
					View layout1 = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

					// Title Text
					TextView text = (TextView) layout1.findViewById(R.id.text);
					text.setText(stringNoApp);

					// Toast
					Toast toast = new Toast(getApplicationContext());
					// Only this toast is centred; the others use the default position.
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout1);
					toast.show();
				}
			} else {
				// Custom toast for 0kb file error
				// Get the inflater
				LayoutInflater inflater = getLayoutInflater();

				// Inflate view
				View layout1 = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

				// Title Text
				TextView text = (TextView) layout1.findViewById(R.id.text);
				text.setText("Check file location");

				// Toast
				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout1);
				toast.show();
			}
		} else {
			// Custom toast for missing file error
			// Get the inflater
			LayoutInflater inflater = getLayoutInflater();

			// Inflate view
			View layout1 = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

			// Title Text
			TextView text = (TextView) layout1.findViewById(R.id.text);
			text.setText("Check file location");

			// Toast
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout1);
			toast.show();
		}
		pdfFileCursor.close();
	}

	/**
	 * A field initializer, so it exists before onCreate hands it to the view.
	 */
	ViewMediaView.ViewListener viewListener = new ViewMediaView.ViewListener() {
		@Override
		public void onADRJSEvent(String args) {
			JSEventHandler.handle(args);
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("finishOnResume",finishOnResume);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (finishOnResume)
			finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs before onResume, so the restored flag is in place for the check there.
		finishOnResume = savedInstanceState.getBoolean("finishOnResume",false);
	}

}
