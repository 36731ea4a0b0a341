/*
 * show puts the configuration into the fragment arguments, attaches the listener and shows the
 * dialog under a fixed tag. onCreateDialog rebuilds the layout from those arguments, so it still
 * works after the fragment is recreated. The listener, though, is held only in a field and must be
 * set again through restore, which finds the dialog by the same tag. OK passes the layout's
 * sharing options to the listener, cancel closes with no callback, and the layout is bound to the
 * dialog once the dialog is shown.
 */
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.document.sharing.SharingOptions;

/** Lets the user pick the pages, annotation handling and file name before a document is shared. */
public class DocumentSharingDialog extends AppCompatDialogFragment {
    /**
     * show and restore both use this tag; restore cannot find a dialog shown under any other tag.
     */
    private static final String FRAGMENT_TAG = "PSPDFKit.DocumentSharingDialog";

    public interface SharingDialogListener {
        void onAccept(@NonNull SharingOptions shareOptions);
    }

    @Nullable private SharingDialogListener listener;
    @Nullable private DocumentSharingDialogLayout layout;

    public static void show(@NonNull FragmentManager fragmentManager, @NonNull DocumentSharingDialogConfiguration configuration,
                            @NonNull SharingDialogListener listener) {
        DocumentSharingDialog dialog = new DocumentSharingDialog();
        dialog.setArguments(configuration.toBundle());
        // The listener is not kept in the arguments, so after the fragment is recreated it is null
        // until restore is called.
        dialog.listener = listener;
        dialog.show(fragmentManager, FRAGMENT_TAG);
    }

    /** Gives a dialog that was rebuilt with its activity the listener it lost. */
    public static void restore(@NonNull FragmentManager fragmentManager, @NonNull SharingDialogListener listener) {
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof DocumentSharingDialog) {
            ((DocumentSharingDialog) fragment).listener = listener;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        layout = new DocumentSharingDialogLayout(getContext(), DocumentSharingDialogConfiguration.fromBundle(getArguments()));
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton(R.string.pspdf__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Without a listener, for example after recreation with no restore, OK
                        // closes the dialog without sharing.
                        if (listener != null && layout != null) {
                            listener.onAccept(layout.getSharingOptions());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Binding waits until the dialog is shown, which is when the AlertDialog's buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (layout != null) {
                    layout.onBind(dialog);
                }
            }
        });
        return dialog;
    }
}
