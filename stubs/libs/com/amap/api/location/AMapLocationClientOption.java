// Stand-in for the AMap location SDK's AMapLocationClientOption: the time between fixes.
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
