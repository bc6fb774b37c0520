// Stands in for the Meizu push SDK's advertisement option: the package an ad installs.
package com.meizu.cloud.pushsdk.notification.model;

public class AdvertisementOption {
    private final String adInstallPackage;

    public AdvertisementOption(String adInstallPackage) {
        this.adInstallPackage = adInstallPackage;
    }

    public String getAdInstallPackage() {
        return adInstallPackage;
    }
}
