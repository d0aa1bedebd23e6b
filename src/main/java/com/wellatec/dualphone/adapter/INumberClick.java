/*
 * Callback receiving the text of each dial-pad key pressed.
 */
package com.wellatec.dualphone.adapter;

public interface INumberClick {
    void keyClick(String key);
}
