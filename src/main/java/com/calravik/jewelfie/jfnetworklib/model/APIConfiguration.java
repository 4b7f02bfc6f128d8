package com.calravik.jewelfie.jfnetworklib.model;

/**
 * One extra query parameter (name and value) that the app adds to cart, wish list and
 * try cart urls.
 */
public class APIConfiguration {

    private String configName;

    private String configValue;

    public APIConfiguration(String configName, String configValue) {
        this.configName = configName;
        this.configValue = configValue;
    }

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue() {
        return configValue;
    }
}
