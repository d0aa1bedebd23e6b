/*
 * Search callbacks: ContactFragment shows its overlay, then shows a copy of the results.
 */
package com.wellatec.dualphone.screen;

import com.wellatec.dualphone.model.Contact;

import java.util.List;

public interface ISearchContact {
    void preSearch();
    void postSearch(List<Contact> contacts);
}
