/*
 * Callback that receives the GetContentGroupsResponse when a content groups request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetContentGroupsResponse;

public interface IGetContentGroupsDelegate {
    void GetContentGroupsComplete(GetContentGroupsResponse response);
}
