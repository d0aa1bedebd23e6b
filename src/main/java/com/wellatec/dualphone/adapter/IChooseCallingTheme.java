/*
 * Callback that receives the calling theme picked in a list.
 */
package com.wellatec.dualphone.adapter;

import com.wellatec.dualphone.model.CallingTheme;

public interface IChooseCallingTheme {
    void chooseCallingTheme(CallingTheme theme);
}
