/*
 * Wraps a list of apiSharedAgenda. The field is named agendas, but its accessors are
 * getSharedAgendas and setSharedAgendas, and the list is null until set.
 */
package com.valnotix.adr.service.apimodels;

import java.util.ArrayList;

public class apiSharedAgendas {

    private ArrayList<apiSharedAgenda> agendas;

    public apiSharedAgendas() {
    }

    public ArrayList<apiSharedAgenda> getSharedAgendas() {
        return agendas;
    }

    public void setSharedAgendas(ArrayList<apiSharedAgenda> agendas) {
        this.agendas = agendas;
    }

}
