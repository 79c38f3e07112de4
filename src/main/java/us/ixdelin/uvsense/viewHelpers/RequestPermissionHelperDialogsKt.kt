/*
 * Guard flags shared by the permission dialogs to prevent duplicates.
 */
@file:JvmName("RequestPermissionHelperDialogsKt")

package us.ixdelin.uvsense.viewHelpers

var IS_SHOWING_NEVER_ASK_AGAIN_DIALOG = false
var IS_SHOWING_RATIONAL_DIALOG = false
