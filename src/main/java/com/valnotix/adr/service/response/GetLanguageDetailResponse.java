package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiLanguage;

/**
 * Represents the JSON object returned by the getLanguage API request
 */
public class GetLanguageDetailResponse extends BaseResponse {
    /**
     * The only field this class adds to those inherited from BaseResponse.
     */
    public apiLanguage Language;
}
