/*
 * Holds one app setting from the AppSetting enum together with whether it is switched on; the
 * constructor sets both values and the setters can change them later.
 */
package com.calravik.jewelfie.jfuicommon.Model;

public class AppSettingList {

    public enum AppSetting {
        NOTIFICATION;
    }

    private AppSetting appSetting;
    private boolean isEnable;

    public AppSettingList(AppSetting appSetting, boolean isEnable) {
        this.appSetting = appSetting;
        this.isEnable = isEnable;
    }

    public AppSetting getAppSetting() {
        return appSetting;
    }

    public void setAppSetting(AppSetting appSetting) {
        this.appSetting = appSetting;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
