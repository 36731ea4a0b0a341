package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiLanguages;

/**
 * Represents the JSON object returned by the getLanguages API request
 */
public class GetLanguagesResponse extends BaseResponse {
    public apiLanguages Languages;
}
