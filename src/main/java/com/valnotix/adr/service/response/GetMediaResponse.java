package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiMedias;

/**
 * Represents the JSON object returned by the GetMedia API request
 */
public class GetMediaResponse extends BaseResponse {
    /**
     * The only field this class adds to those inherited from BaseResponse.
     */
    public apiMedias Medias;
}
