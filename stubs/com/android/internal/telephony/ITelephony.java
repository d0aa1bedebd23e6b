// Compile-only stand-in for Android's hidden ITelephony, whose copy in the Android 15 jar lacks
// these methods. Its class file is deleted after compiling, so the framework's own is loaded.
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
    boolean endCall() throws RemoteException;

    void silenceRinger() throws RemoteException;

    void answerRingingCall() throws RemoteException;
}
