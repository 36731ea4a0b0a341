/*
 * Callback that receives the GetLanguageDetailResponse when a single-language request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetLanguageDetailResponse;

public interface IGetLanguageDetailDelegate {
    void GetLanguageDetailComplete(GetLanguageDetailResponse response);
}
