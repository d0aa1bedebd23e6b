/*
 * Callback by which an add-contact dialog hands a new Contact to its host.
 */
package com.wellatec.dualphone.widget;

import com.wellatec.dualphone.model.Contact;

public interface IAdd {
    void addNumber(Contact contact);
}
