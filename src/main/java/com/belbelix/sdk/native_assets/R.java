package com.belbelix.sdk.native_assets;

public final class R {

	/**
	 * Prevents creating an instance of {@link R}.
	 */
	private R() {

	}

}
