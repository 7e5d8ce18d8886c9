/*
 * Single entry point that starts uploading the locally stored pending tracking records.
 */
package com.pellenex.eld.tracking;

public interface TrackingInteractor {
  void submitTrackingData();
}
