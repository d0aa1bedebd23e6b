/*
 * Callback for removing a blocked entry, given its id and phone number.
 */
package com.wellatec.dualphone.adapter;

public interface IBlockNumber {
    void remove(int id, String phone);
}
