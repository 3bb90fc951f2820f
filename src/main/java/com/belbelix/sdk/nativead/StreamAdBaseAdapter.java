/*
 * Wraps a BaseAdapter and inserts native ads at positions chosen by a StreamAdPositioner. loadAd
 * starts a settings request on a Loader created when first needed. On success the positioning and
 * pool settings go to the positioner, which then starts; on failure the error is logged and the
 * stream callback is told. The AdapterDelegate methods map adjusted positions to original ones and
 * render placed ads into reused or new NativeAdViews. onBindView records each view's position for
 * the VisibilityTracker, whose callbacks feed the visible range back to the positioner. destroy
 * releases the loader, tracker and positioner.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.mediation.VisibilityTracker;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.network.HandshakeCall;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.ServerException;
import com.belbelix.sdk.network.StreamAdSettingsLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Decorator adapter that places native ads between the items of a wrapped {@link BaseAdapter}.
 */
public class StreamAdBaseAdapter extends AdapterDelegate implements Loader.Callback {

	/**
	 * Shared by every adapter instance and used for every view added in onBindView.
	 */
	private final static VisibilityOptions visibilityOptions = new VisibilityOptions(1);
	private final static StandaloneVisibilityChecker visibilityChecker = new StandaloneVisibilityChecker();

	/**
	 * Holds the observers registered through registerPlacedDataSetObserver; they are notified
	 * whenever the positioner reports a data change.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	private final VisibilityTracker visibilityTracker;

	private final Context context;
	private final NativeAdView.Builder viewBuilder;
	private final NativeAdView.Attributes attributes;
	/**
	 * Weak keys let views the list discards be collected without leaving entries here. Each value
	 * is the position the view was last bound to.
	 */
	private final WeakHashMap<View, Integer> positionsByView;

	private final Loader.Loadable settingsLoadable;

	/**
	 * Created on the first loadAd and set back to null by destroy.
	 */
	private Loader loader;
	private final StreamAdPositioner positioner;
	private StreamNativeAdCallback callback;

	StreamAdBaseAdapter(Context context,
			BaseAdapter adapter,
			String adUnitId,
			NativeAdView.Builder builder,
			NativeAdView.Attributes attributes,
			VisibilityTracker visibilityTracker,
			StreamAdPositioner positioner,
			StreamNativeAdCallback callback) {
		super(adapter);

		this.context = context;
		this.viewBuilder = builder;
		this.attributes = attributes;
		this.visibilityTracker = visibilityTracker;
		this.positioner = positioner;
		this.callback = callback;
		this.positionsByView = new WeakHashMap<>();

		final AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
		settingsLoadable = new StreamAdSettingsLoadable(
				context,
				adUnitStorage,
				new HandshakeCall(
						adUnitId,
						NativeMediationAdapterRegistry.getAvailableAdapters(),
						AdType.NATIVE,
						adUnitStorage,
						new HttpClient()));

		visibilityTracker.setListener(new VisibilityTracker.Listener() {
			@Override
			public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
				// Only the visible views are used; the invisible list is ignored.
				updateVisiblePositions(visibleViews);
			}
		});

		positioner.setPositionsListener(new StreamAdPositioner.PositionsListener() {
			@Override
			public void onDataChanged() {
				dataSetObservable.notifyChanged();
			}
		});

