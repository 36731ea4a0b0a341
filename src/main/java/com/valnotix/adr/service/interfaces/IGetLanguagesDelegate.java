/*
 * Callback that receives the GetLanguagesResponse when a languages request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetLanguagesResponse;

public interface IGetLanguagesDelegate {
    void GetLanguagesComplete(GetLanguagesResponse response);
}
