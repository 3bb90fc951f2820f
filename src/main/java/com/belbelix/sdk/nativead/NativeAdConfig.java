package com.belbelix.sdk.nativead;

import androidx.annotation.Nullable;

/**
 * Settings for a native ad position.
 *
 * @see Builder for constructing NativeAdConfig instances.
 */
public class NativeAdConfig {

	/**
	 * Container for the width and height of a native ad.
	 */
	@Nullable
	public final NativeExpressAdSize size;

	private NativeAdConfig(@Nullable NativeExpressAdSize size) {
		this.size = size;
	}

	/**
	 * Builder to create a NativeAdConfig instance.
	 */
	public static class Builder {

		private NativeExpressAdSize size;

		/**
		 * Set the native ad position size.
		 *
		 * @param size the {@link NativeExpressAdSize} object.
		 * @return the {@link Builder}.
		 */
		public Builder setNativeExpressAdSize(NativeExpressAdSize size) {
			this.size = size;
			return this;
		}

		public NativeAdConfig build() {
			return new NativeAdConfig(size);
		}
	}
}
