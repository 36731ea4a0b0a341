/*
 * Callback that receives the GetSharedAgendaResponse when a shared agenda request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetSharedAgendaResponse;

public interface IGetSharedAgendaDelegate {
    void GetSharedAgendaComplete(GetSharedAgendaResponse response);
}
