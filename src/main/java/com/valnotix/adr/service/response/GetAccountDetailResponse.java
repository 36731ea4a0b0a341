/*
 * Response body that adds an account and a user to the fields BaseResponse holds.
 */
package com.valnotix.adr.service.response;

import com.valnotix.adr.service.apimodels.apiAccount;
import com.valnotix.adr.service.apimodels.apiUser;

public class GetAccountDetailResponse extends BaseResponse {

	public apiAccount Account;
	public apiUser User;
}
