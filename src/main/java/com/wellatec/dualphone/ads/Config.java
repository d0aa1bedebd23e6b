/*
 * Groups the analytics tracker ID, the banner and interstitial ad unit IDs, their test
 * counterparts and an int load interval as static constants.
 */
package com.wellatec.dualphone.ads;

public class Config
{
    public static final String GA = "UA-XXXXXXXXX-X";
    public static final String ADS_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String ADS_INTER_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

    public static final String ADS_BANNER_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADS_INTER_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final int TIME_LOAD_ADs = 60000;
}
