/*
 * One callback, run when a push reports a successful order.
 */
package com.selrito.androidtv;

/**
 * Told when the server reports, through a push message, that an order went through.
 */
public interface MinaListener {
    void doServerCallBack();
}
