/*
 * Wraps a Retrofit definition of customer endpoints under dw/shop/v18_6 and the companion helpers
 * that call them, where every endpoint sends client_id as a query parameter. The companion's
 * create() builds the Retrofit instance with Gson and RxJava2 adapters; the other helpers enqueue
 * calls on demandwareApiService through BaseCallBack and report back through onSuccess and
 * onError(message, title, failureHandled). authenticateGuest and loginUser read the token from the
 * Authorization response header and store it, and loginUser also stores the returned customer.
 * updateUser and getUser need that stored token and a logged-in customerId. On an
 * ExpiredTokenException they log in again with getuserAuth() and then call themselves again.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import android.app.Activity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.BaseCallBack
import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getDemandwareToken
import us.ixdelin.uvsense.utils.getLoggedInUser
import us.ixdelin.uvsense.utils.getuserAuth
import us.ixdelin.uvsense.utils.saveDemandWareGuestToken
import us.ixdelin.uvsense.utils.saveDemandWareToken
import us.ixdelin.uvsense.utils.saveLoggedInUser

/**
 * Defaults for client_id and for the auth body type mean callers usually pass only the
 * Authorization header, the path id or the body.
 */
interface DemandwareApiService {

    /**
     * Sends the body type "guest" to the same auth path that login uses; the authenticateGuest
     * helper below takes the resulting token from the response headers, not from the Guest body.
     */
    @Headers("Content-Type:application/json")
    @POST("dw/shop/v18_6/customers/auth")
    fun authenticateGuest(@Query(value = "client_id", encoded = true) key: String = Companion.client_id,
                          @Body body: TypeParam = TypeParam("guest")
    ): Call<Guest>

    /**
     * The Authorization header carries whatever string loginUser receives as authorizationText;
     * the body only selects the "credentials" auth type.
     */
    @Headers("Content-Type:application/json")
    @POST("dw/shop/v18_6/customers/auth")
    fun login(@Header("Authorization") authorization: String,
              @Query(value = "client_id", encoded = true) key: String = Companion.client_id,
              @Body body: TypeParam = TypeParam("credentials")
    ): Call<Customer>

    /**
     * Posts a CustomerLoginBody to the customers collection, authorized by the caller's header
     * value.
     */
    @Headers("Content-Type:application/json")
    @POST("dw/shop/v18_6/customers")
    fun register(@Header("Authorization") authorization: String,
              @Query(value = "client_id", encoded = true) key: String = Companion.client_id,
              @Body loginBody: CustomerLoginBody
    ): Call<Customer>

    /**
     * The result is typed Call<Any>, so no specific model shape is expected from a successful
     * logout.
     */
    @Headers("Content-Type:application/json")
    @DELETE("dw/shop/v18_6/customers/auth")
    fun logout(@Header("Authorization") authorization: String,
               @Query(value = "client_id", encoded = true) key: String = Companion.client_id
    ): Call<Any>

    /**
     * This is the only endpoint here besides guest auth that sends no Authorization header.
     */
    @Headers("Content-Type:application/json")
    @POST("dw/shop/v18_6/customers/password_reset")
    fun resetPassword(@Query(value = "client_id", encoded = true) key: String = Companion.client_id,
                      @Body body: ResetPasswordParam
    ): Call<Any>

    /**
     * Accepts an arbitrary JsonObject as the PATCH body; with encoded = true, customerId goes into
     * the path without percent-encoding.
     */
    @Headers("Content-Type:application/json")
    @PATCH("dw/shop/v18_6/customers/{customer_id}")
    fun updateCustomer(@Header("Authorization") authorization: String,
                       @Path(value = "customer_id", encoded = true) customerId: String,
                       @Query(value = "client_id", encoded = true) key: String = Companion.client_id,
              @Body body: JsonObject
    ): Call<Customer>

    @Headers("Content-Type:application/json")
    @GET("dw/shop/v18_6/customers/{customer_id}")
    fun getUser(@Header("Authorization") authorization: String,
                       @Path(value = "customer_id", encoded = true) customerId: String,
                       @Query(value = "client_id", encoded = true) key: String = Companion.client_id
    ): Call<Customer>

    companion object {
        // Every endpoint path is relative, so it resolves under this base, which ends in a slash
        // as Retrofit requires.
        private val baseUrl = "https://demandware.example/s/Sites-lrp-us-Site/"
        // This is the default for each client_id query parameter; encoded = true sends it as
        // written.
        private val client_id = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa"

        // Each call builds a new Retrofit and OkHttp client from createRequestInterceptorClient(),
        // so callers should reuse the returned service.
        fun create(): DemandwareApiService {
            val builder = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())

            return builder.baseUrl(baseUrl)
                    .client(createRequestInterceptorClient())
                    .build().create(DemandwareApiService::class.java)
        }

