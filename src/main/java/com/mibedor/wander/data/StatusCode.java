/*
 * Names request outcomes and pairs each with an HTTP status code. Several share a code, for
 * example three use 401, so the number alone does not identify a constant.
 */
package com.mibedor.wander.data;

public enum StatusCode {
  SUCCESS(200),
  SUCCESS_CREATE(201),
  /**
   * Same code as SUCCESS_CREATE.
   */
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
  SERVICE_ERROR_RETRY(500);


  public int httpStatusCode;

  private StatusCode(int httpStatusCode) {
    this.httpStatusCode = httpStatusCode;
  }
}
