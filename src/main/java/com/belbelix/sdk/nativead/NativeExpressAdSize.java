package com.belbelix.sdk.nativead;

/**
 * Container representing the width and height of a native ad.
 *
 * @see Builder for constructing {@link NativeExpressAdSize} instances
 */
public class NativeExpressAdSize {

	public final int width;
	public final int height;

	public NativeExpressAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}


	/**
	 * A builder for {@link NativeExpressAdSize}.
	 */
	public static class Builder {

		private Integer width;
		private Integer height;

		/**
		 * Set the native ad width.
		 *
		 * @param width the ad width.
		 * @return the {@link Builder}.
		 */
		public Builder setWidth(Integer width) {
			this.width = width;
			return this;
		}

		/**
		 * Set the native ad height.
		 *
		 * @param height the ad height.
		 * @return the {@link Builder}.
		 */
		public Builder setHeight(Integer height) {
			this.height = height;
			return this;
		}

		public NativeExpressAdSize build() {
			if (width == null) {
				return null;
			} else if (height == null) {
				return null;
			} else {
				return new NativeExpressAdSize(width, height);
			}
		}
	}
}
