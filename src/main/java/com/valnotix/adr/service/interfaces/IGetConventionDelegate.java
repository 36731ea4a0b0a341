/*
 * Callback that receives the GetConventionResponse when a convention request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetConventionResponse;

public interface IGetConventionDelegate {
    void GetConventionComplete(GetConventionResponse response);
}
