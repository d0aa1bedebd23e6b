package com.wellatec.dualphone.model;

import java.util.List;

/**
 * Callbacks for ALoadingFind. load runs on a worker thread; preLoad and postLoad run on the main
 * thread.
 */
public interface IALoadingFind {
    List<Contact> load(String keyword);
    void preLoad();
    void postLoad(List<Contact> lAll);
}
