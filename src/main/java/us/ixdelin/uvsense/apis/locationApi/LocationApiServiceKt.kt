package us.ixdelin.uvsense.apis.locationApi

/**
 * Create a singleton instance of the [LocationApiService] service
 */
val locationApiService: LocationApiService by lazy {
    // Built on first access; lazy is synchronized by default, so all callers share one instance.
    LocationApiService.create()
}
