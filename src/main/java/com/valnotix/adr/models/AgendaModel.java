/*
 * Holds a title, a theme color, a list of Agenda records, a string map and side-menu items.
 * Replacing the agenda list is the only change that fires an event.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.events.SimpleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgendaModel extends BaseModel {

    private HashMap<String, String> strLabel =  new HashMap<String, String>();

    private ArrayList<SideMenuItem> sideMenuItems =  new ArrayList<SideMenuItem>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    private String title;

    /**
     * This override uses its own private field, which hides BaseModel's. It stores the value as
     * given, with no "000000" fallback and no THEMECOLOR_CHANGED event.
     */
    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getThemeColor() {
        return this.themeColor;
    }

    private String themeColor;

    private List<Agenda> agendas;
    public void setAgendas(List<Agenda> agendas) {
        this.agendas = agendas;
        // Goes through BaseModel.notifyChange, so listeners receive a BaseModel.ChangeEvent whose
        // type is "agendaListChanged"; the nested class here only supplies the constant.
        notifyChange(ChangeEvent.AGENDA_LIST_CHANGED);
    }
    public List<Agenda> getAgendas() {
        return this.agendas;
    }

    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }
        public static final String AGENDA_LIST_CHANGED = "agendaListChanged";

    }

    public HashMap<String, String> getStrLabel() {
        return strLabel;
    }

    public void setStrLabel(HashMap<String, String> strLabel) {
        this.strLabel = strLabel;
    }

    public ArrayList<SideMenuItem> getSideMenuItems() {
        return sideMenuItems;
    }

    public void setSideMenuItems(ArrayList<SideMenuItem> sideMenuItems) {
        this.sideMenuItems = sideMenuItems;
    }


}
