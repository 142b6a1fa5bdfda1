/*
 * An empty interface; it declares no methods.
 */
package com.nordanex.impl.sms;

public interface SMSRecvListener {
}
