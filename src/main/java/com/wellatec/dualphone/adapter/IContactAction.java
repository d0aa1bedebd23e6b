/*
 * Callbacks for the call, message and email buttons of a contact row.
 */
package com.wellatec.dualphone.adapter;

public interface IContactAction {
    void call(String number);

    void sms(String number);

    void email(String number);
}
