/*
 * Sends the user data CSV to the B2C CRM as a multipart POST. exportDataToCrmB2C reads the same
 * file as the A2C upload and wraps it as a text/csv form part named file, using the file name from
 * getCrmFileName. It logs the response code or the failure message without telling the caller.
 */
package us.ixdelin.uvsense.apis.crmApi

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getCrmFileName
import us.ixdelin.uvsense.utils.getFileWithUserDataForA2C
import us.ixdelin.uvsense.utils.readFromFile

/**
 * Posts the onboarding CSV (CrmDataHelper) as a multipart file part.
 */
interface B2cCrmApiService {

    @Multipart
    @POST("crm/upload")
    fun uploadFile(@Part file: MultipartBody.Part): Call<ResponseBody>

    companion object {
        // Builds a new Retrofit instance on every call; with no converter, the response is read as
        // raw ResponseBody.
        fun create(): B2cCrmApiService =
                Retrofit.Builder()
                        .baseUrl("https://crm-b2c.example/")
                        .client(createRequestInterceptorClient())
                        .build().create(B2cCrmApiService::class.java)

        // Fire and forget: the result is only logged.
        fun exportDataToCrmB2C() {
            val csv = RequestBody.create(MediaType.parse("text/csv"), readFromFile(getFileWithUserDataForA2C()))
            // createFormData sets the part name to file and the file name sent in its
            // Content-Disposition header.
            create().uploadFile(MultipartBody.Part.createFormData("file", getCrmFileName(), csv)).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    Log.e("B2cCrmApiService", "onResponse: ${response?.code()}")
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    Log.e("B2cCrmApiService", "onFailure: ${t?.message}")
                }
            })
        }
    }
}
