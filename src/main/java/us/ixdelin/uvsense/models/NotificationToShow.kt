/*
 * Bundles a notification id, its chosen message index and the values inserted into it.
 */
package us.ixdelin.uvsense.models

data class NotificationToShow(val notificationId: Int, val msgIndex: Int, val dynamicValueList: List<String>)
