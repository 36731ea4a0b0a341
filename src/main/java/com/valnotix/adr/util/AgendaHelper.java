/*
 * Shows a dialog that files a category and/or a media item into an agenda, either one picked from
 * a list or a new one titled in the same dialog. Both paths end in AddToAgenda and then close the
 * dialog. Every lookup and write goes through the DatabaseManager singleton, and agendas are tied
 * to the selected account's user id, so a session with a selected account must exist before the
 * popup opens.
 */
package com.valnotix.adr.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.AgendaAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.AgendaCategory;
import com.valnotix.adr.db.models.AgendaMedia;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.Media;

import java.util.ArrayList;

public class AgendaHelper {
    /**
     * Zero means no item of that kind: ids 5 and 0 add only a category link, while ids 5 and 9 add
     * one category row and one media row.
     */
    private static void AddToAgenda(Agenda agenda, int currentCategoryId, int currentMediaId) {
        if (currentCategoryId != 0) {
            AgendaCategory agendaCategory = new AgendaCategory();
            Category category = DatabaseManager.getInstance().getCategory(currentCategoryId);
            agendaCategory.setCategory(category);
            agendaCategory.setAgenda(agenda);
            DatabaseManager.getInstance().addAgendaCategory(agendaCategory);
        }
        if (currentMediaId != 0) {
            AgendaMedia agendaMedia = new AgendaMedia();
            Media media = DatabaseManager.getInstance().getMediaById(currentMediaId);
            agendaMedia.setMedia(media);
            agendaMedia.setAgenda(agenda);
            DatabaseManager.getInstance().addAgendaMedia(agendaMedia);
        }
    }

    /**
     * itemName fills the localized title format, and both ids are captured unchanged for the two
     * listeners below.
     */
    public static void ShowAddToAgendaPopup(final Activity context, View anchor, final int currentCategoryId, final int currentMediaId, String itemName) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since setContentView attaches it to the dialog.
        final View layout = layoutInflater.inflate(R.layout.add_to_agenda, null);

        final Dialog agendaPopUp = new Dialog(context);

        agendaPopUp.setTitle(String.format(Localizer.Localize(Localizer.Keys.AgendaAddTitle), itemName));
        agendaPopUp.setContentView(layout);
        ListView agendaList = (ListView) layout.findViewById(R.id.lvAgendas);
        // Lists the agendas for the selected account's user id in the small row layout, tinted
        // with the theme color of the session cached by CacheManager.
        final AgendaAdapter agendaAdapter = new AgendaAdapter(context, (ArrayList) DatabaseManager.getInstance().getAgendasForContentGroup(DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id()), CacheManager.getInstance().getCurrentSession().getSelectedAccount().getTheme_color(), R.layout.agenda_row_small);
        agendaList.setAdapter(agendaAdapter);
        agendaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a row links the item to that existing agenda and closes the dialog.
                Agenda agenda = agendaAdapter.getItem(position);
                AgendaHelper.AddToAgenda(agenda, currentCategoryId, currentMediaId);
                agendaPopUp.dismiss();
            }
        });

        Button AddAgendaButton = (Button) layout.findViewById(R.id.add);
        AddAgendaButton.setText(Localizer.Localize(Localizer.Keys.ADD_BUTTON));
        final EditText etAgendaTitle = (EditText) layout.findViewById(R.id.etAgendaTitle);
        etAgendaTitle.setHint(Localizer.Localize(Localizer.Keys.AgendaNamePlaceholder));
        AddAgendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty title only shows a toast and keeps the dialog open, so no agenda is
                // created.
                if (etAgendaTitle.getText().length() > 0) {
                    Agenda agenda = new Agenda();
                    agenda.setTitle(String.valueOf(etAgendaTitle.getText()));
                    // The new agenda takes the selected content group's id as its index, starts
                    // unshared and belongs to the selected account's user.
                    agenda.setIndex(DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup().getId());
                    agenda.setIsShared(false);
                    agenda.setUser_id(DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id());
                    // The agenda returned by addAgenda is the one linked, so the join rows point
                    // at the stored record rather than the local object.
                    agenda = DatabaseManager.getInstance().addAgenda(agenda);
                    AgendaHelper.AddToAgenda(agenda, currentCategoryId, currentMediaId);
                    agendaPopUp.dismiss();
                } else
                    Toast.makeText(context, Localizer.Localize(Localizer.Keys.AGENDA_NAME_REQUIRED_ALERT), Toast.LENGTH_SHORT).show();
            }
        });

        agendaPopUp.show();
    }
}
