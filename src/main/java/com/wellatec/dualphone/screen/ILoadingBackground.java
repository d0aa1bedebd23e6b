/*
 * Three callbacks with no arguments, for before, during and after a background load.
 */
package com.wellatec.dualphone.screen;

public interface ILoadingBackground {
    void preLoadingBackground();
    void onLoadingBackground();
    void postLoadingBackround();
}
