package us.ixdelin.uvsense.apis.pollenApi

/**
 * Lazily created PollenApi2Service instance
 */
val pollenApi2Service: PollenApi2Service by lazy { PollenApi2Service.create() }
