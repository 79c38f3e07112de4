/*
 * Builds the CSV export of the default user's profile and names the export file.
 * getFileWithUserDataForA2C deletes and recreates a fixed file in filesDir, then writes one header
 * row and one value row into it. The values come from User.getDefault(), the selected country and
 * language, and fixed constants. Both rows list the same thirteen fields in the same order.
 * getCrmFileName builds the upload name separately, and readFromFile returns a file's full text.
 */
package us.ixdelin.uvsense.utils

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Date
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.YYYYMMDD
import us.ixdelin.uvsense.extensions.yyyyMMddHHmmSS
import us.ixdelin.uvsense.models.Gender
import us.ixdelin.uvsense.models.User

/**
 * Fixed values written into the brand and application columns. The APPLICATION_FILE value is used
 * only in the file name, and the TEMP_FILE_NAME value is the local file name.
 */
const val API_CONSTANT_CRM_BRAND = "lrp"
const val API_CONSTANT_CRM_APPLICATION = "skintrackuv"
const val API_CONSTANT_CRM_APPLICATION_FILE = "uvpatch"
const val API_CONSTANT_CRM_TEMP_FILE_NAME = "user-data-eu-crm.csv"


/**
 * Generates a file with all user information to be sent to the CRM
 * (a header line followed by one line of values, using a random email).
 */
fun getFileWithUserDataForA2C(): File {
    val file = File(UVPApp.appContext.filesDir, API_CONSTANT_CRM_TEMP_FILE_NAME)
    // Deleting the old file first means each call leaves only one header row and one value row,
    // even though the write below appends.
    if(file.exists()) {
        file.delete()
    }
    file.createNewFile()

    // Thirteen comma-separated column names. Any change here must be matched at the same position
    // in values.
    val headers = "Brand"                               +
                  ","                                    +
                  "Application"                          +
                  ","                                    +
                  "Country"                              +
                  ","                                    +
                  "Language"                             +
                  ","                                    +
                  "Email"                                +
                  ","                                    +
                  "Firstname"                            +
                  ","                                    +
                  "Lastname"                             +
                  ","                                    +
                  "Email_optin"                          +
                  ","                                    +
                  "Email_optin_date"                     +
                  ","                                    +
                  "Gender"                               +
                  ","                                    +
                  "Birthdate"                            +
                  ","                                    +
                  "Contact_creation_date"                +
                  ","                                    +
                  "Skin Tone"                            +
                  ","                                    +
                  "Skin concern"

    val user = User.getDefault()

    // Any gender other than MALE, including an unknown id, is written as "F".
    val gender = if (Gender.getbyId(user.gender) == Gender.MALE) "M" else "F"
    // An unanswered birthday gives an empty field, so the row keeps all thirteen columns.
    val userBirthday = if(user._getBirthday().answered) user.dob.YYYYMMDD else ""

    // Fields are joined with bare commas and no quoting, in header order. The email is generated
    // rather than taken from the user. The two Date() calls are made separately, so the opt-in and
    // creation timestamps can differ by the time between them.
    val values =
            API_CONSTANT_CRM_BRAND             +
            ","                                +
            API_CONSTANT_CRM_APPLICATION       +
            ","                                +
            getSelectedCountry().toLowerCase()     +
            ","                                +
            getSelectedLanguage().toLowerCase()    +
            ","                                +
            getRandomEmail()                                           +
            ","                                +
            user.firstName                     +
            ","                                +
            user.lastName                      +
            ","                                +
            "Yes"                              + //opt in
            ","                                +
            Date().yyyyMMddHHmmSS          + //optin date
            ","                                +
            gender                             +
            ","                                +
            userBirthday                       +
            ","                                +
            Date().yyyyMMddHHmmSS          + //creation date
            ","                                +
            UVPApp.appContext.getString(user._getSkinTone().valueResourceId) +
            ","                                +
            UVPApp.appContext.getString(user._getSkinConcern().valueResourceId)

    // A single newline separates the two rows, and no newline follows the values row.
    val data = headers + "\n" + values

    // openFileOutput resolves file.name inside filesDir, the same file created above. Because that
    // file is empty, MODE_APPEND writes the same bytes an overwrite would. use closes the stream
    // held in context even if the write throws.
    val context = UVPApp.appContext.openFileOutput(file.name, Context.MODE_APPEND)
    context.use { it.write(data.toByteArray()) }

    return file
}

/**
 * Email-shaped string made of a generateSaltString(10) result, "@", a generateSaltString(6) result
 * and ".com".
 */
fun getRandomEmail() = generateSaltString(10)+"@"+generateSaltString(6)+".com"

/**
 * Builds the CRM file name: "brand_application_country_date.csv",
 * with the country in lowercase.
 */
fun getCrmFileName(): String =
    "${API_CONSTANT_CRM_BRAND}_"                +
    "${API_CONSTANT_CRM_APPLICATION_FILE}_"     +
        getSelectedCountry().toLowerCase()   +
        "_"                                     +
        Date().yyyyMMddHHmmSS                +
        ".csv"

/**
 * Reads the whole file into one string and then closes the reader.
 */
fun readFromFile(file: File): String {
    val bufferedReader = BufferedReader(FileReader(file))
    val text = bufferedReader.readText()
    bufferedReader.close()
    return text
}
