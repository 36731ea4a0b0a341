package com.valnotix.adr.views;

import android.content.Context;
import android.widget.Spinner;

import com.valnotix.adr.db.models.LeadFieldOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down of a lead form field that also keeps the field's options, so that the shown names
 * can be matched back to option ids when the lead is saved.
 */
public class CustomSpinner extends Spinner {

    private List<LeadFieldOption> available_options = new ArrayList<LeadFieldOption>();

    public CustomSpinner(Context context) {
        super(context);
    }

    /** Null while the blank row at position 0 is chosen, as for an empty drop-down. */
    @Override
    public Object getSelectedItem() {
        return getSelectedItemPosition() == 0 ? null : super.getSelectedItem();
    }

    public List<LeadFieldOption> getAvailable_options() {
        return available_options;
    }

    public void setAvailable_options(List<LeadFieldOption> available_options) {
        this.available_options = available_options;
    }
}
