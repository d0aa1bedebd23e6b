/*
 * Host contract for DialThemeAdapter: it receives the chosen id and supplies the current one.
 */
package com.wellatec.dualphone.adapter;

public interface IChooseTheme {
    void choose(int id);
    int getId();
}
