package vn.alsator.smarthome.object;

public class WifiDetail {
    private String SSID;

    public WifiDetail(String SSID) {
        this.SSID = SSID;
    }

    public String getSSID() {
        return SSID;
    }
}
