/*
 * Declares the Retrofit interface for the MBaaS customer API and, in its companion, the factory
 * that builds it plus callback-style wrappers for four of its calls. The authentication wrapper
 * turns a session token into an access token and an absolute expiry time; the other wrappers take
 * that token as the Authorization value. Each wrapper enqueues the call on the shared
 * mBaasApiService instance and sends every outcome to exactly one of its two lambdas. Endpoints
 * that omit org in a call use the companion's org default.
 */
package us.ixdelin.uvsense.apis.mbaasApi

import android.app.Activity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.BaseCallBack
import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.apis.mbaasApi.models.attributes.Attribute
import us.ixdelin.uvsense.apis.mbaasApi.models.customerProfile.User
import us.ixdelin.uvsense.apis.mbaasApi.models.devicePairing.Sensor
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interaction
import us.ixdelin.uvsense.apis.mbaasApi.models.routine.Routine

/**
 * Every customer endpoint pairs a caller-supplied Authorization header with the fixed
 * authorization_token header from authTokenHeader and authTokenHeaderVal; only authenticate skips
 * both and sends clientid and sessionToken instead.
 */
interface MBaasApiService {

    companion object {
        const val authTokenHeader = "authorization_token"
        const val authTokenHeaderVal = "mbaas_token"
        /**
         * Default for the org query parameter on every endpoint below, so changing it redirects
         * all calls that do not pass org explicitly.
         */
        private var org = "LRP_USA"
        /**
         * Default for the clientid header sent by authenticate.
         */
        private val clientId = "YOUR_CLIENT_ID"
        private val baseUrl = "https://apidev.example/"


        /**
         * Gson maps JSON bodies to JsonObject or the model types, and the RxJava2 adapter is
         * registered, though every method declared here returns a plain Call.
         */
        fun create(): MBaasApiService {

            // Build the REST adapter for the MBaaS endpoint.
            val client = createRequestInterceptorClient()
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .client(client)
                    .build()

            // Create an instance of the MBaaS API interface.
            return retrofit.create(MBaasApiService::class.java)
        }

        /**
         * @param doInBackground - used as the callback's failure-handled flag
         * */
        fun authenticateApp(activity: Activity?, sessionToken: String, onSuccess: (accessToken: String, expiryTime: Long) -> Unit, onError : (String, String, Boolean) -> Unit,
                            doInBackground: Boolean = false): Call<JsonObject> {
            // Both strings are resolved before enqueueing, so a failure reports them in the app's
            // current language context.
            val UNKNOWN_ERROR = UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)
            val errorTitle = UVPApp.appContext.languageContext.getString(R.string.error_title)

            // Strips every "Bearer " occurrence, so "Bearer abc123" is sent as sessionToken
            // "abc123"; a token without the prefix passes through unchanged.
            val sessionTokenFinal = sessionToken.replace("Bearer ", "")
            val authenticate = mBaasApiService.authenticate(sessionToken = sessionTokenFinal)

            // Enqueues asynchronously; the returned Call lets the caller cancel the request, and
            // onSuccess or onError may run after this method returns.
            authenticate.enqueue(object : BaseCallBack<JsonObject>() {
                init {
                    // Runs when the anonymous callback is constructed, so isFailureHandled
                    // reflects doInBackground before any response can arrive.
                    isFailureHandled = doInBackground
                }

                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                    // The base class handles the failure first, and then the caller is told, with
                    // isFailureHandled passed through as the third argument.
                    super.onFailure(call, t)
                    val errorMsg: String = t?.localizedMessage ?: UNKNOWN_ERROR
                    onError(errorMsg, errorTitle, isFailureHandled)
                }

                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        val access_token = response.body()!!.get("access_token").asString
                        // expires_in is seconds, converted to an absolute epoch-millisecond time:
                        // at now = 1,000,000 ms with expires_in 3600, expiry is 1,000,000 +
                        // 3,600,000 = 4,600,000 ms.
                        val expiry_time = System.currentTimeMillis() + (1000 * response.body()!!.get("expires_in").asInt)
                        onSuccess(access_token, expiry_time)
                    } else {//handle failure
                        val errorMsg: String = response?.message() ?: UNKNOWN_ERROR
                        // An HTTP error or empty body always reports false as the third argument,
                        // unlike transport failures, which pass isFailureHandled.
                        onError(errorMsg, errorTitle, false)
                    }
                }

