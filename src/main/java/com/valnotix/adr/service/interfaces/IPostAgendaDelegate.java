/*
 * Callback that receives the PostAgendaResponse once an agenda post finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.PostAgendaResponse;

public interface IPostAgendaDelegate {
    void PostAgendaComplete(PostAgendaResponse response);
}
