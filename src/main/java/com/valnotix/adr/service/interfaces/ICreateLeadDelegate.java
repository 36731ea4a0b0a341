/*
 * Callback that receives the CreateLeadResponse once a lead creation request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.CreateLeadResponse;

public interface ICreateLeadDelegate {
    void Complete(CreateLeadResponse response);
}
