/*
 * Carries the campaign behind a shown message, which LASMarketing reads when it reports an action.
 */
package as.leap;

import as.leap.internal.marketing.Campaign;

/**
 * A marketing message that the user was shown, such as a push.
 */
public class MarketingMessage {

    private Campaign campaign;

    public void setFromCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public Campaign getCampaign() {
        return campaign;
    }
}