		// Runs only after both listeners are attached.
		initialize();
	}

	protected StreamAdBaseAdapter(Context context,
			BaseAdapter adapter,
			String adUnitId,
			NativeAdView.Builder builder,
			NativeAdView.Attributes attributes,
			StreamNativeAdCallback callback,
			@Nullable NativeAdConfig adConfig) {
		// The positioner is flagged for the dynamic layout when the builder is
		// DynamicNativeAdView.BUILDER, the same check NativeAdPool.load makes.
		this(
				context,
				adapter,
				adUnitId,
				builder,
				attributes,
				VisibilityTracker.build(context),
				new StreamAdPositioner(StreamAdSource.getInstance(context, adUnitId), callback, builder == DynamicNativeAdView.BUILDER, adConfig),
				callback);
	}

	/**
	 * Clears the listener and clickable state on the group itself, then on every descendant,
	 * recursing into nested groups. Null children are skipped.
	 */
	private static void disableClicks(ViewGroup vg) {
		disableClick(vg);

		for (int i = vg.getChildCount() - 1; i >= 0; i--) {
			final View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				disableClicks((ViewGroup)v);
			}
			else if (v != null) {
				disableClick(v);
			}
		}
	}

	private static void disableClick(final View v) {
		v.setOnClickListener(null);
		v.setClickable(false);
	}

	public void destroy() {
		if (loader != null) {
			// The field is set to null afterwards, so a later loadAd builds a fresh Loader.
			loader.release();
			loader = null;
		}
		visibilityTracker.destroy();
		positioner.destroy();
	}

	public void loadAd() {
		getLoader().startLoading(settingsLoadable, this);
	}

	@Override
	public void onLoadCompleted(Loader.Loadable loadable) {
		// The cast holds because loadAd only ever starts settingsLoadable. Both settings are
		// applied before start, so the positioner begins with them in place.
		final StreamAdSettingsLoadable sLoadable = (StreamAdSettingsLoadable)loadable;
		positioner.setStreamAdPositioning(sLoadable.getStreamAdPositioning());
		positioner.setInFeedAdPoolSettings(sLoadable.getInFeedAdPoolSettings());
		positioner.start();
	}

	@Override
	public void onLoadCanceled(Loader.Loadable loadable) {
		// no-op
	}

	@Override
	public void onLoadError(Loader.Loadable loadable, IOException exception) {
		// Server errors are logged by message only; other I/O errors are logged with their stack
		// trace.
		if (exception instanceof ServerException) {
			Logger.error(exception.getMessage());
		}
		else {
			Logger.error(exception.getMessage(), exception);
		}
		if (callback != null) {
			callback.onStreamAdLoadFailed();
		}
	}

	// region AdapterDelegate implementation

	private Loader getLoader() {
		if (loader == null) {
			this.loader = new Loader("Belbelix_StreamAdAdapter_Loader");
		}
		return loader;
	}

	@Override
	public void registerPlacedDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void setOriginalCount(int count) {
		positioner.setOriginalCount(count);
	}

	@Override
	public int getAdjustedCount() {
		return positioner.getAdjustedCount();
	}

	@Override
	public int getOriginalPosition(int position) {
		return positioner.getOriginalPosition(position);
	}

	@Override
	public boolean isPlacedPosition(int position) {
		return positioner.isPlacedPosition(position);
	}

	@Override
	public Object getPlacedItem(int position) {
		return positioner.getPlacedAd(position);
	}

	@Override
	public long getPlacedItemId(int position) {
		final Object item = getPlacedItem(position);
		// Uses the negated identity hash of the placed ad object, so the id stays the same while
		// that object is placed. When no ad is placed at the position, the id is 0.
		return item != null ? -System.identityHashCode(item) : 0;
	}

	/**
	 * Use the {@link NativeAdView} view binder to bind loaded ad assets to the defined views in the view.
	 */
	@Override
	public View getPlacedView(int position, View convertView, ViewGroup parent) {
		final LoadedNativeAd nativeAd = positioner.getPlacedAd(position);
		// There is no ad for this position in the positioner.
		if (nativeAd == null) return null;

		NativeAdView adView = null;

		// A recycled NativeAdView that already shows this ad's id is returned untouched, so the ad
		// is not rendered again.
		if (convertView instanceof NativeAdView) {
			adView = (NativeAdView)convertView;
			if (nativeAd.id.equals(adView.adId)) { // view tied to the same ad?
				return adView;
			}
		}

		if (adView == null) {
			adView = viewBuilder.createAdView(context, parent);

			// Attributes are applied only to newly built views; a recycled view keeps the
			// attributes set when it was created.
			if (attributes != null) {
				adView.setAttributes(attributes);
			}
		}
		else {
			// A recycled view held another ad, so the click listeners and clickable state it left
			// are cleared before the new ad renders into it.
			disableClicks(adView);
		}

		nativeAd.renderAdView(adView);

		// Records which ad the view now shows, for the reuse check above.
		adView.adId = nativeAd.id;

		return adView;
	}

	@Override
	public void onBindView(View view, int position) {
		// Binding the same view again overwrites its stored position.
		positionsByView.put(view, position);
		visibilityTracker.addView(view, visibilityChecker, visibilityOptions);
	}

	@Override
	public boolean isViewInstantiated(View convertView) {
		return convertView instanceof NativeAdView;
	}

	@Override
	public int getPlacedViewTypeCount() {
		// Reports nine ad view types. getPlacedItemViewType shifts each ad's viewType down by one,
		// so viewType 1 becomes type 0.
		return 9;
	}

	@Override
	public int getPlacedItemViewType(int position) {
		final LoadedNativeAd nativeAd = positioner.getPlacedAd(position);
		// Returns -1 when no ad is placed at this position.
		return nativeAd == null ? -1 : (nativeAd.viewType - 1);
	}

	private void updateVisiblePositions(List<View> impressedViews) {
		// Example: views bound at positions 4, 7 and 5 give a start of 4 and an end of 8, since
		// the last position plus one is passed. If none of the views is in positionsByView, the
		// call receives Integer.MAX_VALUE and 1.
		int firstVisiblePosition = Integer.MAX_VALUE;
		int lastVisiblePosition = 0;

		for (View v : impressedViews) {
			final Integer position = positionsByView.get(v);
			if (position == null) continue;

			firstVisiblePosition = Math.min(position, firstVisiblePosition);
			lastVisiblePosition = Math.max(position, lastVisiblePosition);
		}

		positioner.setVisibleRange(firstVisiblePosition, lastVisiblePosition + 1);
	}

	// endregion

	public void setStreamNativeAdCallback(StreamNativeAdCallback callback) {
		this.callback = callback;
	}

	public void dump() {
		// Writes this adapter's, the tracker's and the positioner's state to logcat at debug level
		// under the tag Dump.
		dumpTo(new LogPrinter(), "  ");
	}

	private void dumpTo(Printer printer, String prefix) {
		printer.println(prefix + this + " @ " + SystemClock.elapsedRealtime());
		visibilityTracker.dump(printer, prefix + "  ");
		positioner.dump(printer, prefix + "");
	}

	private static class LogPrinter implements Printer {
		@Override
		public void println(String x) {
			Log.d("Dump", x);
		}
	}

	/**
	 * Helper builder to construct {@link StreamAdBaseAdapter}.
	 */
	public static class Builder {

		private BaseAdapter adapter;
		private String adUnitId;
		private NativeAdView.Builder viewBuilder;
		private NativeAdView.Attributes attributes;
		private StreamNativeAdCallback callback;
		private NativeAdConfig.Builder configBuilder;

		public Builder setAdapter(BaseAdapter adapter) {
			this.adapter = adapter;
			return this;
		}

		public Builder setAdUnitId(String adUnitId) {
			this.adUnitId = adUnitId;
			return this;
		}

		public Builder setViewBuilder(NativeAdView.Builder viewBuilder) {
			this.viewBuilder = viewBuilder;
			return this;
		}

		/**
		 * Sets both values at once; a later setViewBuilder or setAdViewAttributes call overrides
		 * the matching one.
		 */
		public Builder setAdViewBuilder(NativeAdView.Builder viewBuilder, NativeAdView.Attributes attributes) {
			this.viewBuilder = viewBuilder;
			this.attributes = attributes;
			return this;
		}

		public Builder setAdViewAttributes(NativeAdView.Attributes attributes) {
			this.attributes = attributes;
			return this;
		}

		public Builder setStreamNativeAdCallback(StreamNativeAdCallback callback) {
			this.callback = callback;
			return this;
		}

		@Deprecated
		public Builder setNativeAdCallback(StreamNativeAdCallback callback) {
			this.callback = callback;
			return this;
		}

		public Builder setNativeAdConfig(NativeAdConfig.Builder configBuilder) {
			this.configBuilder = configBuilder;
			return this;
		}

		/**
		 * The config builder is built only here, so any changes made to it before this call are
		 * included; without one the adapter gets a null config.
		 */
		public StreamAdBaseAdapter build(Context context) {
			if (adapter == null) {
				throw new IllegalArgumentException("adapter");
			}
			if (TextUtils.isEmpty(adUnitId)) {
				throw new IllegalArgumentException("");
			}
			// The fullscreen template is rejected for the stream, and so is a missing view
			// builder.
			if (viewBuilder == null || viewBuilder == FullscreenNativeAdView.BUILDER) {
				throw new IllegalArgumentException("adViewBuilder");
			}

			return new StreamAdBaseAdapter(
					context,
					adapter,
					adUnitId,
					viewBuilder,
					attributes,
					callback,
					configBuilder == null ? null : configBuilder.build());
		}
	}
}