        // doInBackground is copied into isFailureHandled, which is passed as the third onError
        // argument on network failure; response errors always pass false.
        fun authenticateGuest(activity: Activity?, onSuccess: (String) -> Unit,
                              onError: (String, String, Boolean) -> Unit,
                              doInBackground: Boolean = false): Call<Guest> {
            val genericErrorMsg = UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)
            val commonErrorTitle = UVPApp.appContext.languageContext.getString(R.string.error_title)
            val apiCall = demandwareApiService.authenticateGuest()
            apiCall.enqueue(object : BaseCallBack<Guest>() {
                override fun getActivity(): Activity? {
                    return activity
                }

                // The init block runs when the callback object is created, which is before
                // enqueue, so the flag is set before any callback can fire.
                init {
                    isFailureHandled = doInBackground
                }

                // BaseCallBack's own failure handling runs first, then onError gets the
                // throwable's message, or the generic text when there is none.
                override fun onFailure(call: Call<Guest>?, t: Throwable?) {
                    super.onFailure(call, t)
                    onError(t?.localizedMessage ?: genericErrorMsg, commonErrorTitle, isFailureHandled)
                }

                // There are three error paths: no response gives the generic message, a non-2xx
                // code gives the HTTP status message, and a 2xx code with no Authorization header
                // gives the generic message.
                override fun onResponse(call: Call<Guest>?, response: Response<Guest>?) {
                    if (response != null) {
                        if (response.isSuccessful) {
                            val authenticationText = response.headers().get("Authorization")
                            // Only the presence of the header is logged, never its value.
                            Log.e("DemandwareApiService",
                                    "authenticationText: ${if (authenticationText != null) "received" else "missing"}")
                            if (authenticationText != null) {
                                // The token is saved before onSuccess, so code run from the
                                // callback can already read it back from storage.
                                saveDemandWareGuestToken(authenticationText)
                                onSuccess(authenticationText)
                            } else
                                onError(genericErrorMsg, commonErrorTitle, false)
                        } else
                            onError(response.message(), commonErrorTitle, false)
                    } else
                        onError(genericErrorMsg, commonErrorTitle, false)
                }

            })
            return apiCall
        }

        // Unlike the other helpers, this one never sets isFailureHandled, so onFailure passes
        // whatever BaseCallBack holds by default.
        fun loginUser(activity: Activity?, authorizationText: String, onSuccess: () -> Unit,
                      onError: (String, String, Boolean) -> Unit): Call<Customer> {
            val commonErrorTitle = UVPApp.appContext.languageContext.getString(R.string.error_title)
            val genericErrorMsg = UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)

            val apiCall = demandwareApiService.login(authorizationText)
            apiCall.enqueue(object : BaseCallBack<Customer>() {
                override fun getActivity(): Activity? {
                    return activity
                }

                override fun onResponse(call: Call<Customer>?, response: Response<Customer>?) {

                    // Success needs both a 2xx code and a parsed body; a 2xx with an empty body
                    // falls to the error branch.
                    if (response?.isSuccessful == true && response.body() != null) {
                        val customerObj = response.body()
                        val authToken = response.headers().get("Authorization")

                        // A missing token is only logged; the customer is still saved and
                        // onSuccess still runs, so an older stored token stays in use.
                        if(authToken != null) saveDemandWareToken(authToken) else
                            Log.e("LoginFragment", "Did not receive auth token")

                        // The !! relies on the body null check in the condition above.
                        saveLoggedInUser(customerObj!!)
                        onSuccess()
                    } else {
                        //Email or password in correct
                        if (response?.errorBody() != null)
                            // Any error body, whatever its content, produces this same credentials
                            // message.
                            onError("Either email or password incorrect.",
                                    commonErrorTitle, false)
                         else
                             onError(genericErrorMsg, commonErrorTitle, false)

                    }
                }

                override fun onFailure(call: Call<Customer>?, t: Throwable?) {
                    super.onFailure(call, t)
                    onError(t?.localizedMessage ?: genericErrorMsg, commonErrorTitle, isFailureHandled)
                }

            })

            return apiCall
        }

        // This is also the retry target after re-login, which is why it re-reads the token and
        // customer on every call instead of taking them as arguments.
        fun updateUser(activity: Activity?, updateList: JsonObject, onSuccess: () -> Unit, onError: (String, String, Boolean) -> Unit, doInBackGround: Boolean = false) {
            val demandwareToken = getDemandwareToken()
            val customerId = getLoggedInUser()?.customerId
            val commonErrorTitle = UVPApp.appContext.languageContext.getString(R.string.error_title)

            // When either value is missing, onError fires synchronously on the caller's thread and
            // no request is sent.
            if (customerId == null || demandwareToken.isEmpty()) {
                Log.e("DemandwareApiservice", "User must be loggedin to update details")
                onError("User must be loggedin to update details", commonErrorTitle, false)
                return
            }

            val genericErrorMsg = UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)
            // body is named because the defaulted client_id parameter sits between customerId and
            // body.
            val apiCall = demandwareApiService.updateCustomer(demandwareToken, customerId,
                    body = updateList)
            apiCall.enqueue(object : BaseCallBack<Customer>() {
                init {
                    isFailureHandled = doInBackGround
                }
                override fun getActivity(): Activity? {
                    return activity
                }

                override fun onResponse(call: Call<Customer>?, response: Response<Customer>?) {

                    // Only the success status matters here; the returned Customer is not saved.
                    if (response?.isSuccessful == true && response.body() != null) {
                        //The customer object is ignored here...
                        onSuccess()
                    } else {
                        if (response?.errorBody() != null) {
                            // string() consumes the error body, so it is read once and parsed
                            // here; a null parse result falls through to the generic message.
                            val error = demandwareErrorFrom(response.errorBody()!!.string())
                            // Example: the PATCH fails with ExpiredTokenException, then loginUser
                            // saves a fresh token, then updateUser runs again, and
                            // getDemandwareToken returns the new token for the retried request.
                            if(error?.fault?.type == "ExpiredTokenException") {
                                // Log in again with the stored credentials, then retry the update
                                Log.e("DemandwareApiService", "Token has expired, going to login the user")
                                loginUser(activity, getuserAuth(),
                                        {
                                            updateUser(activity, updateList, onSuccess, onError, doInBackGround)
                                        },
                                        { newErrorMsg, errorTitle, failureHandled ->
                                            onError(newErrorMsg, errorTitle, failureHandled)
                                        })
                            } else
                                onError(error?.fault?.message ?: genericErrorMsg, commonErrorTitle, false)

                        } else
                            onError(genericErrorMsg, commonErrorTitle, false)
                    }
                }

                override fun onFailure(call: Call<Customer>?, t: Throwable?) {
                    super.onFailure(call, t)
                    // On network failure, isFailureHandled reflects doInBackGround from the init
                    // block.
                    onError(t?.localizedMessage ?: genericErrorMsg, commonErrorTitle, isFailureHandled)
                }

            })
        }

        // activity is non-null here, and the error title is read from it rather than from
        // languageContext as in the other helpers.
        fun getUser(activity: Activity, onSuccess: (User) -> Unit, onError: (String, String, Boolean) -> Unit, doInBackGround: Boolean = false) {
            val demandwareToken = getDemandwareToken()
            val customerId = getLoggedInUser()?.customerId
            val commonErrorTitle = activity.getString(R.string.error_title)

            // The same preconditions as updateUser apply: a stored token and a logged-in
            // customerId, or an immediate onError.
            if (customerId == null || demandwareToken.isEmpty()) {
                Log.e("DemandwareApiservice", "User must be loggedin to update details")
                onError("User must be loggedin to get details", commonErrorTitle, false)
                return
            }

            val genericErrorMsg = UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)
            val apiCall = demandwareApiService.getUser(demandwareToken, customerId)
            apiCall.enqueue(object : BaseCallBack<Customer>() {
                init {
                    isFailureHandled = doInBackGround
                }
                override fun getActivity(): Activity {
                    return activity
                }

                override fun onResponse(call: Call<Customer>?, response: Response<Customer>?) {

                    if (response?.isSuccessful == true && response.body() != null) {
                        // The Customer response is converted with customerToUser before it is
                        // handed to onSuccess; nothing is saved.
                        val customer = Customer.customerToUser(response.body()!!)
                        onSuccess(customer)
                    } else {
                        if (response?.errorBody() != null) {
                            val error = demandwareErrorFrom(response.errorBody()!!.string())
                            // On an expired token it re-logs in and retries, mirroring updateUser;
                            // login errors are forwarded unchanged to onError.
                            if(error?.fault?.type == "ExpiredTokenException") {
                                // Log in again with the stored credentials, then retry the request
                                Log.e("DemandwareApiService", "Token has expired, going to login the user")
                                loginUser(activity, getuserAuth(),
                                    {
                                       getUser(activity, onSuccess, onError, doInBackGround)
                                    },
                                    { newErrorMsg, errorTitle, failureHandled ->
                                        onError(newErrorMsg, errorTitle, failureHandled)
                                    })
                            } else
                                onError(error?.fault?.message ?: genericErrorMsg, commonErrorTitle, false)

                        } else
                            onError(genericErrorMsg, commonErrorTitle, false)
                    }
                }

                override fun onFailure(call: Call<Customer>?, t: Throwable?) {
                    super.onFailure(call, t)
                    // As in the other helpers, network failures report the throwable's message and
                    // the doInBackGround-derived flag.
                    onError(t?.localizedMessage ?: genericErrorMsg,
                        commonErrorTitle, isFailureHandled)
                }

            })
        }
    }
}
