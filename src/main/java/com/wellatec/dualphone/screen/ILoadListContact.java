/*
 * Contact-load callbacks: ContactFragment shows an overlay, then adds each batch, then binds the
 * list.
 */
package com.wellatec.dualphone.screen;

import com.wellatec.dualphone.model.Contact;

import java.util.List;

public interface ILoadListContact {
    void preLoadListContact();
    void onLoadListContact(List<Contact> contacts);
    void postLoadListContact(List<Contact> contacts);

}
