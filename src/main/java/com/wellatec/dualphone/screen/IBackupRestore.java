/*
 * Single-callback interface; an implementer supplies reset with no arguments.
 */
package com.wellatec.dualphone.screen;

public interface IBackupRestore {
    void reset();
}
