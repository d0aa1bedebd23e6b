package com.wellatec.dualphone.model;

/**
 * Callbacks for ALoadingMain. All three run on the main thread, in declaration order.
 */
public interface IALoadingMain {
    void preLoading();
    void loadingMain();
    void postLoading();
}
