/*
 * Mutable holder for one ad unit: the constructor fixes the id and the enabled flag, and the
 * setters fill in the network name and status later.
 */
package app.analytics2;

public class AdInfo {

    public String adUnitId;
    public String networkName;
    /**
     * This is a boxed Boolean, so isEnabled returns null when the constructor was given null.
     */
    public Boolean enabled;

    public String status;

    public AdInfo(String adUnitId, Boolean enabled) {
        this.adUnitId = adUnitId;
        this.enabled = enabled;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getStatus() {
        return status;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
}
