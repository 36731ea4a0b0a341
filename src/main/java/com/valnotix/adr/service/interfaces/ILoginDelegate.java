/*
 * Callback that receives the LoginResponse once a login finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.LoginResponse;

public interface ILoginDelegate {
    void LoginComplete(LoginResponse response);
}
