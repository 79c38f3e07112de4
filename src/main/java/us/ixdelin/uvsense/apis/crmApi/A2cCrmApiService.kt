/*
 * Uploads the user data CSV to the A2C CRM with an HTTP PUT. exportDataToCrmA2C reads the file
 * from getFileWithUserDataForA2C and wraps it as a text/csv body. It sends the body under the name
 * from getCrmFileName, and only logs the response code or the failure message.
 */
package us.ixdelin.uvsense.apis.crmApi

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getCrmFileName
import us.ixdelin.uvsense.utils.getFileWithUserDataForA2C
import us.ixdelin.uvsense.utils.readFromFile

/**
 * Uploads the onboarding CSV (CrmDataHelper) as a file named by getCrmFileName.
 */
interface A2cCrmApiService {

    /**
     * The file name fills the path segment, and the CSV bytes are the whole request body.
     */
    @PUT("crm/import/{fileName}")
    fun uploadFile(@Path("fileName") fileName: String, @Body file: RequestBody): Call<ResponseBody>

    companion object {
        // No converter is added, so responses stay as raw ResponseBody; each call builds a new
        // Retrofit instance.
        fun create(): A2cCrmApiService =
                Retrofit.Builder()
                        .baseUrl("https://crm-a2c.example/")
                        .client(createRequestInterceptorClient())
                        .build().create(A2cCrmApiService::class.java)

        // Fire and forget: the result is only logged.
        fun exportDataToCrmA2C() {
            // The whole file is read into memory before the request is built.
            val body = RequestBody.create(MediaType.parse("text/csv"), readFromFile(getFileWithUserDataForA2C()))
            create().uploadFile(getCrmFileName(), body).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    Log.e("A2cCrmApiService", "onResponse: ${response?.code()}")
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    Log.e("A2cCrmApiService", "onFailure: ${t?.message}")
                }
            })
        }
    }
}
