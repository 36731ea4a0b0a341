package com.valnotix.adr.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A drop-down of a lead form field where several options can be ticked. Tapping it opens a
 * multiple-choice dialog; it shows the ticked names joined by commas, or the empty text when none
 * is ticked.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    /** Told of the ticks when the dialog closes. */
    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items = new ArrayList<String>();
    private boolean[] selected = new boolean[0];
    private String emptyText = "";
    private MultiSpinnerListener listener;
    private List<LeadFieldOption> available_options = new ArrayList<LeadFieldOption>();
    private LeadField leadField;
    private View view;

    public MultiSpinner(Context context) {
        super(context);
    }

    /** Shows the names with nothing ticked; the listener hears each change of the ticks. */
    public void setItems(List<String> items, String emptyText, MultiSpinnerListener listener) {
        this.listener = listener;
        setItems(items, emptyText, new boolean[items.size()]);
    }

    /** Shows the names with the given ticks. */
    public void setItems(List<String> items, String emptyText, boolean[] selected) {
        this.items = items;
        this.emptyText = emptyText;
        this.selected = Arrays.copyOf(selected, items.size());
        refreshText();
    }

    /** The ticks, or null while none is ticked. */
    public boolean[] getSelected() {
        for (boolean ticked : selected) {
            if (ticked) {
                return selected;
            }
        }
        return null;
    }

    /** The option ids of the ticked items, in list order. */
    public ArrayList<String> getSelected_options() {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < selected.length && i < available_options.size(); i++) {
            if (selected[i]) {
                ids.add(available_options.get(i).getOption_id());
            }
        }
        return ids;
    }

    public List<LeadFieldOption> getAvailable_options() {
        return available_options;
    }

    public void setAvailable_options(List<LeadFieldOption> available_options) {
        this.available_options = available_options;
    }

    public void setLeadField(LeadField leadField) {
        this.leadField = leadField;
    }

    /** The form the field belongs to. */
    public void setView(View view) {
        this.view = view;
    }

    private void refreshText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                text.append(text.length() > 0 ? ", " : "").append(items.get(i));
            }
        }
        String shown = text.length() > 0 ? text.toString() : emptyText;
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{shown}));
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[items.size()]), selected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(this)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        refreshText();
        if (listener != null) {
            listener.onItemsSelected(selected);
        }
    }
}
