/*
 * Empty marker posted on the default EventBus when a push notification arrives.
 */
package com.jalnetro.jalnetro.notifications

class NotificationEvent
