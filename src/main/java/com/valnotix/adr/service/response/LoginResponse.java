package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiAccounts;
import com.valnotix.adr.service.apimodels.apiSession;
import com.valnotix.adr.util.enums.LoginResponseType;

/**
 * Represents the JSON object returned by the login API request
 */
public class LoginResponse extends BaseResponse{
    public apiSession ResponseData;
    public apiAccounts ResponseAccounts;
    /**
     * The field shares its enum type's name, so inside this class, in expressions, the name means
     * the field.
     */
    public LoginResponseType LoginResponseType;
}
