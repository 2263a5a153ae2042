package com.elranex.library.interfaces;

/**
 * Creates a list's adapter the first time, and refreshes it each time.
 */
public interface AdapterCallBack<A> {

    A createAdapter();

    void refreshAdapter();
}
