package com.wellatec.dualphone.service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener component that IncomingScreen names to reach the telecom media
 * session; it needs no callbacks of its own.
 */
public class NotificationReceiverService extends NotificationListenerService {
}
