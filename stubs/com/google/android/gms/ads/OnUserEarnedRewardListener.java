// Stand-in for Google Mobile Ads' com.google.android.gms.ads.OnUserEarnedRewardListener. No
// rewarded ad is ever shown, so nothing calls it in this build.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
