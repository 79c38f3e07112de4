/*
 * Holds a Demandware customer record as Gson maps it from snake_case JSON, and converts it into
 * the app's User model. customerToUser builds a new User, while mergeCustomerAndUser overwrites an
 * existing one in place and returns it. Both apply the same rules: null names become empty
 * strings, gender is shifted up by one, the birthday string drives both dob and the Birthday id,
 * and the password is left empty.
 */
package us.ixdelin.uvsense.apis.demandwareApi

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale
import us.ixdelin.uvsense.models.Birthday
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.DateTimeUtil

/**
 * The defaults on the nullable fields apply only when Kotlin's constructor runs, so the companion
 * still guards each of them against null.
 */
data class Customer(
        @SerializedName("_v")
        val version: String,
        @SerializedName("_type")
        val type: String,
        @SerializedName("auth_type")
        val authType: String,
        @SerializedName("creation_date")
        val creationDate: String,
        @SerializedName("customer_id")
        val customerId: String,
        @SerializedName("customer_no")
        val customerNo: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("enabled")
        val enabled: Boolean,
        @SerializedName("last_modified")
        val lastModified: String,
        @SerializedName("last_name")
        val lastName: String? = "",
        @SerializedName("login")
        val login: String,
        @SerializedName("first_name")
        val firstName: String? = "",
        @SerializedName("birthday")
        val birthday: String? = "1900-01-01",
        @SerializedName("gender")
        val gender: Int? = 0

) {
    companion object {
        /// map demandware Customer information to a User object
        fun customerToUser(customer: Customer) : User {
            val firstName = customer.firstName ?: ""
            val lastName = customer.lastName ?: ""
            val email = customer.email
            // A missing gender maps to 0 (-1 + 1), and a stored 1 becomes 2.
            val gender = (customer.gender ?: -1) + 1
            // If birthday is null, dob falls back to the current date.
            val dob = customer.birthday?.let { DateTimeUtil.dateFromString(it, "yyyy-MM-dd", Locale.ENGLISH) } ?: Date()
            val birthday = Birthday.getbyDateString(customer.birthday).id
            val createdAt = DateTimeUtil.dateFromISOString(customer.creationDate)

            return User(firstName = firstName,
                    lastName = lastName,
                    email = email,
                    password = "",
                    createdAt = createdAt,
                    gender = gender,
                    birthday = birthday,
                    dob = dob)
        }

        fun mergeCustomerAndUser(customer: Customer, user: User): User {
            user.firstName = customer.firstName ?: ""
            user.lastName = customer.lastName ?: ""
            user.email = customer.email
            user.gender = (customer.gender ?: -1) + 1
            user.password = ""
            user.dob = customer.birthday?.let { DateTimeUtil.dateFromString(it, "yyyy-MM-dd", Locale.ENGLISH) } ?: Date()
            user.birthday = Birthday.getbyDateString(customer.birthday).id
            // createdAt only moves earlier, so the older of the two creation times is kept.
            if (DateTimeUtil.dateFromISOString(customer.creationDate).time < user.createdAt.time)
                user.createdAt = DateTimeUtil.dateFromISOString(customer.creationDate)
            return user
        }
    }
}
