/*
 * Sends user profiles, skin attributes, sensors, location data, reading pairs and activities to a
 * backend, using enqueue-style calls on mBaasApiService and helper functions on MBaasApiService,
 * with each reply handled by a named callback object. Most operations first reject a logged-in
 * guest with guestUserError and false. Several operations fall back to other ones: updateUser
 * creates a profile or adds a skin attribute when a saved id is empty, and updateSensor adds the
 * sensor when it has no external id. getEntireUserData passes three shared flags to its completion
 * and fetch objects. The companion's refreshTokenAsync blocks while it fetches a token, then saves
 * the token and its expiry time.
 */
package us.ixdelin.uvsense.apis

import android.app.Activity
import com.google.gson.JsonObject
import com.vicpin.krealmextensions.queryFirst
import java.io.IOException
import kotlin.jvm.internal.Ref
import us.ixdelin.uvsense.apis.mbaasApi.MBaasApiService
import us.ixdelin.uvsense.apis.mbaasApi.mBaasApiService
import us.ixdelin.uvsense.apis.mbaasApi.models.attributes.userToAttributeApiModel
import us.ixdelin.uvsense.apis.mbaasApi.models.customerProfile.userToApiModel
import us.ixdelin.uvsense.apis.mbaasApi.models.devicePairing.sensorToApiModel
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interactable
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.locationDataToInteraction
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getDemandwareGuestToken
import us.ixdelin.uvsense.utils.getMBaasCustomerAttrId
import us.ixdelin.uvsense.utils.getMBaasCustomerId
import us.ixdelin.uvsense.utils.getMBaasToken as savedMBaasToken
import us.ixdelin.uvsense.utils.saveMBaasToken
import us.ixdelin.uvsense.utils.saveMBaasTokenExpiryTime
import us.ixdelin.uvsense.utils.getUserEmail

/**
 * activity is nullable and is only passed on to MBaasApiService.authenticateApp. When
 * shouldCheckRetryTimeConstraint is true, the add operations stop early if the model's own
 * shouldSend check returns false.
 */
