/*
 * Declares a single callback that receives an arbitrary data object together with an int index.
 */
package com.wellatec.dualphone.ads;

public interface Callback {
    void callBack(Object data, int index);
}
