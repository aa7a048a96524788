/*
 * Declares the Tealium settings an implementation exposes: three switches and four string values,
 * including the utag.js link.
 */
package com.tealium.services;

public interface TealiumConfiguration
{
    boolean isEnabled();
    boolean isEnabledUtagSyncJs();
    boolean isEnabledCustomUDO();
    String getLinkToUtagJs();
    String getTealiumAccountInformation();
    String getUtagData();
    String getFilledUtagData();
}
