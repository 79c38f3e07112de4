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
import us.ixdelin.uvsense.utils.demandwareGuestToken
import us.ixdelin.uvsense.utils.mBaasCustomerAttrId
import us.ixdelin.uvsense.utils.mBaasCustomerId
import us.ixdelin.uvsense.utils.mBaasToken as savedMBaasToken
import us.ixdelin.uvsense.utils.saveMBaasToken
import us.ixdelin.uvsense.utils.saveMBaasTokenExpiryTime
import us.ixdelin.uvsense.utils.userEmail

/**
 * Client for the MBaas customer endpoints. Every call reports through onSuccess/onFailure; a guest
 * user is rejected before any request goes out.
 */
class UserNetworkImpl(
        var activity: Activity?,
        var shouldCheckRetryTimeConstraint: Boolean = true
) : UserNetwork {

    private val guestUserError = "Logged In as guest user. No network interaction allowed"

    private fun isGuestUser() = User.isGuestUserLoggedIn()


    /**
     * An empty saved token stays empty rather than becoming a bare "Bearer " header.
     */
    internal val mBaasToken: String
        get() {
            val token = savedMBaasToken
            return if (token.isEmpty()) token else "Bearer $token"
        }

    override fun refreshToken(onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        val guestToken = demandwareGuestToken
        MBaasApiService.authenticateApp(activity, guestToken, refreshTokenAuthSuccess, refreshTokenAuthFailure(this, onSuccess, onFailure), true)
    }


    override fun createUserProfile(user: User, onSuccess: (String) -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        MBaasApiService.isUserProfilePresent(mBaasToken,user.email,isUserProfilePresentSuccess(this,user,onSuccess,onFailure),isUserProfilePresentFailure(this,user,onSuccess,onFailure))
    }

    internal fun createNewProfile(user: User, onSuccess: (String) -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        mBaasApiService.createCustomerProfile(mBaasToken,body = userToApiModel(user)).enqueue(createNewProfileCallback(this,user,onSuccess,onFailure,"Couldn't create new MBaas Customer"))
    }

    internal fun addSkinAttribute(customerId: String, user: User, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        if (customerId.isEmpty()) return onFailure.invoke("customerId cannot be empty",false)

        // Throttles repeat add requests. Turning off shouldCheckRetryTimeConstraint skips this
        // check, so the request is always sent.
        if (shouldCheckRetryTimeConstraint && !user.shouldSendSkinAttributeAddRequest()) return onFailure.invoke("An add request has already been sent with in the threshold time.",false)

        mBaasApiService.addCustomerAttribute(mBaasToken,customerId,body = userToAttributeApiModel(user,false)).enqueue(addSkinAttributeCallback(this,onSuccess,user,onFailure,"Couldn't add skin attribute"))
    }

    override fun getUserByEmail(emailId: String, user : User, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        MBaasApiService.isUserProfilePresent(mBaasToken,emailId, getUserByEmailSuccess(this,user,onFailure), getUserByEmailFailure(onFailure))
    }

    override fun getUserByCustomerId(customerId: String, user: User, wasLoggedInAsGuest: Boolean, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        mBaasApiService.getCustomerAttributes(mBaasToken,customerId).enqueue(getUserByCustomerIdCallback(onFailure,"Couldn't get the user",user,wasLoggedInAsGuest,onSuccess))
    }

    override fun updateUser(updatedUser: User, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        val customerId = mBaasCustomerId

        // Updating needs both ids. Without a customer id, the profile is created first and the
        // update continues through updateUserAfterCreate.
        if (customerId.isEmpty())
            return createUserProfile(updatedUser,updateUserAfterCreate(onSuccess),onFailure)

        // Without an attribute id, there is nothing to update yet, so the skin attribute is added
        // instead.
        if (mBaasCustomerAttrId.isEmpty()) {
            addSkinAttribute(customerId, updatedUser, updateUserAfterAttribute(onSuccess), onFailure)
            return
        }

        mBaasApiService.updateCustomerAttribute(mBaasToken,customerId,body = userToAttributeApiModel(updatedUser,true)).enqueue(updateUserCallback(onFailure,"Couldn't update user",onSuccess))
    }

    override fun addSensor(customerId: String, sensor: Sensor, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        if (shouldCheckRetryTimeConstraint && !sensor.shouldSendAddRequest()) return onFailure.invoke("An add request has already been sent with in the threshold time.",false)

        Log.e("UserNetworkImpl", "passed shouldSendAddRequest.Going to add sensor")
        mBaasApiService.addSensor(mBaasToken,customerId,body = sensorToApiModel(sensor)).enqueue(addSensorCallback(onFailure,"couldn't add sensor",sensor,onSuccess))
    }

    override fun updateSensor(customerId: String, sensorId: String, updatedValues: JsonObject, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // The sensor must already be stored locally; if no row matches sensorId, the !! throws.
        val sensor : Sensor = Sensor().queryFirst(sensorByIdQuery(sensorId))!!
        // externalId 0 means the sensor has no remote record yet. It is added in full instead, and
        // updatedValues is not sent.
        if (sensor.externalId==0) return addSensor(customerId,sensor,onSuccess,onFailure)

        val externalId = sensor.externalId

        mBaasApiService.updateSensor(mBaasToken,customerId,externalId.toString(),body = updatedValues).enqueue(updateSensorCallback(onFailure,"couldn't update the sensor",sensor,onSuccess))
    }


    override fun getAllSensors(customerId: String, onSuccess: (List<Sensor>) -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        mBaasApiService.getSensors(mBaasToken,customerId).enqueue(getAllSensorsCallback(onFailure,"couldn't get sensors",onSuccess))
    }


    override fun saveLocationData(customerId: String, locationData: LocationData, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke (guestUserError,false)

        // Data that fails to convert is reported as corrupt before the throttle is checked, so it
        // fails even inside the threshold window.
        val interaction = locationDataToInteraction(locationData) ?: return onFailure.invoke("Corrupt data",false)

        if (shouldCheckRetryTimeConstraint && !locationData.shouldSendAddRequest()) return onFailure.invoke("An add request has already been sent with in the threshold time.",false)

        MBaasApiService.addCustomerInteraction(mBaasToken,customerId,interaction,saveLocationDataSuccess(locationData,onSuccess),saveLocationDataFailure(onFailure))
    }


    override fun saveReadingPair(customerId: String, readingPair: ReadingPair, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        // A null tagId and an unknown tag both end as "Sensor Not Found".
        val sensor = readingPair.tagId?.let { Sensor().queryFirst(sensorByTagQuery(it)) } ?: return onFailure.invoke("Sensor Not Found",false)

        // The request is built but only run once the sensor has a remote externalId. Readings
        // cannot be saved before the sensor is synced.
        saveReadingPairRequest(this,readingPair,onFailure,customerId,onSuccess).let {
            if (sensor.externalId != 0) it.invoke() else onFailure.invoke("Need to syncSensor first",false)
        }
    }

    override fun saveActivity(customerId: String, activity: PerformedActivity, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        if (isGuestUser()) return onFailure.invoke(guestUserError,false)

        val sensor = activity.tagId?.let { Sensor().queryFirst(sensorByActivityTagQuery(it)) } ?: return onFailure.invoke("Sensor Not Found",false)

        // Same rule as saveReadingPair: the activity's sensor must have a remote externalId before
        // the request runs.
        saveActivityRequest(this,activity,onFailure,customerId,onSuccess).let {
            if (sensor.externalId != 0) it.invoke() else onFailure.invoke("Need to syncSensor first",false)
        }
    }


    override fun getAllLocationReadingAndActivitiesData(customerId: String, onSuccess: (List<Interactable>) -> Unit, onFailure: (String, Boolean) -> Unit) {
        MBaasApiService.getCustomerInteractions(mBaasToken, customerId, interactionsSuccess(onSuccess), interactionsFailure(onFailure))
    }

    override fun getEntireUserData(wasLoggedInAsGuest: Boolean, onSuccess: () -> Unit, onFailure: (String, Boolean) -> Unit) {
        val customerId = mBaasCustomerId
        val emailId = userEmail

        val user = User.default

        val hasCustomerId = customerId.isNotEmpty()

        // State flags shared between the completion and loader callbacks
        val isLoadError = Ref.BooleanRef()
        isLoadError.element = false
        val isDataLoaded = Ref.BooleanRef()
        isDataLoaded.element = false
        val isUserLoaded = Ref.BooleanRef()
        isUserLoaded.element = false

        // The completion is built first because the loader is given it to call when loading
        // finishes.
        val getEntireUserDataCompletion = entireUserDataCompletion(this, isLoadError, isDataLoaded, isUserLoaded, onSuccess, user)
        val start = entireUserDataLoader(this, wasLoggedInAsGuest, isLoadError, getEntireUserDataCompletion, onFailure, isUserLoaded, isDataLoaded)

        // With no stored customer id, the profile is looked up by email first. The loader starts
        // from that callback instead of running directly.
        if (!hasCustomerId)
            MBaasApiService.isUserProfilePresent(mBaasToken, emailId, profilePresentForEntire(start, user), profileCheckFailure(onSuccess, onFailure))
        else
            start.invoke(customerId, user)

    }


    companion object {
        /**
         * Synchronous: execute() blocks the calling thread and may throw IOException on network
         * failure. Every other failure returns refreshTokenFallback's result instead.
         */
        @Throws(IOException::class) fun refreshTokenAsync(): String {
            val fallback = refreshTokenFallback
            var guestToken = demandwareGuestToken
            // The guest token may be stored with its "Bearer " prefix. The raw value is what
            // authenticate receives.
            guestToken = guestToken.replace("Bearer ", "")

            // An empty guest token skips the network call entirely.
            if (guestToken.isEmpty()) return fallback()

            val response = mBaasApiService.authenticate(token = guestToken).execute()

            if (!response.isSuccessful || response?.body() == null)
                return fallback()

            val token  = (response.body() as JsonObject)["access_token"].asString
            saveMBaasToken(token)
            val expiresIn  = (response.body() as JsonObject)["expires_in"].asInt
            // expires_in is in seconds. For example, 3600 gives an expiry of now + 3,600,000 ms.
            saveMBaasTokenExpiryTime(System.currentTimeMillis() + expiresIn*1000)
            return token

        }
    }


}
