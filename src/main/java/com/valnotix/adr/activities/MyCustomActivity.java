/*
 * Sets the PDF viewer's action bar title from the database: the document's internal key looks up a
 * file record, whose name is used unless it is blank, in which case the title of the media linked
 * to the record is used; with no record the title is left empty.
 */
package com.valnotix.adr.activities;

import android.support.v7.app.ActionBar;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFActivity;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.Media;

/**
 * PSPDFKit viewer activity that takes its title from the stored file record or media.
 */
public class MyCustomActivity extends PSPDFActivity {

    @Override
    public void onSetActivityTitle(PSPDFActivityConfiguration activityConfiguration, PSPDFDocument document) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            FileRecord fileName = null;
            // A configured title is not shown; it only selects this lookup path, once the document
            // is loaded.
            if (activityConfiguration.getActivityTitle() != null && document != null) {

                fileName = DatabaseManager.getInstance().getFileRecordByKey(document.getInternal().j);

            } else {
                if (document != null) {
                    String documentTitle = document.getInternal().j;
                    // Without a configured title, a non-empty key is first shown as the title
                    // itself and is replaced below if a record matches.
                    if (documentTitle != null && documentTitle.length() != 0) {
                        fileName = DatabaseManager.getInstance().getFileRecordByKey(document.getInternal().j);
                        actionBar.setTitle(document.getInternal().j);
                    }
                }
            }
            if (fileName != null) {
                // A name that is blank after trimming falls back to the linked media's title.
                if(fileName.getName().trim().equals("")){
                    Media m = DatabaseManager.getInstance().getMediaByFileRecord(fileName);
                    actionBar.setTitle(m.getTitle());
                }else{
                    actionBar.setTitle(fileName.getName());
                }
            } else {
                actionBar.setTitle("");
            }
        }
    }
}
