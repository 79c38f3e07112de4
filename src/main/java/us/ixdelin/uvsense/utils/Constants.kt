/*
 * Collects app-wide compile-time flags, defaults, Intent extra keys and broadcast action names. It
 * also holds a base value for each pollutant and a helper that describes the running device.
 */
package us.ixdelin.uvsense.utils

import android.os.Build
import us.ixdelin.uvsense.extensions.capitalizeFirstCharacter

val APP_CENTER_TOKEN = "YOUR_APP_CENTER_SECRET"


const val SEED_DATA_ENABLED = false
const val NUMBER_OF_DAYS_TO_SEED = 90

const val FRAGMENT_TAG = "fragment_tag"
const val COMING_FROM_ONBOARDING = "coming_from_onboarding"
const val DEFAULT_SUNRISE_TIME = 10
const val DEFAULT_SUNSET_TIME = 20
const val DEFAULT_INTERVAL_FOR_SCAN_REMINDER = 4


//For Debug
const val SHOW_READING_DIALOG = false
/**
 * Debug switches. Because they are const vals set to false, any check against them sees a fixed
 * value at compile time.
 */
const val SENSOR_READING_SIMULATION = false
const val IS_DEBUG_BUILD = false
const val ADD_RETRY_THRESHOLD_TIME = 300000

const val MOCK_DATA_FOR_NOTIFICATION = false

/**
 * Action names for broadcasts. The sender and the receiver must use the same constant for the
 * broadcast to match.
 */
const val LANGUAGE_CHANGE_BROADCAST = "LANGUAGE_CHANGE_BROADCAST"
const val API_DATA_RECEIVED_BROADCAST = "API_DATA_RECEIVED"
const val NOTIFICATION_TRIGGERED_BROADCAST = "NOTIFICATION_TRIGGERED_BROADCAST"

const val PERIODIC_DURATION_FOR_SYNC = 60L
const val PERIODIC_DURATION_FOR_BACKGROUND_JOB = 30L

/**
 * Base values keyed by pollutant name. Looking up any other key returns null.
 */
val POLLUTANTS_BASE_VALUE = mapOf(
        "NO2" to 21.27f,
        "O3" to 60f,
        "PM2.5" to 25f,
        "SO2" to 48f,
        "CO" to 8734f,
        "PM10" to 40f
)

const val SENSOR_NAME = "sensor_name"
const val SENSOR_LOCATION = "sensor_location"
const val SENSOR_TAG_ID = "sensor_tag_id"

//Sunscreen
const val IS_APPLY_SUNSCREEN_LINK = "is_apply_sunscreen_link"
const val IS_EDIT_MODE = "is_edit_mode"

const val URL_TO_OPEN = "url_to_open"
const val URL_SUFFIX = "url_suffix"
const val FRAGMENT_TO_OPEN = "fragment_to_open"
const val PAGE_TITLE = "page_title"

const val BRAND_MODEL_NAME = "brand_model_name"
const val NFC_POSITION = "nfc_position"

/**
 * Builds a Device from Build.BRAND with its first character capitalized and the raw Build.MODEL.
 * The third Device parameter keeps its default.
 */
fun getThisDevice() = Device(Build.BRAND.capitalizeFirstCharacter(), Build.MODEL)


const val mockedZipForPollen = "94103"
const val MOCK_ZIP_FOR_POLLEN = false
