/*
 * Defines the catalogue of notification rules: each constant pairs an id, a skin concern, the
 * event kind that evaluates it, timing limits and a list of string resources with a msgToTrigger
 * lambda. A caller fills a Bundle with readings keyed by NotificationFactor names, or with
 * "msg_index", and runs msgToTrigger. A non-negative result is an index into
 * getNotificationMsgList(), and -1 means no notification. Missing doubles are read with
 * Double.MIN_VALUE as the default, which most rules test for before comparing. Some rules also
 * read the current user, the cached location conditions or the clock, and one writes into its own
 * dynamicValueList.
 */
package us.ixdelin.uvsense.models

import android.os.Bundle
import android.util.Log
import java.util.Locale
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.landingPages.NotificationHandlerActivity
import us.ixdelin.uvsense.controllers.userActivities.UserActivityActivity
import us.ixdelin.uvsense.dialogs.FullScreenNotificationDialog
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.views.ReApplySunscreenDialog

/**
 * Each constant's constructor arguments are evaluated once, when the enum class is first
 * initialised. The default notificationTitle is therefore resolved from the language context at
 * that moment and does not follow later language changes, whereas getNotificationMsgList resolves
 * messages on every call. minTriggerCycle and maxDurationToShowNotification are in seconds, so 4 *
 * 60 * 60 = 14400 is four hours. Each constant gets its own dynamicValueList because the default
 * is evaluated per constructor call. msgToTrigger must return an index below
 * notificationMsgResourceIdList.size, or -1.
 */
