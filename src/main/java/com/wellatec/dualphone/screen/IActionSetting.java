/*
 * Callbacks for a calling-theme click and for before and after a theme change.
 */
package com.wellatec.dualphone.screen;

public interface IActionSetting {
    void clickCallingTheme();
    void changingTheme();
    void changedTheme();
}
