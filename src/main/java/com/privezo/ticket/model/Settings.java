/*
 * Holds the settings that the server returns from the system/settings call, filled in by Gson
 * through these fields.
 */
package com.privezo.ticket.model;

public class Settings {
    private String redpackUrl;

    /**
     * Boolean objects stay null when the server omits a field, so unboxing them straight into a
     * boolean would throw.
     */
    private Boolean showRedpack;

    private Boolean useH5;

    public String getRedpackUrl() {
        return redpackUrl;
    }

    public void setRedpackUrl(String redpackUrl) {
        this.redpackUrl = redpackUrl;
    }

    public Boolean getShowRedpack() {
        return showRedpack;
    }

    public void setShowRedpack(Boolean showRedpack) {
        this.showRedpack = showRedpack;
    }

    public Boolean getUseH5() {
        return useH5;
    }

    public void setUseH5(Boolean useH5) {
        this.useH5 = useH5;
    }
}