enum class NotificationType(
    val id: Int,
    val skinConcernId: Int,
    val trigger: NotificationTrigger,
    val category: NotificationCategory = NotificationCategory.ENVIRONMENTAL_ALERT_T1,
    val notificationTitle: String = UVPApp.appContext.languageContext.getString(R.string.app_name),
    val notificationMsgResourceIdList: List<Int>,
    val minTriggerCycle: Long = 4 * 60 * 60, // every 4 hrs
    val maxDurationToShowNotification: Long = 4 * 60 * 60, // 4 hrs
    val triggerOnValueEnteringNewRange: Boolean = false,
    val dynamicValueList: MutableList<String> = mutableListOf(),
    // returns the index of the message to show, or -1 for none
    val msgToTrigger: (Bundle) -> Int,
    val forwardToActivity: Class<*> = NotificationHandlerActivity::class.java,
    val dialogOpenOnClick: Class<*> = FullScreenNotificationDialog::class.java
) {

    /**
     * Fires only when both readings are present and it is dry and cool: humidity 25 with
     * temperature 45 returns 0, while humidity 35 or a missing temperature returns -1. Only 0 or
     * -1 come back, so this rule selects only the first message.
     */
    DRY_ECZEMA_TEMP_HUMIDITY(
        id = 1,
        skinConcernId = SkinConcern.SKIN_CONCERN_TWO.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.dry_eczema_temp_humidity_msg_one,
            R.string.dry_eczema_temp_humidity_msg_two
        ),
        msgToTrigger = { notificationData ->
            val humidity = notificationData.getDouble(NotificationFactor.HUMIDITY.factorName, Double.MIN_VALUE)
            val temperature = notificationData.getDouble(NotificationFactor.TEMP.factorName, Double.MIN_VALUE)

            if (temperature != Double.MIN_VALUE && humidity != Double.MIN_VALUE && humidity <= 30 && temperature <= 50)
                0
            else
                -1
        }
    ),
    /**
     * A pollen level strictly above 3 triggers: 3.0 gives -1 and 3.5 gives 0.
     * SENSITIVE_REACTIVE_POLLEN and NORMAL_POLLEN apply the same test to other skin concerns.
     */
    DRY_ECZEMA_POLLEN(
        id = 2,
        skinConcernId = SkinConcern.SKIN_CONCERN_TWO.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.dry_eczema_pollen_msg
        ),
        msgToTrigger = { notificationData ->
            val pollen = notificationData.getDouble(NotificationFactor.POLLEN.factorName, Double.MIN_VALUE)

            if (pollen != Double.MIN_VALUE && pollen > 3)
                0
            else
                -1
        }
    ),
    /**
     * Triggers on low values: pollution of 50 or below returns 0 and 51 returns -1. The explicit
     * sentinel check keeps a missing reading from triggering, because Double.MIN_VALUE is a tiny
     * positive number that would otherwise pass the <= 50 test.
     */
    DRY_ECZEMA_POLLUTION(
        id = 3,
        skinConcernId = SkinConcern.SKIN_CONCERN_TWO.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.dry_eczema_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 50)
                0
            else
                -1
        }
    ),
    /**
     * A UVA reading of 0.1 or more triggers, so 0.12 returns 0 and 0.09 returns -1.
     * COMBINATION_TO_OILY_SKIN_UVA repeats this rule and message.
     */
    OILY_ACNE_UVA(
        id = 4,
        skinConcernId = SkinConcern.SKIN_CONCERN_ONE.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_uva_msg
        ),
        msgToTrigger = { notificationData ->
            val uva = notificationData.getDouble(NotificationFactor.UVA.factorName, Double.MIN_VALUE)

            if (uva != Double.MIN_VALUE && uva >= 0.1)
                0
            else
                -1
        }
    ),
    /**
     * The threshold is the oneMED of the current user's skin tone, looked up through
     * User.findWith(getUserEmail()) every time the lambda runs. If oneMED were 0.2, a UVB of 0.25
     * would return 0. The same lookup appears in the PIGMENTED, COMBINATION and WRINKLES UVB
     * rules.
     */
    OILY_ACNE_UVB(
        id = 5,
        skinConcernId = SkinConcern.SKIN_CONCERN_ONE.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_uvb_msg
        ),
        msgToTrigger = { notificationData ->
            val uvb = notificationData.getDouble(NotificationFactor.UVB.factorName, Double.MIN_VALUE)

            if (uvb != Double.MIN_VALUE && uvb >= User.findWith(getUserEmail())._getSkinTone().oneMED)
                0
            else
                -1
        }
    ),
    /**
     * Uses a tighter pollution cut-off than the dry-eczema rule: 30 or below returns 0. A reading
     * of 40 returns -1 here but 0 for DRY_ECZEMA_POLLUTION.
     */
    OILY_ACNE_POLLUTION(
        id = 6,
        skinConcernId = SkinConcern.SKIN_CONCERN_ONE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 30)
                0
            else
                -1
        }
    ),
    /**
     * Hot and humid conditions trigger, with both bounds inclusive: humidity 70 with temperature
     * 86 returns 0, and humidity 69 returns -1. The SENSITIVE_REACTIVE and COMBINATION
     * temperature-humidity rules use the same test.
     */
    OILY_ACNE_TEMP_HUMIDITY(
        id = 7,
        skinConcernId = SkinConcern.SKIN_CONCERN_ONE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_temp_humidity_msg
        ),
        msgToTrigger = { notificationData ->
            val humidity = notificationData.getDouble(NotificationFactor.HUMIDITY.factorName, Double.MIN_VALUE)
            val temperature = notificationData.getDouble(NotificationFactor.TEMP.factorName, Double.MIN_VALUE)

            if (humidity != Double.MIN_VALUE && temperature != Double.MIN_VALUE && humidity >= 70 && temperature >= 86)
                0
            else
                -1
        }
    ),
    /**
     * Same pollen test as DRY_ECZEMA_POLLEN (strictly above 3), applied to SKIN_CONCERN_THREE with
     * its own message.
     */
    SENSITIVE_REACTIVE_POLLEN(
        id = 8,
        skinConcernId = SkinConcern.SKIN_CONCERN_THREE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.sensitive_reactive_pollen_msg
        ),
        msgToTrigger = { notificationData ->
            val pollen = notificationData.getDouble(NotificationFactor.POLLEN.factorName, Double.MIN_VALUE)

            if (pollen != Double.MIN_VALUE && pollen > 3)
                0
            else
                -1
        }
    ),
    /**
     * Pollution of 50 or below triggers. This matches the dry-eczema and pigmented pollution rules
     * rather than the cut-off of 30 used by the oily and normal ones.
     */
    SENSITIVE_REACTIVE_POLLUTION(
        id = 9,
        skinConcernId = SkinConcern.SKIN_CONCERN_THREE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.sensitive_reactive_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 50)
                0
            else
                -1
        }
    ),
    /**
     * Same condition as OILY_ACNE_TEMP_HUMIDITY: humidity at least 70 and temperature at least 86.
     * For example, 75 and 90 return 0.
     */
    SENSITIVE_REACTIVE_TEMP_HUMIDITY(
        id = 10,
        skinConcernId = SkinConcern.SKIN_CONCERN_THREE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.sensitive_reactive_temp_humidity_msg
        ),
        msgToTrigger = { notificationData ->
            val humidity = notificationData.getDouble(NotificationFactor.HUMIDITY.factorName, Double.MIN_VALUE)
            val temperature = notificationData.getDouble(NotificationFactor.TEMP.factorName, Double.MIN_VALUE)

            if (humidity != Double.MIN_VALUE && temperature != Double.MIN_VALUE && humidity >= 70 && temperature >= 86)
                0
            else
                -1
        }
    ),
    /**
     * The UVA cut-off is 0.15, higher than the 0.1 of the oily-acne rule. A reading of 0.12
     * therefore triggers that rule but returns -1 here. WRINKLES_AND_FIRMNESS_UVA shares this test
     * and message.
     */
    PIGMENTED_UVA(
        id = 11,
        skinConcernId = SkinConcern.SKIN_CONCERN_FOUR.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.pigmented_uva_msg
        ),
        msgToTrigger = { notificationData ->
            val uva = notificationData.getDouble(NotificationFactor.UVA.factorName, Double.MIN_VALUE)

            if (uva != Double.MIN_VALUE && uva >= 0.15)
                0
            else
                -1
        }
    ),
    /**
     * Same skin-tone-based UVB threshold as OILY_ACNE_UVB. The user lookup runs each time a new
     * sensor reading is evaluated for this rule.
     */
    PIGMENTED_UVB(
        id = 12,
        skinConcernId = SkinConcern.SKIN_CONCERN_FOUR.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.pigmented_uvb_msg
        ),
        msgToTrigger = { notificationData ->
            val uvb = notificationData.getDouble(NotificationFactor.UVB.factorName, Double.MIN_VALUE)

            if (uvb != Double.MIN_VALUE && uvb >= User.findWith(getUserEmail())._getSkinTone().oneMED)
                0
            else
                -1
        }
    ),
    /**
     * Pollution of 50 or below returns 0. WRINKLES_AND_FIRMNESS_POLLUTION reuses this test and
     * message string.
     */
    PIGMENTED_POLLUTION(
        id = 13,
        skinConcernId = SkinConcern.SKIN_CONCERN_FOUR.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.pigmented_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 50)
                0
            else
                -1
        }
    ),
    /**
     * Ids jump from 13 to 16 here, so getById(14) or getById(15) finds no constant. The pollen
     * test matches the other pollen rules.
     */
    NORMAL_POLLEN(
        id = 16,
        skinConcernId = SkinConcern.SKIN_CONCERN_FIVE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.normal_pollen_msg
        ),
        msgToTrigger = { notificationData ->
            val pollen = notificationData.getDouble(NotificationFactor.POLLEN.factorName, Double.MIN_VALUE)

            if (pollen != Double.MIN_VALUE && pollen > 3)
                0
            else
                -1
        }
    ),
    /**
     * Pollution of 30 or below returns 0, the same cut-off as OILY_ACNE_POLLUTION.
     */
    NORMAL_POLLUTION(
        id = 17,
        skinConcernId = SkinConcern.SKIN_CONCERN_FIVE.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.normal_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 30)
                0
            else
                -1
        }
    ),
    /**
     * Picks the highest band reached, testing from the top down, so 80 returns 1 rather than 0 and
     * 120 returns 2; anything below 50 returns -1. No sentinel check is needed because a missing
     * value reads as Double.MIN_VALUE, which is below 50. The message list order matches the
     * returned indices: 0 for 50, 1 for 75 and 2 for 100.
     */
    UV_EXPOSURE_LIMIT_REMINDER(
        id = 18,
        skinConcernId = -1,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        category = NotificationCategory.ENVIRONMENTAL_ALERT_T2,
        notificationMsgResourceIdList = mutableListOf(
            R.string.uv_exposure_msg_50,
            R.string.uv_exposure_msg_75,
            R.string.uv_exposure_msg_100
        ),
        minTriggerCycle = 1,
        maxDurationToShowNotification = 24 * 60 * 60, // show over the day
        triggerOnValueEnteringNewRange = true,
        msgToTrigger = { notificationData ->
            val uvExposure = notificationData.getDouble(NotificationFactor.UV_EXPOSURE.factorName, Double.MIN_VALUE)

            if (uvExposure >= 100)
                2
            else if (uvExposure >= 75)
                1
            else if (uvExposure >= 50)
                0
            else
                -1
        }
    ),
    /**
     * Always returns 1, selecting activity_after_stop_msg whatever the activity is. First it
     * clears and refills this constant's own dynamicValueList with the activity's display name,
     * lowercased in the default locale, so the list holds only the latest name. That list lives on
     * the enum constant and is shared by every caller, so anything reading it must do so after
     * this lambda has run.
     */
    AFTER_ACTIVITY_STOP_REMINDER(
        id = 19,
        skinConcernId = -1,
        trigger = NotificationTrigger.ACTIVITY_COMPLETION,
        category = NotificationCategory.SUNSCREEN_REMINDER,
        notificationMsgResourceIdList = mutableListOf(
            R.string.activity_after_swimming_msg,
            R.string.activity_after_stop_msg
        ),
        minTriggerCycle = 1,
        msgToTrigger = { notificationData ->
            val activityId = notificationData.getString(NotificationFactor.USER_ACTIVITY.factorName)
            AFTER_ACTIVITY_STOP_REMINDER.dynamicValueList.clear()
            AFTER_ACTIVITY_STOP_REMINDER.dynamicValueList.add(UserActivity.forId(activityId).displayName.lowercase(Locale.getDefault()))

            1
        }
    ),
    /**
     * Water activities return 0 and all others return 1. This list puts the water message first,
     * the reverse of DURING_ACTIVITY_REMINDER. Tapping forwards to UserActivityActivity instead of
     * the default handler.
     */
    AFTER_ACTIVITY_START_REMINDER(
        id = 22,
        skinConcernId = -1,
        trigger = NotificationTrigger.ACTIVITY_START,
        category = NotificationCategory.SUNSCREEN_REMINDER,
        notificationMsgResourceIdList = mutableListOf(
            R.string.activity_after_start_water_msg,
            R.string.activity_after_start_no_water_msg
        ),
        minTriggerCycle = 1,
        msgToTrigger = { notificationData ->
            val activityId = notificationData.getString(NotificationFactor.USER_ACTIVITY.factorName)

            if (UserActivity.isWaterActivity(activityId))
                0
            else
                1
        },
        forwardToActivity = UserActivityActivity::class.java
    ),
    /**
     * Returns a message only between sunrise and sunset of the cached location conditions. If the
     * cache has no conditions, or either time is null, it returns -1. currentTime is in epoch
     * seconds, so the sunrise and sunset values are compared as seconds. Every evaluation is
     * logged at error level.
     */
    DURING_ACTIVITY_REMINDER(
        id = 23,
        skinConcernId = -1,
        trigger = NotificationTrigger.ACTIVITY_ONGOING,
        category = NotificationCategory.SUNSCREEN_REMINDER,
        notificationMsgResourceIdList = mutableListOf(
            R.string.activity_ongoing_no_water_msg,
            R.string.activity_ongoing_water_msg
        ),
        minTriggerCycle = 1,
        msgToTrigger = { notificationData ->
            val activityId = notificationData.getString(NotificationFactor.USER_ACTIVITY.factorName)
            val isWaterActivity = UserActivity.isWaterActivity(activityId)
            val conditions = LocationData.cache().conditions
            val sunriseTime = conditions?.sunriseTime
            val sunsetTime = conditions?.sunsetTime
            val currentTime = System.currentTimeMillis() / 1000

            Log.e("Notification", "activityId: $activityId, isWaterActivity: $isWaterActivity, sunriseTime: $sunriseTime, sunsetTime: $sunsetTime, currentTime: $currentTime")

            if (sunriseTime != null && sunsetTime != null) {
                // Both comparisons are strict, so at exactly sunrise or sunset the result is -1.
                // For example, with sunrise 1000 and sunset 2000, a current time of 1500 passes.
                if (currentTime > sunriseTime && currentTime < sunsetTime) {
                    // Index 1 is the water message here, the opposite order from
                    // AFTER_ACTIVITY_START_REMINDER. Swapping the list entries means changing
                    // these returns too.
                    if (isWaterActivity)
                        1
                    else
                        0
                } else {
                    -1
                }
            } else {
                -1
            }
        },
        forwardToActivity = UserActivityActivity::class.java
    ),
    /**
     * Does no evaluation of its own: the caller puts the wanted index under the "msg_index" key,
     * and a missing key yields -1. With a single message, only 0 or -1 are valid. A click opens
     * ReApplySunscreenDialog through NotificationHandlerActivity rather than the full-screen
     * dialog.
     */
    REAPPLY_SUNSCREEN_REMINDER(
        id = 24,
        skinConcernId = -1,
        trigger = NotificationTrigger.ACTIVITY_ONGOING,
        category = NotificationCategory.RECURRING_SCAN,
        notificationMsgResourceIdList = mutableListOf(
            R.string.re_apply_sunscreen_notification_msg
        ),
        minTriggerCycle = 1,
        msgToTrigger = { notificationData ->
            val msgIndex = notificationData.getInt("msg_index", -1)

            msgIndex
        },
        forwardToActivity = NotificationHandlerActivity::class.java,
        dialogOpenOnClick = ReApplySunscreenDialog::class.java
    ),
    /**
     * Tests the higher band first: a UV index of 7 returns 0 (uv_index_6), 4 returns 1
     * (uv_index_3) and 2 returns -1. A missing value reads as Double.MIN_VALUE and falls to -1.
     * Its id of 20 sits between constants with ids 24 and 21, so declaration order does not follow
     * id order.
     */
    UV_INDEX_REMINDER(
        id = 20,
        skinConcernId = -1,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        category = NotificationCategory.ENVIRONMENTAL_ALERT_T3,
        notificationMsgResourceIdList = mutableListOf(
            R.string.uv_index_6,
            R.string.uv_index_3
        ),
        minTriggerCycle = 1,
        maxDurationToShowNotification = 24 * 60 * 60, // show over the day
        triggerOnValueEnteringNewRange = true,
        msgToTrigger = { notificationData ->
            val uvIndex = notificationData.getDouble(NotificationFactor.UV_INDEX.factorName, Double.MIN_VALUE)

            if (uvIndex >= 6)
                0
            else if (uvIndex >= 3)
                1
            else
                -1
        }
    ),
    /**
     * As in REAPPLY_SUNSCREEN_REMINDER, the index comes straight from "msg_index". The caller
     * chooses among the first-scan, last-scan and general reminder messages and must keep the
     * value in 0..2 or send -1. This rule keeps the four-hour default cycle and display window. It
     * uses skinConcernId -2 instead of the -1 used by the other reminders.
     */
    SENSOR_SCAN_REMINDER(
        id = 21,
        skinConcernId = -2,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        category = NotificationCategory.RECURRING_SCAN,
        notificationMsgResourceIdList = mutableListOf(
            R.string.first_scan_of_day_msg,
            R.string.last_scan_of_day_msg,
            R.string.reminder_to_scan_sensor_msg
        ),
        msgToTrigger = { notificationData ->
            val msgIndex = notificationData.getInt("msg_index", -1)

            msgIndex
        }
    ),
    /**
     * Copies OILY_ACNE_UVA for SKIN_CONCERN_SIX, including its message resource, so editing
     * oily_acne_uva_msg changes both notifications.
     */
    COMBINATION_TO_OILY_SKIN_UVA(
        id = 29,
        skinConcernId = SkinConcern.SKIN_CONCERN_SIX.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_uva_msg
        ),
        msgToTrigger = { notificationData ->
            val uva = notificationData.getDouble(NotificationFactor.UVA.factorName, Double.MIN_VALUE)

            if (uva != Double.MIN_VALUE && uva >= 0.1)
                0
            else
                -1
        }
    ),
    /**
     * Copies OILY_ACNE_UVB, with the same per-user oneMED threshold and message.
     */
    COMBINATION_TO_OILY_SKIN_UVB(
        id = 30,
        skinConcernId = SkinConcern.SKIN_CONCERN_SIX.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_uvb_msg
        ),
        msgToTrigger = { notificationData ->
            val uvb = notificationData.getDouble(NotificationFactor.UVB.factorName, Double.MIN_VALUE)

            if (uvb != Double.MIN_VALUE && uvb >= User.findWith(getUserEmail())._getSkinTone().oneMED)
                0
            else
                -1
        }
    ),
    /**
     * Pollution of 30 or below returns 0, as in OILY_ACNE_POLLUTION, whose message it reuses.
     */
    COMBINATION_TO_OILY_SKIN_POLLUTION(
        id = 31,
        skinConcernId = SkinConcern.SKIN_CONCERN_SIX.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 30)
                0
            else
                -1
        }
    ),
    /**
     * Id 25 is lower than the 29 to 31 of the preceding constants, but getById matches by id, so
     * position here does not affect lookups. It uses the same hot and humid test as the oily-acne
     * rule.
     */
    COMBINATION_TO_OILY_SKIN_TEMP_HUMIDITY(
        id = 25,
        skinConcernId = SkinConcern.SKIN_CONCERN_SIX.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.oily_acne_temp_humidity_msg
        ),
        msgToTrigger = { notificationData ->
            val humidity = notificationData.getDouble(NotificationFactor.HUMIDITY.factorName, Double.MIN_VALUE)
            val temperature = notificationData.getDouble(NotificationFactor.TEMP.factorName, Double.MIN_VALUE)

            if (humidity != Double.MIN_VALUE && temperature != Double.MIN_VALUE && humidity >= 70 && temperature >= 86)
                0
            else
                -1
        }
    ),
    /**
     * Reuses the pigmented UVA rule and message for SKIN_CONCERN_SEVEN: 0.15 or more returns 0.
     */
    WRINKLES_AND_FIRMNESS_UVA(
        id = 26,
        skinConcernId = SkinConcern.SKIN_CONCERN_SEVEN.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.pigmented_uva_msg
        ),
        msgToTrigger = { notificationData ->
            val uva = notificationData.getDouble(NotificationFactor.UVA.factorName, Double.MIN_VALUE)

            if (uva != Double.MIN_VALUE && uva >= 0.15)
                0
            else
                -1
        }
    ),
    /**
     * Reuses the pigmented UVB rule and message; the threshold is the current user's oneMED.
     */
    WRINKLES_AND_FIRMNESS_UVB(
        id = 27,
        skinConcernId = SkinConcern.SKIN_CONCERN_SEVEN.id,
        trigger = NotificationTrigger.NEW_SENSOR_READING,
        notificationMsgResourceIdList = mutableListOf(
            R.string.pigmented_uvb_msg
        ),
        msgToTrigger = { notificationData ->
            val uvb = notificationData.getDouble(NotificationFactor.UVB.factorName, Double.MIN_VALUE)

            if (uvb != Double.MIN_VALUE && uvb >= User.findWith(getUserEmail())._getSkinTone().oneMED)
                0
            else
                -1
        }
    ),
    /**
     * Last constant: pollution of 50 or below returns 0 with the pigmented pollution message. The
     * semicolon closes the constant list so that members can follow.
     */
    WRINKLES_AND_FIRMNESS_POLLUTION(
        id = 28,
        skinConcernId = SkinConcern.SKIN_CONCERN_SEVEN.id,
        trigger = NotificationTrigger.NEW_LOCATION_DATA,
        notificationMsgResourceIdList = mutableListOf(
            R.string.pigmented_pollution_msg
        ),
        msgToTrigger = { notificationData ->
            val pollution = notificationData.getDouble(NotificationFactor.POLLUTION.factorName, Double.MIN_VALUE)

            if (pollution != Double.MIN_VALUE && pollution <= 50)
                0
            else
                -1
        }
    );

    companion object {
        /**
         * Scans all constants in declaration order and returns the first whose id matches. first
         * throws NoSuchElementException when none matches, for example for 14, 15, 0 or any id
         * above 31. values() builds a new array on each call.
         */
        fun getById(id: Int): NotificationType {
            return NotificationType.values().first { it.id == id }
        }
    }

    /**
     * Resolves every resource id through the app's language context at call time, so the strings
     * follow the current language, unlike notificationTitle. The result has the same order and
     * size as notificationMsgResourceIdList, which lets an index from msgToTrigger select the
     * text. A new mutable list is returned on each call.
     */
    fun getNotificationMsgList(): MutableList<String> {
        return notificationMsgResourceIdList.map {
            UVPApp.appContext.languageContext.getString(it)
        }.toMutableList()
    }
}
