/*
 * Presents a core AdInfo as the public AdError, reading the code and message from it on each call.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.api.AdInfo;

public class ErrorAdapter implements AdError {
  private AdInfo inner;

  public ErrorAdapter(AdInfo inner) {
    this.inner = inner;
  }

  @Override
  public int getCode() {
    return this.inner.getCode();
  }

  @Override
  public String getMessage() {
    return this.inner.getMessage();
  }

  @Override
  public String toString() {
    // With code 3 and message msg, this gives AdError{errorCode=3;errorMessage=msg}.
    return "AdError{" + "errorCode=" + this.getCode() + ";" + "errorMessage=" + this.getMessage() + "}";
  }
}
