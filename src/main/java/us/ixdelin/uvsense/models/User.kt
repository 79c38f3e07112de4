/*
 * Stores the app's account record in Realm and holds the static helpers that find, create, check
 * and update it. Most helpers look the record up by the email that saveUserEmail stored, so that
 * email must be saved first. Otherwise findWith throws. Passwords are checked by matching the
 * stored field against passwordHash. Sensors live in the user's sensors list, which is saved again
 * after each change. The Int profile fields hold ids that the _get accessors turn into their
 * enum-like types.
 */
package us.ixdelin.uvsense.models

import android.util.Base64
import com.vicpin.krealmextensions.createOrUpdate
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.extensions.YYYYMMDD
import us.ixdelin.uvsense.utils.ADD_RETRY_THRESHOLD_TIME
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getDemandwareToken
import us.ixdelin.uvsense.utils.saveUserEmail
import us.ixdelin.uvsense.utils.getUserEmail
import java.util.Date
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Realm record keyed by _ID, a fresh random UUID for each instance, so createOrUpdate adds a row
 * for each new object and replaces the row with the same _ID. The Int profile fields are ids read
 * back through the matching getbyId accessors. lastAttributeAddAttemptTime holds epoch
 * milliseconds.
 */
open class User(@PrimaryKey var _ID: String = UUID.randomUUID().toString(),
                open var firstName: String,
                open var lastName: String,
                open var email: String,
                open var password: String,
                open var promotionNotification: Boolean = false,
                open var createdAt: Date = Date(),
                open var gender: Int = 0,
                open var birthday: Int = 0,
                open var skinTone: Int = 0,
                open var skinType: Int = 0,
                open var skinConcern: Int = 0,
                open var sunscreenType: Int = 0,
                open var sunScreenSPF: Int = 0,
                open var dob: Date = Date(0),
                open var isOnboardingComplete: Boolean = false,
                open var isProfileImageSet: Boolean = false,
                open var isEnvironmentalNotificationEnabled: Boolean = true,
                open var isRecurringNotificationEnabled: Boolean = true,
                open var sensors: RealmList<Sensor> = RealmList(),
                open var lastAttributeAddAttemptTime: Long = 0) : RealmObject() {

    /**
     * Realm needs a no-argument constructor. Every object built this way shares DEFAULT_USER_ID,
     * so saving two of them writes to the same row.
     */
    constructor() : this(_ID = DEFAULT_USER_ID, firstName = "", lastName = "", email = "", password = "")

    companion object {

        private const val DEFAULT_USER_ID = "__default__user__"

        fun getDefault(): User {
            // First stored user, created if none exists yet
            var user = User().query { }.firstOrNull()
            if (user == null) {
                user = User()
                save(user)
            }
            return user
        }

        // Returns the first user whose email matches and throws IllegalStateException when none
        // does. Callers that pass getUserEmail() therefore fail when no user was saved for that
        // email.
        fun findWith(email: String): User {
            val result: List<User> = User().query { equalTo("email", email).findFirst() }
            if (result.isNotEmpty()) {
                return result[0]
            }
            throw IllegalStateException("User with given email not found.")
        }

        /** What `password` stores: a PBKDF2 hash of the password, salted with the email, never the password itself. */
        fun passwordHash(email: String, password: String): String {
            // The email bytes are the salt, with 10000 iterations and a 256-bit key. Hashing the
            // same password under another email gives a different result, so changing a user's
            // email breaks the stored hash. The 32 key bytes encode to 44 Base64 characters.
            val spec = PBEKeySpec(password.toCharArray(), email.toByteArray(), 10000, 256)
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded, Base64.NO_WRAP)
        }

        // Succeeds only if the stored password equals the hash. Users created with an empty
        // password can never match, because a hash is never empty.
        fun isValid(email: String, password: String): Boolean =
                User().query {
                    equalTo("email", email)
                            .and().equalTo("password", passwordHash(email, password))
                            .findFirst()
                }.size > 0

        fun isDuplicateEmail(email: String): Boolean =
                User().queryFirst {
                    equalTo("email", email).findFirst()
                } != null

        fun save(user: User) {
            user.createOrUpdate()
        }

        // The list is changed on the user returned by findWith and then saved with createOrUpdate.
        fun addSensor(sensor: Sensor) {
            val user = User.findWith(getUserEmail())
            user.sensors.add(sensor)
            save(user)
        }

        // If no sensor matches the id, nothing changes. If conditions is null, both sun times are
        // set to null. Removing the sensor and adding it back puts it at the end of the list,
        // where findLast finds it first.
        fun updateSensorLastReadingInformation(sensorId: String, lastScanDate: Date, baselineAdc: Int, conditions: Conditions?) {
            val user = User.findWith(getUserEmail())
            val sensor = user.sensorWith(sensorId)
            Log.d("reading", "Sensor: $sensor")
            sensor?.let {
                it.lastScanDate = lastScanDate
                it.baselineAdc = baselineAdc
                it.lastScanSunriseTime = conditions?.sunriseTime
                it.lastScanSunsetTime = conditions?.sunsetTime
                it.save()
                user.sensors.remove(sensor)
                user.sensors.add(sensor)
                user.save()
            }
        }

        // When more than one sensor has the same tagId, the last one in the list is the one used.
        fun getSensorLastReadingInformation(sensorId: String): UVSensorLocation.LastReadingInformation? {
            val user = User.findWith(getUserEmail())
            user.sensors.findLast { it.tagId == sensorId }?.apply {
                return getLastReadingInformation()
            }
            return null
        }

        private val guestEmail = "guest_user_2312409u843@uvapp.example"

        fun getGuestEmail() = guestEmail

        fun getGlobalEmail() = "global_user_" + Date().time + "@uvapp.example"

        // The record is saved on a background thread. onDone runs on the UI thread only after the
        // email has been stored.
        fun createGuestUser(onDone: () -> Unit) {
            doAsync {
                User(firstName = "", lastName = "", email = getGuestEmail(), password = "").save()
                saveUserEmail(getGuestEmail())
                uiThread {
                    onDone.invoke()
                }
            }
        }

        fun createGlobalUser(onDone: () -> Unit) {
            doAsync {
                val globalEmail = getGlobalEmail()
                User(firstName = "", lastName = "", email = globalEmail, password = "").save()
                saveUserEmail(globalEmail)
                uiThread {
                    onDone()
                }
            }
        }

        // True whenever an email is stored but the token is empty. Users made by createGlobalUser
        // also fit this.
        fun isGuestUserLoggedIn(): Boolean {
            return getDemandwareToken().isEmpty() && getUserEmail().isNotEmpty()
        }

        fun isLoggedIn(): Boolean = getUserEmail().isNotEmpty()
    }

    /**
     * Synchronized so that two threads cannot both pass the check before the time is updated. The
     * gap must be strictly greater than ADD_RETRY_THRESHOLD_TIME. With a threshold T and a last
     * attempt at t, a call at t+T returns false.
     */
    @Synchronized
    fun shouldSendSkinAttributeAddRequest(): Boolean {
        val lastAttempt = this.lastAttributeAddAttemptTime
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastAttempt

        val shouldAdd = (diff > ADD_RETRY_THRESHOLD_TIME)
        Log.e("RemotePersistable", "lastAttempt: $lastAttempt, currentTime: $currentTime, Diff: $diff, shouldAdd: $shouldAdd")
        if (shouldAdd) {
            // The new time is saved only when the answer is true. Calls that return false leave
            // the timer where it was.
            this.lastAttributeAddAttemptTime = System.currentTimeMillis()
            this.save()
        }
        return shouldAdd
    }

    fun _getGender(): Gender {
        return Gender.getbyId(gender)
    }

    fun _getBirthday(): Birthday {
        // An id of 1 means the birthday was answered. The result gets dob formatted as YYYYMMDD,
        // and any other id goes straight to getbyId.
        return if (birthday == 1) {
            Birthday.ANSWERED.apply {
                this.date = dob.YYYYMMDD
            }

        } else {
            Birthday.getbyId(birthday)
        }
    }

    fun _getSkinTone(): SkinTone {
        return SkinTone.getbyId(skinTone)
    }

    fun _getSkinType(): SkinType {
        return SkinType.getbyId(skinType)
    }

    fun _getSkinConcern(): SkinConcern {
        return SkinConcern.getbyId(skinConcern)
    }

    fun _getSunscreenType(): SunscreenType {
        return SunscreenType.getbyId(sunscreenType)
    }

    fun _getSunScreenSPF(): SunscreenSPF {
        return SunscreenSPF.getbyId(sunScreenSPF)
    }

    /**
     * Uses findLast, so it agrees with getSensorLastReadingInformation when tagIds repeat. Returns
     * null when there is no match.
     */
    fun sensorWith(sensorId: String) = sensors.findLast { it.tagId == sensorId }
}
