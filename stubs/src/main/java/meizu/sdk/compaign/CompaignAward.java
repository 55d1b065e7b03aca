// Stand-in for the Meizu campaign SDK's CompaignAward: an award a campaign app reports to this app, read
// from the "sdk.meizu.compaign.AWARD" intent.
package meizu.sdk.compaign;

import android.content.Intent;

public class CompaignAward {
    public static final String EXTRA_COMPAIGN_ID = "compaign_id";
    public static final String EXTRA_AWARD_TYPE = "award_type";
    public static final String EXTRA_AWARD_DATA = "award_data";

    private final long compaignId;
    private final String awardType;
    private final String awardData;

    public CompaignAward(Intent intent) {
        compaignId = intent.getLongExtra(EXTRA_COMPAIGN_ID, 0);
        awardType = intent.getStringExtra(EXTRA_AWARD_TYPE);
        awardData = intent.getStringExtra(EXTRA_AWARD_DATA);
    }

    public long getCompaignId() {
        return compaignId;
    }

    public String getAwardType() {
        return awardType;
    }

    public String getAwardData() {
        return awardData;
    }
}
