/*
 * Callback contract for reporting when an ad is shown or hidden, passing that ad's data.
 */
package com.belbelix.sdk.nativead.internal.listeners;

import com.belbelix.sdk.nativead.model.AdData;

/**
 * Internals, ignore.
 */
public interface AdEventListener {

  void onAdShown(AdData metadata);

  void onAdHidden(AdData metadata);
}
