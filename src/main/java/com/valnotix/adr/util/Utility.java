/*
 * Static helpers for an Android app. They download files into the storage directory given by
 * StorageHelper, check whether those files exist, decode and save bitmaps, classify media by file
 * extension and unzip archives. They also compose and send follow-up emails, pick a readable text
 * colour or tint, and delete database records together with their files on disk. Deletion runs
 * top-down from account to content group to media and categories: files are removed from disk
 * while the records that hold their paths still exist, and then the rows are deleted through
 * DatabaseManager. Email bodies are built by substituting a generated link list into a convention
 * template, and SendEmail sends the result through the system chooser.
 */
package com.valnotix.adr.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.j256.ormlite.dao.ForeignCollection;
import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.AgendaCategory;
import com.valnotix.adr.db.models.AgendaMedia;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.service.apimodels.apiFile;
import com.valnotix.adr.util.enums.MediaType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class Utility {
  private static final String TAG = "com.valnotix.appdataroom";

  /**
   * Alpha scale out of 255 used by both tint matrices: 150 / 255 keeps about 59% of the source
   * alpha.
   */
  public static final float alpha = 150;

  /**
   * Buffers the whole response in memory before creating the target file in the storage directory,
   * so a read failure leaves no file behind. Any IOException is logged and swallowed, so the
   * caller cannot tell success from failure.
   */
  public static void DownloadFromUrl(String DownloadUrl, String fileName, Context context) {
    try {
      URL url = new URL(DownloadUrl);
      File file = new File(StorageHelper.getStorageDir(context), fileName);

      long startTime = System.currentTimeMillis();
      Log.d("DownloadManager", "download begining");
      Log.d("DownloadManager", "download url:" + url);
      Log.d("DownloadManager", "downloaded file name:" + fileName);

    /* Open a connection to that URL. */
      URLConnection ucon = url.openConnection();

    /*
     * Define InputStreams to read from the URLConnection.
     */
      InputStream is = ucon.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);

    /*
     * Read bytes to the Buffer until there is nothing more to read(-1).
     */
      ByteArrayBuffer baf = new ByteArrayBuffer(5000);
      // Reads one byte per call; the BufferedInputStream keeps this from becoming one network read
      // per byte, and the ByteArrayBuffer grows past its initial 5000 bytes as needed.
      int current = 0;
      try {
        while ((current = bis.read()) != -1) {
          baf.append((byte) current);
        }
      } finally {
        bis.close();
      }


      /* Write the bytes read to the file. */
      FileOutputStream fos = new FileOutputStream(file);
      try {
        fos.write(baf.toByteArray());
        fos.flush();
      } finally {
        fos.close();
      }
      // Elapsed time uses integer division, so downloads under one second log as 0 sec.
      Log.d("DownloadManager", "download ready in"
          + ((System.currentTimeMillis() - startTime) / 1000)
          + " sec");

    } catch (IOException e) {
      Log.d("DownloadManager", "Error: " + e);
    }

  }

  /**
   * split drops trailing empty strings, so "a/b/c.png" gives "c.png" but "a/b/" gives "b".
   */
  public static String GetStringAfterLastForwardSlash(String input) {
    String[] chunks = input.split("/");
    return chunks[chunks.length - 1];
  }

  /**
   * Returns null only when the file cannot be opened; if decoding fails, it still returns a
   * BitmapDrawable wrapping the null bitmap from decodeStream.
   */
  public static Drawable GetDrawableFromFile(FileRecord imageFile, Context context, int scaleFactor) {
    Drawable drawable = null;
    File filePath = new File(StorageHelper.getStorageDir(context), imageFile.getPath());

    FileInputStream fileInput = null;

    try {
      fileInput = new FileInputStream(filePath);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    if (fileInput != null) {

      BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
      // inSampleSize shrinks each dimension by this factor, so 4 yields a bitmap with a quarter of
      // the width and height, or 1/16 of the pixels.
      optsDownSample.inSampleSize = scaleFactor;

      Bitmap thumbnail = BitmapFactory.decodeStream(fileInput, null, optsDownSample);
      drawable = new BitmapDrawable(context.getResources(), thumbnail);

      try {
        fileInput.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

    return drawable;
  }

  /**
   * Checks the path exactly as given, with no storage directory prefix, unlike the two overloads
   * below.
   */
  public static boolean DoesFileExist(String filePath, Context context) {
    boolean result = false;
    try {
      File file = new File(filePath);
      result = file.exists();
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Exists-checks use the "<key>.<ext>" naming inside the storage directory, e.g. key "abc" and
   * ext "pdf" give "abc.pdf"; any exception, such as a null record, yields false.
   */
  public static boolean DoesFileExist(apiFile fileRecord, Context context) {
    boolean result = false;
    try {
      String fileName = String.format("%s.%s", fileRecord.getKey(), fileRecord.getExt());
      File file = new File(StorageHelper.getStorageDir(context), fileName);
      result = file.exists();
    } catch (Exception e) {
    }
    return result;
  }

  public static boolean DoesFileExist(FileRecord fileRecord, Context context) {
    boolean result = false;
    try {
      String fileName = String.format("%s.%s", fileRecord.getKey(), fileRecord.getExt());
      File file = new File(StorageHelper.getStorageDir(context), fileName);
      result = file.exists();
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * PNG is lossless, so the quality value 90 has no effect; a failed compress is only printed, and
   * the stream is still flushed and closed.
   */
  public static void SaveBitmap(Bitmap bitmap, String thumbPath) {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(thumbPath);
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.flush();
          out.close();
        }
      } catch (IOException e) {
        Log.e(TAG, "Exception encountered closing file stream in SaveBitmap");
      }
    }
  }

  /**
   * Places the thumbnail beside the source with a "thumb_" prefix: "/x/y/a.png" becomes
   * "/x/y/thumb_a.png".
   */
  public static String GetThumbnailPathFromFilePath(String filePath) {
    File f = new File(filePath);
    String folderPath = f.getParent();
    String fileName = f.getName();
    return String.format("%s/thumb_%s", folderPath, fileName);
  }

  /**
   * A media item with no file is a Website if it has a non-empty link, otherwise Other. With a
   * file, the lowercased extension decides the type, and a link is only the fallback for
   * unrecognised extensions.
   */
  public static MediaType DetermineMediaType(Media media) {
    MediaType mediaType;
    if (media.getFile() == null) {
      if (media.getLink() != null && !media.getLink().equals("")) {
        // Web-based record with no file? Must be a vanilla web link
        mediaType = MediaType.Website;
      } else {
        // Mark as unknown
        mediaType = MediaType.Other;
      }
    } else {
      String ext = media.getFile().getExt().toLowerCase();

      // Prefix checks widen the matches: "doc" covers doc and docx, "ppt" covers pptx, "tif"
      // covers tiff and "htm" covers html; "jpeg" matches no branch.
      if (ext.equals("mp4") || ext.equals("m4v") || ext.equals("mov")) {
        mediaType = MediaType.Video;
      } else if (ext.startsWith("doc") || ext.equals("pages")) {
        mediaType = MediaType.Document;
      } else if (ext.startsWith("ppt") || ext.equals("keynote")) {
        mediaType = MediaType.Presentation;
      } else if (ext.startsWith("tif") || ext.equals("gif") || ext.equals("png") || ext.equals("jpg")) {
        mediaType = MediaType.Image;
      } else if (ext.equals("pdf")) {
        mediaType = MediaType.PDF;
      } else if (ext.equals("zip") || ext.startsWith("htm")) {
        mediaType = MediaType.WebBundle;
      } else if (ext.equals("txt")) {
        mediaType = MediaType.Text;
      } else {
        if (media.getLink() != null && !media.getLink().equals("")) {
          // Unrecognized file type but a link is present, treat as web link
          mediaType = MediaType.Website;
        } else {
          // Mark as unknown
          Log.e(TAG, String.format("Encountered unknown media type %s", ext));
          mediaType = MediaType.Other;
        }
      }
    }

    return mediaType;
  }

  /**
   * Errors from UnzipUtility are logged, not thrown, so callers get no failure signal.
   */
  public static void UnzipFile(String filePath, String destinationFolderName) {
    UnzipUtility unzipUtility = new UnzipUtility();
    try {
      unzipUtility.unzip(filePath, destinationFolderName);
    } catch (IOException e) {
      Log.e(TAG, "Error unzipping file", e);
    }
  }

  /**
   * Extracts each entry through entryFile, which rejects any entry whose canonical path falls
   * outside the base path. Directory entries are created with mkdirs, and file entries are copied
   * in 1024-byte chunks. Returns false on the first IOException.
   */
  private static boolean unpackZip(String path) {

    InputStream is;
    ZipInputStream zis;
    try {
      String filename;
      is = new FileInputStream(path);
      zis = new ZipInputStream(new BufferedInputStream(is));
      ZipEntry ze;
      byte[] buffer = new byte[1024];
      int count;

      while ((ze = zis.getNextEntry()) != null) {
        filename = ze.getName();

        // Need to create directories if not exists, or
        // it will generate an Exception...
        if (ze.isDirectory()) {
          File fmd = entryFile(path, filename);
          fmd.mkdirs();
          continue;
        }

        FileOutputStream fout = new FileOutputStream(entryFile(path, filename));

        while ((count = zis.read(buffer)) != -1) {
          fout.write(buffer, 0, count);
        }

        fout.close();
        zis.closeEntry();
      }

      zis.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * The entry path is formed by plain string concatenation, so the caller's path must supply any
   * separator. The canonical-path prefix test resolves ".." segments before comparing.
   */
  private static File entryFile(String path, String filename) throws IOException {
    String basePath = new File(path).getCanonicalPath();
    File entry = new File(path + filename);
    if (!entry.getCanonicalPath().startsWith(basePath)) {
      throw new IOException("Zip entry is outside of the target location: " + filename);
    }
    return entry;
  }

  /**
   * Depth-first search that returns the first match. A match must be a regular file whose absolute
   * path contains sDir and whose lowercased name contains toFind, so toFind must itself be
   * lowercase to match.
   */
  public static File FindFile(File aFile, String sDir, String toFind) {
    // Is this what we are looking for?

    if (aFile.isFile()
        && aFile.getAbsolutePath().contains(sDir)
        && aFile.getName().toLowerCase().contains(toFind)) {
      return aFile;
    }

    // Not found, if file is a directory, search it's contents

    if (aFile.isDirectory()) {

      // Get list of all the files in the folder

      File[] fileList = aFile.listFiles();

      // Loop through all the files, folders in the folder

      for (File child : fileList) {

        // Recurse into the folder

        File found = FindFile(child, sDir, toFind);
        if (found != null) {
          return found;
        }
      }

    }
    // Not found
    return null;
  }

  /**
   * BCC order is: the fixed analytics address, then the preference BCC address if non-empty, then
   * the selected account's comma list with all whitespace removed. For example, preference P and
   * account list "B1, B2" give [fixed, P, B1, B2]. An empty account list splits to one empty
   * string, which is still appended.
   */
  public static void SendEmail(Context context, String emailAddress, String subject, String body, boolean isHtml) {

    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");

    String[] whiteListArray = {"analytics@tracking.example", PreferencesHelper.GetStringPreference("preferencesBccAddress", "")};
    String[] bccArrayList = DatabaseManager.getInstance().getSession().getSelectedAccount().getBccAddress().replaceAll("\\s+", "").split(",");
    // Offset of the first account address in wholeArray; it drops to 1 when the preference address
    // is empty, so no null slot is left.
    int adjustment = 2;
    if (PreferencesHelper.GetStringPreference("preferencesBccAddress", "").equals("")) {
      adjustment = 1;
    }
    String[] wholeArray = new String[bccArrayList.length + adjustment];
    wholeArray[0] = "analytics@tracking.example";
    if (adjustment == 2) {
      wholeArray[1] = PreferencesHelper.GetStringPreference("preferencesBccAddress", "");
    }

    for (int k = 0; k < bccArrayList.length; k++) {
      wholeArray[k + adjustment] = bccArrayList[k];
    }
    // The To field is set only for a non-blank address; otherwise the user fills it in within the
    // mail client.
    if (emailAddress != null && emailAddress.trim().length() > 0 && emailAddress.length() > 0) {
      String[] destinedEmail = {emailAddress};
      i.putExtra(Intent.EXTRA_EMAIL, destinedEmail);
    }
    i.putExtra(Intent.EXTRA_SUBJECT, subject);
    i.putExtra(Intent.EXTRA_BCC, wholeArray);
    // HTML bodies are passed as a Spanned from Html.fromHtml, plain bodies as the raw string.
    i.putExtra(Intent.EXTRA_TEXT, isHtml ? Html.fromHtml(body) : body);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      // With no activity able to handle the chooser, a toast is shown instead of crashing.
      context.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * A null convention falls back to the localized HTML template. The literal "%1$s" is replaced
   * with String.replace rather than format, so any other format tokens in the template stay as
   * they are.
   */
  public static String GetFollowUpBodyInHtml(Convention convention, ForeignCollection<Media> medias) {

    String template;

    if (convention == null) {
      // the convention was deleted, just get the localized text
      template = Localizer.Localize(Localizer.Keys.EmailTemplateHTML);
    } else {
      template = convention.getEmail_template();
    }

    String htmlUlString = "<br/><br/><ul>";
    // One GUID per email is shared by every link's trackingGuid query and by the trailing pixel
    // image name.
    String GUID = UUID.randomUUID().toString();
    String appendGuid = "?trackingGuid=" + GUID;
    String imageGuid = GUID + ".gif";
    for (Media media : medias) {

      // A non-empty link wins over the download URL. For example, title T with download D and no
      // link gives <li><a href="D?trackingGuid=G">T</a></li><br/>.
      String url = media.getDownload();
      if (media.getLink() != null && !media.getLink().equals(""))
        url = media.getLink();

      String htmlLiString = String.format("<li><a href=\"%s\">%s</a></li><br/>", url + appendGuid, media.getTitle());
      htmlUlString = htmlUlString.concat(htmlLiString);
    }
    htmlUlString = htmlUlString.concat("</ul><br/><br/>");

    String htmlLi = String.format("<a href=\"https://pixel.example/%s\">_</a>", imageGuid);
    htmlUlString = htmlUlString.concat(htmlLi);

    return template.replace("%1$s", htmlUlString);
  }

  /**
   * Same output as the ForeignCollection overload, differing only in collection type; a change to
   * one should be mirrored in the other.
   */
  public static String GetFollowUpBodyInHtml(Convention convention, List<Media> medias) {

    String template;

    if (convention == null) {
      // the convention was deleted, just get the localized text
      template = Localizer.Localize(Localizer.Keys.EmailTemplateHTML);
    } else {
      template = convention.getEmail_template();
    }

    String htmlUlString = "<br/><br/><ul>";
    String GUID = UUID.randomUUID().toString();
    String appendGuid = "?trackingGuid=" + GUID;
    String imageGuid = GUID + ".gif";
    for (Media media : medias) {

      String url = media.getDownload();
      if (media.getLink() != null && !media.getLink().equals(""))
        url = media.getLink();

      String htmlLiString = String.format("<li><a href=\"%s\">%s</a></li><br/>", url + appendGuid, media.getTitle());
      htmlUlString = htmlUlString.concat(htmlLiString);
    }
    htmlUlString = htmlUlString.concat("</ul><br/><br/>");

    String htmlLi = String.format("<a href=\"https://pixel.example/%s\">_</a>", imageGuid);
    htmlUlString = htmlUlString.concat(htmlLi);

    return template.replace("%1$s", htmlUlString);
  }

  /**
   * Plain-text variant: no tracking GUID is appended, and each media item becomes
   * "title:\nurl\n\n" in the template's "%1$s" slot.
   */
  public static String GetFollowUpBodyInPlainText(Convention convention, ForeignCollection<Media> medias) {

    String template;

    if (convention == null) {
      // the convention was deleted, just get the localized text
      template = Localizer.Localize(Localizer.Keys.EmailTemplatePlainText);
    } else {
      template = convention.getEmail_template();
    }

    StringBuilder followUpsString = new StringBuilder();

    for (Media media : medias) {
      String url = media.getDownload();
      if (media.getLink() != null && !media.getLink().equals(""))
        url = media.getLink();
      followUpsString.append(media.getTitle()).append(":\n").append(url).append("\n\n");
    }

    return template.replace("%1$s", followUpsString.toString());
  }

  /**
   * List-typed twin of the plain-text builder above; keep both in step.
   */
  public static String GetFollowUpBodyInPlainText(Convention convention, List<Media> medias) {

    String template;

    if (convention == null) {
      // the convention was deleted, just get the localized text
      template = Localizer.Localize(Localizer.Keys.EmailTemplatePlainText);
    } else {
      template = convention.getEmail_template();
    }

    StringBuilder followUpsString = new StringBuilder();

    for (Media media : medias) {
      String url = media.getDownload();
      if (media.getLink() != null && !media.getLink().equals(""))
        url = media.getLink();
      followUpsString.append(media.getTitle()).append(":\n").append(url).append("\n\n");
    }

    return template.replace("%1$s", followUpsString.toString());
  }

  public static String GetFollowUpSubject() {
    return Localizer.Localize(Localizer.Keys.EmailDefaultSubject);
  }

  /**
   * Returns a dark or a white text color depending on if the backgroundColor is light or dark
   */
  public static int GetTextColor(String backgroundColor) {
    int returnColor;
    if (backgroundColor == null || backgroundColor.length() == 0) {
      // No background color given, use white text
      returnColor = Color.parseColor("#ffffff");
    } else {
      String hexColor = backgroundColor;
      if (!hexColor.startsWith("#")) {
        hexColor = String.format("%s%s", "#", hexColor);
      }

      // If parsing fails, the colour stays black, which gives brightness 0 and therefore white
      // text.
      int color = Color.BLACK;

      try {
        color = Color.parseColor(hexColor);
      } catch (Exception e) {
        Log.e(TAG, "Error parsing color");
      }

      int R = Color.red(color);
      int G = Color.green(color);
      int B = Color.blue(color);

      // Perceived brightness on a 0–255 scale. Yellow FFFF00 gives sqrt(0.886 × 65025) ≈ 240, so
      // the text is dark; 336699 gives sqrt(9553) ≈ 98, so the text is white.
      double textShade = Math.sqrt(0.299 * R * R + 0.587 * G * G + 0.114 * B * B);

      if (textShade > 130) {
        // Darker text on lighter background
        returnColor = Color.parseColor("#111111");
      } else {
        // Lighter text on darker background
        returnColor = Color.parseColor("#ffffff");
      }
    }
    return returnColor;
  }

  /**
   * Zero returns an empty string and values below one unit stay in bytes. For example, 1536 with
   * si false gives exp = (int)(log 1536 / log 1024) = 1, prefix 'K' and "1.5 KB".
   */
  public static String HumanReadableByteCount(long bytes, boolean si) {
    String returnString;
    if (bytes == 0) {
      returnString = "";
    } else {
      int unit = si ? 1000 : 1024;
      if (bytes < unit) {
        returnString = bytes + " B";
      } else {
        // exp counts whole powers of the unit; a long never exceeds exp 6, so charAt(exp - 1)
        // stays within the six prefix letters.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        returnString = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
      }
    }
    return returnString;
  }

  /**
   * Removes every account whose isSelectable is false, together with its groups, agendas, media,
   * categories and files.
   */
  public static void PurgeNonSelectableAccounts() {

    List<Account> accounts = DatabaseManager.getInstance().getAccounts();
    if (accounts != null) {
      for (Account account : accounts) {
        if (!account.isSelectable()) {
          Log.i(TAG, String.format("Purging account %s", account.getName()));
          PurgeAccount(account);
        }
      }
    }
  }

  /**
   * Children are deleted before the rows that reference them: group contents, then agendas, then
   * the group, and finally the logo and theme files and the account itself.
   */
  private static void PurgeAccount(Account account) {
    for (ContentGroup contentGroup : account.getContentGroups()) {
      PurgeContentGroup(contentGroup);
      DatabaseManager.getInstance().deleteAllAgendas(contentGroup);
      DatabaseManager.getInstance().deleteContentGroup(contentGroup);
    }

    // The disk file is deleted before its record because PurgeFile needs the record's path.
    PurgeFile(account.getHeaderLogoFile());
    DatabaseManager.getInstance().deleteFile(account.getHeaderLogoFile());

    PurgeFile(account.getThemeImageFile());
    DatabaseManager.getInstance().deleteFile(account.getThemeImageFile());

    DatabaseManager.getInstance().deleteAccount(account);
  }

  public static void PurgeContentGroup(ContentGroup contentGroup) {
    for (Media media : DatabaseManager.getInstance().getMedia(contentGroup)) {
      PurgeMedia(media);
    }

    for (Category category : DatabaseManager.getInstance().getCategories(contentGroup)) {
      PurgeCategory(category);
    }
  }

  /**
   * Runs the same media and category purge as PurgeContentGroup inside a CodeBlock handed to
   * AsyncHelper along with doneBlock; unlike PurgeAccount, it leaves the group row and its agendas
   * in place.
   */
  public static void PurgeContentGroupAsync(final ContentGroup contentGroup, CodeBlock doneBlock) {
    AsyncHelper asyncHelper = new AsyncHelper();
    asyncHelper.ExecuteBlock(new CodeBlock() {
      @Override
      public void execute() {

        for (Media media : DatabaseManager.getInstance().getMedia(contentGroup)) {
          PurgeMedia(media);
        }

        for (Category category : DatabaseManager.getInstance().getCategories(contentGroup)) {
          PurgeCategory(category);
        }
      }
    }, doneBlock);
  }

  /**
   * Deletes the thumbnail from disk and then the category row.
   */
  public static void PurgeCategory(Category category) {
    PurgeFile(category.getThumbFile());
    DatabaseManager.getInstance().deleteCategory(category);
  }
  public static void PurgeAgenda(Agenda agenda) {
    DatabaseManager.getInstance().deleteAgenda(agenda);
  }
  public static void PurgeAgendaMedia(List<AgendaMedia> agendaMedia) {
    for(AgendaMedia agendaMediaItem : agendaMedia) {
      DatabaseManager.getInstance().deleteMediaFromAgenda(agendaMediaItem);
    }
  }
  public static void PurgeAgendaCategory(List<AgendaCategory> agendaCategory) {
    for(AgendaCategory agendaCategoryItem : agendaCategory) {
      DatabaseManager.getInstance().deleteCategoryFromAgenda(agendaCategoryItem);
    }
  }

  /**
   * Order matters: disk files first, while the records still hold their paths, then the file rows,
   * the media-category links and finally the media row.
   */
  public static void PurgeMedia(Media media) {
    PurgeMediaFiles(media);
    if (media.getFile() != null) {
      DatabaseManager.getInstance().deleteFile(media.getFile());
    }
    if (media.getThumbFile() != null) {
      DatabaseManager.getInstance().deleteFile(media.getThumbFile());
    }
    DatabaseManager.getInstance().deleteMediaCategories(media);
    DatabaseManager.getInstance().deleteMedia(media);
  }

  private static void PurgeMediaFiles(Media media) {
    PurgeFile(media.getFile());
    PurgeFile(media.getThumbFile());
  }

  /**
   * Null records are skipped, and the result of delete is ignored, so a missing file does not stop
   * the purge.
   */
  private static void PurgeFile(FileRecord fileRecord) {
    if (fileRecord != null) {
      Context context = AppDataRoom.getInstance().getApplicationContext();
      File filePath = new File(StorageHelper.getStorageDir(context), fileRecord
          .getPath());
      filePath.delete();
    }
  }

  public static void PurgeConvention(Convention convention) {
    DatabaseManager.getInstance().deleteConvention(convention);
  }

  /**
   * Responses are deleted one by one before the lead that owns them.
   */
  public static void PurgeLeads(Lead lead) {
    for (LeadResponse res : lead.getLeadResponses()) {
      DatabaseManager.getInstance().deleteLeadResponse(res);
    }

    DatabaseManager.getInstance().deleteLead(lead);
  }

  /**
   * Tints with the text colour chosen for themeColor, so the button's tint contrasts with the
   * theme background.
   */
  public static void TintButtonBackgroundImage(Button button, String themeColor) {
    int color = GetTextColor(themeColor);
    // Extracts channels roughly on a 0–255 scale; for text colour 111111, 0x110000 / 0xffff = 17
    // and 0x1100 / 0xff = 17.
    final int r = (color & 0xff0000) / 0xffff;
    final int g = (color & 0xff00) / 0xff;
    final int b = color & 0xff;
    // This 4x5 colour matrix ignores the source RGB and sets each output channel to the constant
    // offset r, g or b. Only alpha is kept, scaled by alpha / 255, so the image keeps its shape as
    // a single-colour silhouette.
    final float[] matrix = {0, 0, 0, 0, r
        , 0, 0, 0, 0, g
        , 0, 0, 0, 0, b
        , 0, 0, 0, Utility.alpha / 255, 0,};
    final ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
    button.getBackground().setColorFilter(colorFilter);
  }

  /**
   * Same single-colour tint as TintButtonBackgroundImage, applied to the ImageView instead of a
   * background drawable.
   */
  public static void TintImageView(ImageView imageView, String themeColor) {
    int color = GetTextColor(themeColor);
    final int r = (color & 0xff0000) / 0xffff;
    final int g = (color & 0xff00) / 0xff;
    final int b = color & 0xff;
    final float[] matrix = {0, 0, 0, 0, r
        , 0, 0, 0, 0, g
        , 0, 0, 0, 0, b
        , 0, 0, 0, Utility.alpha / 255, 0,};
    final ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
    imageView.setColorFilter(colorFilter);
  }

  /**
   * Returns the text after the last dot: "a.tar.gz" gives "gz". A name with no dot, or whose only
   * dot comes first such as ".rc", gives an empty string.
   */
  public static String GetExtension(String fileName) {
    String extension = "";
    int i = fileName.lastIndexOf('.');
    if (i > 0) {
      extension = fileName.substring(i + 1);
    }
    return extension;
  }

  public static String GetContentsOfAssetsFile(String fileName) {
    String returnText = "";
    try {
      InputStream input = AppDataRoom.getInstance().getAssets().open(fileName);
      try {
        // The buffer is sized from available() and filled with a single read, then decoded with
        // the platform default charset; on an IOException the method returns an empty string.
        int size = input.available();
        byte[] buffer = new byte[size];
        input.read(buffer);
        returnText = new String(buffer);
      } finally {
        input.close();
      }
    } catch (IOException e) {
      Log.e(TAG, "Exception encountered", e);
    }
    return returnText;
  }

  /** Check if there is any connectivity */
  public static boolean isConnected(Context context){
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, which is reported as not
    // connected.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return (networkInfo != null && networkInfo.isConnected());
  }

  public static ContentGroup GetCurrentContentGroup()
  {
    // Reads the session from CacheManager rather than DatabaseManager; returns null when no
    // account is selected.
    Session session = CacheManager.getInstance().getCurrentSession();
    ContentGroup contentGroup = session.getSelectedAccount() != null ? session.getSelectedAccount().getSelectedContentGroup() : null;
    return contentGroup;
  }

  /**
   * Cuts at the first "[" and keeps any trailing space: "Name [x]" gives "Name ".
   */
  public static String trimTextInSquareBrackets(String str) {
    return (str.indexOf("[") != -1) ? str.substring(0, str.indexOf("[")) : str;
  }


  /**
   * Collects the ancestors of category id, nearest first, excluding the category itself. For
   * example, 5 → parent 3 → parent 1 → parent 0 gives [3, 1], and an unknown id gives an empty
   * queue.
   */
  public static Queue<Category> formText(int id) {
    Category c = DatabaseManager.getInstance().getCategory(id);
    Queue<Category> queue = new LinkedList<>();
    // A parent_id of 0 marks the root. If a parent lookup returns null, that null is queued and
    // the loop stops.
    while (c != null && c.getParent_id() != 0) {
      c = DatabaseManager.getInstance().getCategory(c.getParent_id());
      queue.add(c);
    }
    Log.i(TAG, "LTY queu: " + queue.size());
    return queue;


  }
}
