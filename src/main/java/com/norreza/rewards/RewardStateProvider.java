package com.norreza.rewards;

import com.norreza.interfaces.RewardState;
import com.norreza.ui.offers.MyStatusFragment;
import com.norreza.ui.offers.RewardPoolFragment;
import com.norreza.ui.offers.RewardResultFragment;

/**
 * The tabs of HistoryActivity in tab order: my status, the prize pool, the results.
 */
public class RewardStateProvider {

    private final RewardState[] states = {new MyStatusFragment(), new RewardPoolFragment(),
            new RewardResultFragment()};

    /**
     * position must be 0 to 2, or the array access throws. The same instance is returned for a tab
     * on every call.
     */
    public RewardState getState(int position) {
        return states[position];
    }
}
