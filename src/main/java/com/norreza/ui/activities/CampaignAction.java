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
	protected CallbackManager callbackManager;

	public String getCampaignTypeName() {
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

	public boolean isNotRegisterView() {
		return CampaignType.REGISTER_VIEW != CampaignType.fromValue(advertise
				.getCampaignType());
	}

	protected boolean hasIncentive() {
		// Both conditions are needed: incentType "1" together with a non-null incent.
		return "1".equalsIgnoreCase(advertise
				.getIncentType()) && advertise.getIncent() != null;
	}

	public abstract void applySummary(ChanceSummaryResponse response);

	protected abstract void initViews();

	protected abstract void bindListeners();

	public abstract void onActionClicked();

	public void runRefreshOnUi(final CampaignActivity activity) {
		ThreadUtils.runOnUiThread(() -> activity.openGoodnessStories());
	}

	public boolean supportsShare() {
		return false;
	}

	/**
	 * In this class code and payload are ignored, and the result is the same as runRefreshOnUi.
	 */
	public void refreshWithParams(final CampaignActivity activity,
								  final int code, final String payload) {
		ThreadUtils.runOnUiThread(() -> activity.openGoodnessStories());
	}

	protected CallbackManager getCallbackManager() {
		return null;
	}
}
