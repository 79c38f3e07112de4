package us.ixdelin.uvsense

/**
 * Manually set boolean that determines if app functions in a Development environment.
 */
const val IS_DEVELOPMENT: Boolean = true

/**
 * Manually set flag for a Staging environment, like IS_DEVELOPMENT above.
 */
const val IS_STAGING: Boolean = false

const val IS_PRODUCTION: Boolean = false
