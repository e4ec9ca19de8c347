/*
 * Names request outcomes with numeric codes. Several names share one code (201, 400, 401, 403,
 * 404), so a code alone cannot recover its name. 800 and 801 mark connection and parse failures
 * that the response handler raises locally.
 */
package com.mibedor.android.comms;

public enum StatusCode {
	SUCCESS(200),
	
	SUCCESS_CREATE(201),
	SUCCESS_UPDATE(201),
	SUCCESS_DELETE(204),
	
	AUTHENTICATION_FAILED(401),
	AUTHORISATION_FAILED(403),
	USER_BANNED(403),
	TOKEN_INVALID(401),
	USER_NOT_FOUND(404),
	FEECHA_NOT_FOUND(404),
	COMMENT_NOT_FOUND(404),
	CHANNEL_NOT_FOUND(404),
	INCORRECT_PASSWORD(401),
	EMAIL_TAKEN(400),
	USERNAME_TAKEN(400),
	INVALID_FEECHA(400),
	INVALID_PROFILE(400),
	INVALID_LOCATION(400),
	INVALID_EMAIL(400),
	INVALID_DATA(400),
	
	SERVICE_ERROR_RETRY(500),
	
	PARSE_ERROR(801),
	BAD_CONNECTION(800);
	
	public int httpStatusCode;
	
	StatusCode(int code) {
		this.httpStatusCode = code;
	}

}
