/*
 * Callback that receives a PostLeadResponse together with a String body.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.PostLeadResponse;

public interface IPostLeadBadgeDelegate {
    void PostLeadComplete(PostLeadResponse response, String body);
}
