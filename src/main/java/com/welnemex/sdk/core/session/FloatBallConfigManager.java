package com.welnemex.sdk.core.session;

/**
 * The float ball's switches from the server (FloatBallConfig); a value above 0 shows an entry.
 * Everything is 0 until the reply arrives.
 */
public class FloatBallConfigManager {

    private int floatBallShowState;
    private int userSwitch;
    private int websiteSwitch;
    private int facebookSwitch;
    private int praiseSwitch;
    private int gamSwitch;
    private int feedbackSwitch;
    private int hideSwitch;
    private String websiteUrl = "";
    private String facebookUrl = "";

    private static FloatBallConfigManager instance;

    private FloatBallConfigManager() {
    }

    public static synchronized FloatBallConfigManager getInstance() {
        if (instance == null) {
            instance = new FloatBallConfigManager();
        }
        return instance;
    }

    public void setFloatBallConfig(int showState, int userCenter, int gameWebsite, int facebookPage, int fiveStarPraise,
                                   int gamGift, int customerService, int hideFloatBall, String gameWebsiteUrl, String facebookPageUrl) {
        this.floatBallShowState = showState;
        this.userSwitch = userCenter;
        this.websiteSwitch = gameWebsite;
        this.facebookSwitch = facebookPage;
        this.praiseSwitch = fiveStarPraise;
        this.gamSwitch = gamGift;
        this.feedbackSwitch = customerService;
        this.hideSwitch = hideFloatBall;
        this.websiteUrl = gameWebsiteUrl;
        this.facebookUrl = facebookPageUrl;
    }

    /** 1 shows the ball before login, 2 after login, 3 after the role enters. */
    public int getFloatBallShowState() {
        return floatBallShowState;
    }

    public int getUserSwitch() {
        return userSwitch;
    }

    public int getWebsiteSwitch() {
        return websiteSwitch;
    }

    public int getFacebookSwitch() {
        return facebookSwitch;
    }

    public int getPraiseSwitch() {
        return praiseSwitch;
    }

    public int getGamSwitch() {
        return gamSwitch;
    }

    public int getFeedbackSwitch() {
        return feedbackSwitch;
    }

    public int getHideSwitch() {
        return hideSwitch;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }
}
