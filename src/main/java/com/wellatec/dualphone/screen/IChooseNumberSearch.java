/*
 * Callback through which a chosen number is passed as a string.
 */
package com.wellatec.dualphone.screen;

public interface IChooseNumberSearch {
    void chooseNumber(String number);
}
