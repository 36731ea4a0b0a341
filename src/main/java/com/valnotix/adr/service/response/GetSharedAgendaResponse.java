/*
 * Adds the parsed apiSharedAgendas payload to the BaseResponse status fields.
 */
package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiSharedAgendas;

public class GetSharedAgendaResponse extends BaseResponse {
    public apiSharedAgendas sharedAgendas;
}