class UserNetworkImpl(
        var activity: Activity?,
        var shouldCheckRetryTimeConstraint: Boolean = true
) : UserNetwork {

    private val guestUserError = "Logged In as guest user. No network interaction allowed"

    private fun isGuestUser() = User.isGuestUserLoggedIn()


    /**
     * The saved token is read again on every access. An empty token stays empty instead of
     * becoming "Bearer " with nothing after it; a saved "abc" becomes "Bearer abc".
     */
    internal val mBaasToken: String
        get() {
            val token = savedMBaasToken()
            return if (token.isEmpty()) token else "Bearer $token"
        }

    override fun refreshToken(onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        val guestToken = getDemandwareGuestToken()
        // The guest token is sent to authenticateApp. SaveToken handles success, and
        // RefreshTokenFailure receives this instance together with both caller callbacks.
        MBaasApiService.authenticateApp(activity, guestToken, SaveToken, RefreshTokenFailure(this, onSuccess, onFailure), true)
    }


    override fun createUserProfile(user: User, onSuccess: (String) -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // Looks up an existing profile by email first. Both result objects receive the user and
        // the callbacks, so whether a new profile is created is decided inside them.
        MBaasApiService.isUserProfilePresent(mBaasToken,user.email,CreateUserProfileSuccess(this,user,onSuccess,onFailure),CreateUserProfileFailure(this,user,onSuccess,onFailure))
    }

    internal fun createNewProfile(user: User, onSuccess: (String) -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        mBaasApiService.createCustomerProfile(mBaasToken,customer = userToApiModel(user)).enqueue(CreateNewProfileCallback(this,user,onSuccess,onFailure,"Couldn't create new MBaas Customer"))
    }

    internal fun addSkinAttribute(customerId: String, user: User, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // Checks run in this order: guest, then empty id, then the time throttle. An empty id
        // therefore fails even when the throttle would also have stopped the request.
        if (customerId.isEmpty()) return onFailure.invoke("customerId cannot be empty",false)

        if (shouldCheckRetryTimeConstraint && !user.shouldSendSkinAttributeAddRequest()) return onFailure.invoke("An add request has already been sent with in the threshold time.",false)

        // The second argument of userToAttributeApiModel is false here and true in updateUser.
        mBaasApiService.addCustomerAttribute(mBaasToken,customerId,attributes = userToAttributeApiModel(user,false)).enqueue(AddSkinAttributeCallback(this,onSuccess,user,onFailure,"Couldn't add skin attribute"))
    }

    override fun getUserByEmail(emailId: String, user : User, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // Only the failure object gets onFailure; the success object also gets this instance and
        // the user to fill in.
        MBaasApiService.isUserProfilePresent(mBaasToken,emailId, UserByEmailLookup(this,user,onSuccess,onFailure), GetUserByEmailFailure(onFailure))
    }

    override fun getUserByCustomerId(customerId: String, user: User, wasLoggedInAsGuest: Boolean, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // wasLoggedInAsGuest is not used here and is only forwarded to the callback.
        mBaasApiService.getCustomerAttributes(mBaasToken,customerId).enqueue(UserByCustomerIdCallback(onFailure,"Couldn't get the user",user,wasLoggedInAsGuest,onSuccess))
    }

    override fun updateUser(updatedUser: User, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        val customerId = getMBaasCustomerId()

        // With no saved customer id, the update becomes a full profile creation.
        // UpdateUserResultHandler adapts the (String) -> Unit success callback that
        // createUserProfile expects to the plain onSuccess.
        if (customerId.isEmpty())
            return createUserProfile(updatedUser,UpdateUserResultHandler(onSuccess),onFailure)

        // A customer with no saved attribute id gets an add request instead of an update request.
        if (getMBaasCustomerAttrId().isEmpty()) {
            addSkinAttribute(customerId, updatedUser, UpdateUserSuccessAction(onSuccess), onFailure)
            return
        }

        // Reached only when both the customer id and the attribute id are saved.
        mBaasApiService.updateCustomerAttribute(mBaasToken,customerId,attributes = userToAttributeApiModel(updatedUser,true)).enqueue(UpdateUserCallback(onFailure,"Couldn't update user",onSuccess))
    }

    override fun addSensor(customerId: String, sensor: Sensor, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // The time check applies only when shouldCheckRetryTimeConstraint is true; otherwise each
        // call sends a request.
        if (shouldCheckRetryTimeConstraint && !sensor.shouldSendAddRequest()) return onFailure.invoke("An add request has already been sent with in the threshold time.",false)

        Log.e("UserNetworkImpl", "passed shouldSendAddRequest.Going to add sensor")
        mBaasApiService.addSensor(mBaasToken,customerId,sensor = sensorToApiModel(sensor)).enqueue(AddSensorCallback(onFailure,"couldn't add sensor",sensor,onSuccess))
    }

    override fun updateSensor(customerId: String, sensorId: String, updatedValues: JsonObject, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // The !! throws a NullPointerException if no stored sensor matches sensorId.
        val sensor : Sensor = Sensor().queryFirst(SensorIdQuery(sensorId))!!
        // An externalId of 0 sends an add request built from the stored sensor, so updatedValues
        // is not sent.
        if (sensor.externalId==0) return addSensor(customerId,sensor,onSuccess,onFailure)

        val externalId = sensor.externalId

        // The backend's external id is used as a string path value, not the local sensorId.
        mBaasApiService.updateSensor(mBaasToken,customerId,externalId.toString(),updatedValues = updatedValues).enqueue(UpdateSensorCallback(onFailure,"couldn't update the sensor",sensor,onSuccess))
    }


    override fun getAllSensors(customerId: String, onSuccess: (List<Sensor>) -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        mBaasApiService.getSensors(mBaasToken,customerId).enqueue(GetAllSensorsCallback(onFailure,"couldn't get sensors",onSuccess))
    }


    override fun saveLocationData(customerId: String, locationData: LocationData, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke (guestUserError,false)

        // A null conversion fails with "Corrupt data" before the throttle check runs.
        val interaction = locationDataToInteraction(locationData) ?: return onFailure.invoke("Corrupt data",false)

        if (shouldCheckRetryTimeConstraint && !locationData.shouldSendAddRequest()) return onFailure.invoke("An add request has already been sent with in the threshold time.",false)

        MBaasApiService.addCustomerInteraction(mBaasToken,customerId,interaction,SaveLocationDataSuccess(locationData,onSuccess),SaveLocationDataFailure(onFailure))
    }


    override fun saveReadingPair(customerId: String, readingPair: ReadingPair, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // A null tagId and a tagId with no matching stored sensor both end in "Sensor Not Found".
        val sensor = readingPair.tagId?.let { Sensor().queryFirst(SaveReadingPairSensorQuery(it)) } ?: return onFailure.invoke("Sensor Not Found",false)

        // The request object is built before the check but is only invoked once the sensor has a
        // nonzero externalId.
        SaveReadingPairRequest(this,readingPair,onFailure,customerId,onSuccess).let {
            if (sensor.externalId != 0) it.invoke() else onFailure.invoke("Need to syncSensor first",false)
        }
    }

    override fun saveActivity(customerId: String, activity: PerformedActivity, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        val sensor = activity.tagId?.let { Sensor().queryFirst(SaveActivitySensorQuery(it)) } ?: return onFailure.invoke("Sensor Not Found",false)

        // Follows the same sensor lookup and externalId gate as saveReadingPair.
        SaveActivityRequest(this,activity,onFailure,customerId,onSuccess).let {
            if (sensor.externalId != 0) it.invoke() else onFailure.invoke("Need to syncSensor first",false)
        }
    }


    override fun getAllLocationReadingAndActivitiesData(customerId: String, onSuccess: (List<Interactable>) -> Unit, onFailure: (String, Boolean) -> Unit) {
        // Unlike the other operations, this one has no guest check.
        MBaasApiService.getCustomerInteractions(mBaasToken, customerId, LocationReadingsSuccess(onSuccess), LocationReadingsFailure(onFailure))
    }

    /**
     * Has no guest check. With a saved customer id, the fetch starts at once. Otherwise the
     * profile is first looked up by email, and SaveCustomerIdAndFetch receives start and the user,
     * while NotFoundFallback receives both caller callbacks.
     */
    override fun getEntireUserData(wasLoggedInAsGuest: Boolean, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        val customerId = getMBaasCustomerId()
        val emailId = getUserEmail()

        val user = User.getDefault()

        val hasCustomerId = customerId.isNotEmpty()

        // State flags shared between the completion and loader callbacks
        val isLoadError = Ref.BooleanRef()
        // BooleanRef lets the separate callback objects read and change the same flags after this
        // method has returned; each flag starts as false.
        isLoadError.element = false
        val isDataLoaded = Ref.BooleanRef()
        isDataLoaded.element = false
        val isUserLoaded = Ref.BooleanRef()
        isUserLoaded.element = false

        // The completion is built first because the fetch object needs it and shares all three
        // flags with it.
        val getEntireUserDataCompletion = EntireUserDataCompletion(this, isLoadError, isDataLoaded, isUserLoaded, onSuccess, user)
        val start = EntireUserDataFetch(this, wasLoggedInAsGuest, isLoadError, getEntireUserDataCompletion, onFailure, isUserLoaded, isDataLoaded)

        if (!hasCustomerId)
            MBaasApiService.isUserProfilePresent(mBaasToken, emailId, SaveCustomerIdAndFetch(start, user), NotFoundFallback(onSuccess, onFailure))
        else
            start.invoke(customerId, user)

    }


    companion object {
        /**
         * Synchronous: execute() blocks the calling thread and may throw IOException on network
         * failure. Every other failure returns RefreshTokenAction's result instead.
         */
        @Throws(IOException::class) fun refreshTokenAsync(): String {
            // RefreshTokenAction is called to get the return value whenever no new token can be
            // obtained.
            val fallback = RefreshTokenAction
            var guestToken = getDemandwareGuestToken()
            // Removes a "Bearer " prefix, so a value such as "Bearer xyz" is sent as "xyz".
            guestToken = guestToken.replace("Bearer ", "")

            // An empty guest token returns the fallback without any network call.
            if (guestToken.isEmpty()) return fallback()

            val response = mBaasApiService.authenticate(sessionToken = guestToken).execute()

            // A non-2xx status or an empty body also returns the fallback instead of throwing.
            if (!response.isSuccessful || response?.body() == null)
                return fallback()

            val token  = (response.body() as JsonObject)["access_token"].asString
            saveMBaasToken(token)
            val expiresIn  = (response.body() as JsonObject)["expires_in"].asInt
            // expires_in is in seconds, so 3600 stores the current epoch milliseconds plus
            // 3,600,000.
            saveMBaasTokenExpiryTime(System.currentTimeMillis() + expiresIn*1000)
            // Returns the raw token; the "Bearer " prefix is only added by the mBaasToken getter.
            return token

        }
    }


}
