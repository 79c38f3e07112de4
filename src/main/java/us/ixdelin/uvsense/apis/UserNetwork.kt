/*
 * Declares the callback contract for user, sensor, activity, reading and location operations
 * against a backend. No method returns a value: each reports its outcome only through its
 * onSuccess or onFailure lambda. The customerID that createUserProfile hands to onSuccess is the
 * identifier the sensor, save and fetch methods take as their first argument.
 */
package us.ixdelin.uvsense.apis

import com.google.gson.JsonObject
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interactable
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User

interface UserNetwork {
    /**
     * onSuccess takes no arguments, so anything found for this email is not delivered through the
     * callback.
     */
    fun getUserByEmail(emailId: String, newUser: User, onSuccess: () -> Unit,
                 onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    /**
     * Only this method yields a customerID, and only through onSuccess, so a caller has it only
     * after that callback runs.
     */
    fun createUserProfile(user:User, onSuccess: (customerID: String) -> Unit,
                  onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    fun updateUser(updatedUser:User, onSuccess: () -> Unit,
                  onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    fun addSensor(customerID: String, amplitudeSensor: Sensor, onSuccess: () -> Unit,
                  onFailure: (message: String, isTokenExpired: Boolean) -> Unit)
    /**
     * Only the fields present in updatedFields are passed, as a JsonObject rather than a Sensor.
     */
    fun updateSensor(customerID: String, internalSensorId: String, updatedFields: JsonObject,onSuccess: () -> Unit,
                  onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    /**
     * wasLoggedInAsGuest has a default but sits before the two lambdas, so a caller that omits it
     * must pass onSuccess by name.
     */
    fun getUserByCustomerId(customerId: String, user: User, wasLoggedInAsGuest: Boolean = false, onSuccess: () -> Unit,
                            onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    /**
     * Results arrive as one List of Interactable.
     */
    fun getAllLocationReadingAndActivitiesData(customerId: String,
                                               onSuccess: (activities: List<Interactable>) -> Unit,
                                               onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    fun saveActivity(customerID: String, performedActivity: PerformedActivity, onSuccess: () -> Unit,
                     onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    fun saveReadingPair(customerID: String, readingPair: ReadingPair, onSuccess: () -> Unit,
                        onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    fun saveLocationData(customerID: String, locationData: LocationData, onSuccess: () -> Unit,
                         onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    fun getAllSensors(customerID: String, onSuccess: (sensors: List<Sensor>) -> Unit,
                      onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    /**
     * Takes no customer identifier, unlike the other operations.
     */
    fun refreshToken(onSuccess: () -> Unit, onFailure: (message: String, isTokenExpired: Boolean) -> Unit)

    /**
     * Also defaults wasLoggedInAsGuest before both lambdas, so the same named-argument rule
     * applies.
     */
    fun getEntireUserData(wasLoggedInAsGuest:Boolean = false,onSuccess: () -> Unit, onFailure: (message: String, isTokenExpired: Boolean) -> Unit)
}
