/*
 * Adds the parsed apiConventions list to the BaseResponse status fields.
 */
package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiConventions;

public class GetConventionResponse extends BaseResponse {
    public apiConventions conventionsList;
}
