/*
 * Callback that receives the PostMappingResponse once a mapping post finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.PostMappingResponse;

public interface IPostMappingDelegate {
    void PostMappingComplete(PostMappingResponse response);
}
