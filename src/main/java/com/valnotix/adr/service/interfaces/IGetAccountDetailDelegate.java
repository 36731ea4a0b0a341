/*
 * Callback that receives the GetAccountDetailResponse when an account detail request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetAccountDetailResponse;

public interface IGetAccountDetailDelegate {
    void GetAccountDetailComplete(GetAccountDetailResponse response);
}