                // Lets BaseCallBack reach the caller's activity; it may be null.
                override fun getActivity(): Activity? = activity
            })

            return authenticate
        }

        /**
         * Succeeds only when the lookup returns a body with a customer object, handing back its
         * customerId; a missing customer object, an HTTP error or a network failure all go to
         * onFailure with false.
         */
        fun isUserProfilePresent(mBaasToken: String, email: String, onSuccess: (customerId: String) -> Unit, onFailure: (String, Boolean) -> Unit) {
            val errorGenericMsg = "Failed to determine if user profile is present"
            val call = mBaasApiService.lookupCustomerProfile(mBaasToken, email = email)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                    // A Throwable without a localized message falls back to the generic text.
                    var errorMsg = t?.localizedMessage ?: errorGenericMsg
                    onFailure(errorMsg, false)
                }

                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        val customer = response.body()!!.getAsJsonObject("customer")
                        if(customer != null) {
                            val customerId = customer.get("customerId").asString
                            onSuccess(customerId)
                        } else{
                            // A successful response without a customer object is treated as no
                            // profile, reported with the generic message rather than as an empty
                            // id.
                            onFailure(errorGenericMsg, false)
                        }
                    } else {//handle failure
                        var errorMsg = response?.message() ?: errorGenericMsg
                        onFailure(errorMsg, false)
                    }
                }
            })
        }

        /**
         * Posts the interaction and passes the numeric id from the response body to onSuccess; any
         * other outcome reports a message and false.
         */
        fun addCustomerInteraction(mBaasToken: String, customerId: String, interaction: Interaction, onSuccess: (Int) -> Unit, onFailure: (String, Boolean) -> Unit){
            val errorGenericMsg = "Couldn't add customer interaction"
            val call = mBaasApiService.addCustomerInteraction(mBaasToken, customerId = customerId, interaction = interaction)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                    var errorMsg = t?.localizedMessage ?: errorGenericMsg
                    onFailure(errorMsg, false)
                }

                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        onSuccess(response.body()!!.get("id").asInt)
                    } else {//handle failure
                        var errorMsg = response?.message() ?: errorGenericMsg
                        onFailure(errorMsg, false)
                    }
                }
            })
        }

        /**
         * Passes the deserialized list straight to onSuccess; an empty list still counts as
         * success, while a null body counts as failure.
         */
        fun getCustomerInteractions(mBaasToken: String, customerId: String, onSuccess: (List<Interaction>) -> Unit, onFailure: (String, Boolean) -> Unit){
            val errorGenericMsg = "Couldn't get customer interactions"
            val call = mBaasApiService.getCustomerInteractions(mBaasToken, customerId = customerId)
            call.enqueue(object : Callback<List<Interaction>> {
                override fun onFailure(call: Call<List<Interaction>>?, t: Throwable?) {
                    var errorMsg = t?.localizedMessage ?: errorGenericMsg
                    onFailure(errorMsg, false)
                }

                override fun onResponse(call: Call<List<Interaction>>?, response: Response<List<Interaction>>?) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        onSuccess(response.body()!!)
                    } else {//handle failure
                        var errorMsg = response?.message() ?: errorGenericMsg
                        onFailure(errorMsg, false)
                    }
                }
            })
        }

    }

    /**
     * The only endpoint without the fixed token headers; sessionToken must already have the Bearer
     * prefix removed, as authenticateApp does.
     */
    @GET("cbmia/v1/authorization")
    fun authenticate(@Header("clientid") clientId: String = Companion.clientId,
                     @Header("sessionToken") sessionToken: String,
                     @Query("org") org: String = Companion.org): Call<JsonObject>

    /**
     * The customer is found by email within org; isUserProfilePresent reads customer.customerId
     * from this response.
     */
    @GET("cbmia/v1/customers")
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    fun lookupCustomerProfile(@Header("Authorization") token: String, @Query("org") org: String = Companion.org, @Query("email") email: String): Call<JsonObject>

    @GET("cbmia/v1/customers/{customer_id}/routines")
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    fun getCustomerRoutines(@Header("Authorization") token: String, @Path("customer_id") customerId: String = "11778", @Query("org") org: String = Companion.org): Call<List<Routine>>

    /**
     * attributeType defaults to "LRPSkinprofile" when a caller does not pass one.
     */
    @GET("cbmia/v1/customers/{customer_id}/attributes")
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    fun getCustomerAttributes(@Header("Authorization") token: String,
                              @Path("customer_id") customerId: String,
                              @Query("attributeType") attributeType: String = "LRPSkinprofile",
                              @Query("org") org: String = Companion.org): Call<List<Attribute>>

    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @POST("cbmia/v1/customers")
    fun createCustomerProfile(@Header("Authorization") token: String, @Query("org") org: String = Companion.org, @Body customer: User): Call<JsonObject>

    /**
     * Device endpoints use the v2 path while the other customer endpoints use v1.
     */
    @GET("cbmia/v2/customers/{customer_id}/devices")
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    fun getSensors(@Header("Authorization") token: String, @Path("customer_id") customerId: String, @Query("org") org: String = Companion.org): Call<List<Sensor>>

    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @POST("cbmia/v2/customers/{customer_id}/devices")
    fun addSensor(@Header("Authorization") token: String, @Path("customer_id") customerId: String, @Query("org") org: String = Companion.org, @Body sensor: Sensor): Call<JsonObject>

    /**
     * The body is a free-form JsonObject of changed fields, and the response is read as Any, so
     * callers get no typed result.
     */
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @PUT("cbmia/v2/customers/{customer_id}/devices/{device_id}/")
    fun updateSensor(@Header("Authorization") token: String, @Path("customer_id") customerId: String,
                     @Path("device_id") deviceId: String, @Query("org") org: String = Companion.org,
                     @Body updatedValues: JsonObject): Call<Any>


    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @POST("cbmia/v1/customers/{customer_id}/attributes")
    fun addCustomerAttribute(@Header("Authorization") token: String, @Path("customer_id") customerId: String, @Query("org") org: String = Companion.org, @Body attributes : Attribute) : Call<JsonObject>

    /**
     * Shares its path with addCustomerAttribute; POST and PUT select create or update of the same
     * attribute resource.
     */
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @PUT("cbmia/v1/customers/{customer_id}/attributes")
    fun updateCustomerAttribute(@Header("Authorization") token: String, @Path("customer_id") customerId: String, @Query("org") org: String = Companion.org, @Body attributes : Attribute) : Call<Any>

    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @POST("cbmia/v1/customers/{customer_id}/interactions")
    fun addCustomerInteraction(@Header("Authorization") token: String, @Path("customer_id") customerId: String, @Query("org") org: String = Companion.org, @Body interaction : Interaction) : Call<JsonObject>

    /**
     * Same path as addCustomerInteraction; GET returns the customer's interactions as a list
     * instead of creating one.
     */
    @Headers(authTokenHeader + ":" + authTokenHeaderVal)
    @GET("cbmia/v1/customers/{customer_id}/interactions")
    fun getCustomerInteractions(@Header("Authorization") token: String, @Path("customer_id") customerId: String, @Query("org") org: String = Companion.org) : Call<List<Interaction>>

}
