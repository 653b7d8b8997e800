/*
 * Variant of ApiRedeemEventTask that keeps its constructor and behaviour and only reports action
 * code 36.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;

public class ApiCheckRedeemEventTask extends ApiRedeemEventTask {

	public ApiCheckRedeemEventTask(ApiTaskListener listener, String inviteCode) {
		super(listener, inviteCode);
	}

	@Override
	protected Integer getAction() {
		return 36;
	}
	
}
