package us.ixdelin.uvsense.apis.mbaasApi

/**
 * Create a singleton instance of the [MBaasApiService] service
 */
val mBaasApiService: MBaasApiService by lazy { MBaasApiService.create() }
