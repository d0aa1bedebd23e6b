/*
 * Extends the contact row actions with deletion by id and name.
 */
package com.wellatec.dualphone.adapter;

public interface IPrivateContactAction extends IContactAction {
    void delete(int id, String name);
}
