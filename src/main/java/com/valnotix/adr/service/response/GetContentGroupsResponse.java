/*
 * Adds the parsed apiContentGroups payload to the BaseResponse status fields.
 */
package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiContentGroups;

public class GetContentGroupsResponse extends BaseResponse {
    public apiContentGroups Groups;
}
