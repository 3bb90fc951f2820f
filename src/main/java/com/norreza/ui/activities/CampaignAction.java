package com.norreza.ui.activities;

import android.graphics.drawable.Drawable;

import com.amazonaws.mobile.util.ThreadUtils;
import com.facebook.CallbackManager;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.types.CampaignType;

/**
 * Holds the UI state for one advertise. activity and advertise must be set before any method here
 * is called.
 */
public abstract class CampaignAction {

	protected CampaignActivity activity;
	protected Advertise advertise;
	protected String chanceText;
	protected String summary;
	protected Drawable icon;
	protected String title;
	protected CallbackManager callbackManager;

	public String getCampaignType() {
		return CampaignType.fromValue(advertise.getCampaignType()).toString();
	}

	public String getChanceText() {
		return chanceText;
	}

	public String getSummary() {
		return summary;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return title;
	}

	public void updateChanceText() {
		if (advertise.isPushedToday()) {
			chanceText = activity.getString(R.string.CHANCE_2);
		} else {
			chanceText = activity.getString(R.string.CHANCE_1);
		}

		// A valid incentive overrides the pushed-today or not-pushed text with its own number of
		// chances.
		if (hasIncentive()) {
			chanceText = activity.getString(R.string.CHANCE_X,
					advertise.getIncent().chances);
		}
	}

	public boolean allowsOptIn() {
		return CampaignType.REGISTER_VIEW != CampaignType.fromValue(advertise
				.getCampaignType());
	}

	protected boolean hasIncentive() {
		// Both conditions are needed: incentType "1" together with a non-null incent.
		return "1".equalsIgnoreCase(advertise
				.getIncentType()) && advertise.getIncent() != null;
	}

	/**
	 * Incentive ads are highlighted where the action is eligible for it.
	 */
	public boolean isHighlighted() {
		return isEligible() && hasIncentive();
	}

	protected boolean isEligible() {
		return true;
	}

	/**
	 * The option is hidden when its app is installed already, its item is already saved, or
	 * the action is unavailable on this device.
	 */
	public boolean isHidden() {
		return !isAppNotInstalled() || isAlreadySaved() || isUnavailable();
	}

	protected boolean isAppNotInstalled() {
		return true;
	}

	public boolean isAlreadySaved() {
		return false;
	}

	public boolean isUnavailable() {
		return false;
	}

	/**
	 * The chance summary the service answered for this action.
	 */
	public void onResponse(ChanceSummaryResponse response) {
		onSummaryReceived(response);
	}

	public void onSummaryReceived(ChanceSummaryResponse response) {
		handleSummary(response);
	}

	public void handleSummary(final ChanceSummaryResponse response) {
		activity.runOnUiThread(() -> activity.openChancesSummary(response));
	}

	protected void initialize() {
		updateChanceText();
	}

	/**
	 * Actions that run on their own tap (a download, a visit, a reminder, a share) take the
	 * opt-in option's clicks; their result later runs the usual opt-in flow.
	 */
	protected void bindListeners() {
		updateChanceText();
		activity.findViewById(R.id.optIn_container).setOnClickListener(v -> onClick());
	}

	protected abstract void loadTitle();

	protected abstract void loadIcon();

	/**
	 * Runs the action the user chose.
	 */
	public void execute() {
		performAction();
	}

	public void onClick() {
	}

	public void performAction() {
	}

	protected String getScreenName() {
		return activity.getClass().getSimpleName();
	}

	/**
	 * Called when the service call for this action failed.
	 */
	public void start(final CampaignActivity activity) {
		ThreadUtils.runOnUiThread(() -> activity.openGoodnessStories());
	}

	public boolean supportsShare() {
		return false;
	}

	/**
	 * In this class code and payload are ignored, and the result is the same as start.
	 */
	public void onError(final CampaignActivity activity,
								  final int code, final String payload) {
		ThreadUtils.runOnUiThread(() -> activity.openGoodnessStories());
	}

	protected CallbackManager getCallbackManager() {
		return null;
	}

	public CallbackManager getResultHandler() {
		return getCallbackManager();
	}
}
