/*
 * Callback that receives the GetMediaResponse when a media request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetMediaResponse;

public interface IGetMediaDelegate {
    void GetMediaComplete(GetMediaResponse response);
}
