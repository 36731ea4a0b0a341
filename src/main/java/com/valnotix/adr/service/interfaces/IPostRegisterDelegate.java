/*
 * Callback that receives a PostRegisterResponse together with a String body.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.PostRegisterResponse;

public interface IPostRegisterDelegate {
    void PostRegisterComplete(PostRegisterResponse response, String body);
}
