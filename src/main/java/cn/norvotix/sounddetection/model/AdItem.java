package cn.norvotix.sounddetection.model;

/**
 * One entry of the ad list that the ad API returns.
 */
public class AdItem {
    private String adUrl;
    private String adImage;
    private String message;
    private int adArea;
    private int fix;

    public String getUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAdArea(int adArea) {
        this.adArea = adArea;
    }

    /**
     * Changes when the ad's image changes, so a cached image with the same fix is current.
     */
    public int getFix() {
        return fix;
    }

    public void setFix(int fix) {
        this.fix = fix;
    }
}
