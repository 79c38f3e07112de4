/*
 * Lazily builds the shared Retrofit service once, on first access.
 */
@file:JvmName("AzureApiServiceKt")

package us.ixdelin.uvsense.apis.azureApi

val azureApiService by lazy { AzureApiService.create() }
