package com.pspdfkit.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.pspdfkit.R;
import com.pspdfkit.framework.AnnotationColorManager;

/** Asks for the name written as creator into the annotations the user makes, and keeps it. */
public class AnnotationCreatorInputDialogFragment extends AppCompatDialogFragment {
    private static final String FRAGMENT_TAG = "PSPDFKit.AnnotationCreatorInputDialog";
    private static final String ARG_DEFAULT_CREATOR = "PSPDFKit.AnnotationCreatorInputDialog.DefaultCreator";

    public interface OnAnnotationCreatorSetListener {
        void onAnnotationCreatorSet(String annotationCreator);

        void onAbort();
    }

    @Nullable private OnAnnotationCreatorSetListener listener;
    private boolean answered;

    public static void show(@NonNull FragmentManager fragmentManager, @Nullable String defaultCreator,
                            @Nullable OnAnnotationCreatorSetListener listener) {
        AnnotationCreatorInputDialogFragment fragment = new AnnotationCreatorInputDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_DEFAULT_CREATOR, defaultCreator);
        fragment.setArguments(arguments);
        fragment.listener = listener;
        fragment.show(fragmentManager, FRAGMENT_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getContext());
        input.setSingleLine(true);
        String defaultCreator = getArguments() == null ? null : getArguments().getString(ARG_DEFAULT_CREATOR);
        input.setText(AnnotationColorManager.getInstance(getContext()).getAnnotationCreator(defaultCreator));
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.pspdf__annotation_creator)
                .setView(input)
                .setPositiveButton(R.string.pspdf__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String creator = input.getText().toString().trim();
                        if (TextUtils.isEmpty(creator)) {
                            return;
                        }
                        answered = true;
                        AnnotationColorManager.getInstance(getContext()).setAnnotationCreator(creator);
                        if (listener != null) {
                            listener.onAnnotationCreatorSet(creator);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!answered && listener != null) {
            listener.onAbort();
        }
    }
}
