/*
 * Callbacks that report the outcome of a tracking upload, including token expiry or invalidity.
 */
package com.pellenex.eld.tracking;

public interface OnTrackingListener {
  void onSubmitSuccess();

  void onSubmitError();

  void onTokenInvalid();

  void onTokenExpired();
}
