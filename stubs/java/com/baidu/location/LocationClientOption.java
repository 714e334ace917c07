// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings that
// LocationClient reads (GPS on or off, address wanted or not).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps = false;
    String coorType;
    String prodName;
    boolean cacheDisabled = false;
    String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
