/*
 * Describes one ad placement: its adType key, a show count, an event id, a master switch, an
 * attribution switch and four ad statuses. ToolUtils.getAdConfigForType returns the stored entry
 * whose adType matches. When none matches it builds a fresh one, so every boolean is false and
 * adShowNum is 0 in that case.
 */
package com.zenrera.hypertension.entity;

/**
 * One ad placement from the server's ad list (stored in "adconfig_list"), matched by adType.
 */
public class AdConfigData2 {

    /**
     * This is the lookup key, compared with equals against the requested type, so case and spacing
     * must match exactly.
     */
    private String adType;
    private int adShowNum;
    /**
     * The fallback placement sets this to an empty string rather than leaving it null.
     */
    private String eventId;
    /**
     * Defaults to false, so a placement built locally as a fallback has ads off.
     */
    private boolean masterSwitch;
    private boolean unAttributionSwitch;
    private boolean attributionAd1Status;
    private boolean attributionAd2Status;
    private boolean unAttributionAd1Status;
    private boolean unAttributionAd2Status;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getAdShowNum() {
        return adShowNum;
    }

    public void setAdShowNum(int adShowNum) {
        this.adShowNum = adShowNum;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isMasterSwitch() {
        return masterSwitch;
    }

    public void setMasterSwitch(boolean masterSwitch) {
        this.masterSwitch = masterSwitch;
    }

    public boolean isUnAttributionSwitch() {
        return unAttributionSwitch;
    }

    public void setUnAttributionSwitch(boolean unAttributionSwitch) {
        this.unAttributionSwitch = unAttributionSwitch;
    }

    public void setAttributionAd1Status(boolean attributionAd1Status) {
        this.attributionAd1Status = attributionAd1Status;
    }

    public boolean isAttributionAd2Status() {
        return attributionAd2Status;
    }

    public void setAttributionAd2Status(boolean attributionAd2Status) {
        this.attributionAd2Status = attributionAd2Status;
    }

    public void setUnAttributionAd1Status(boolean unAttributionAd1Status) {
        this.unAttributionAd1Status = unAttributionAd1Status;
    }

    public boolean isUnAttributionAd2Status() {
        return unAttributionAd2Status;
    }

    public void setUnAttributionAd2Status(boolean unAttributionAd2Status) {
        this.unAttributionAd2Status = unAttributionAd2Status;
    }
}
