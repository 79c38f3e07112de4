/*
 * Exposes one shared Demandware service, built by create() on first access.
 */
@file:JvmName("DemandwareApiServiceKt")

package us.ixdelin.uvsense.apis.demandwareApi

val demandwareApiService by lazy { DemandwareApiService.create() }
