/*
 * Callback that receives the ResetPasswordResponse once a password reset finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.ResetPasswordResponse;

public interface IPasswordResetDelegate {
    void PasswordResetComplete(ResetPasswordResponse response);
}
