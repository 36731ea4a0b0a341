/*
 * Callback that receives the PostLeadResponse once a lead post finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.PostLeadResponse;

public interface IPostLeadDelegate {
    void PostLeadComplete(PostLeadResponse response);
}
