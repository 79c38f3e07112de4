package us.ixdelin.uvsense.utils

import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

/**
 * All checks live in the companion and keep no state. Each call sets the error view's text and
 * visibility as a side effect, so callers must pass the error view that belongs to that field.
 */
class LoginSignupValidator {

    companion object {

        /**
         * This function validates Email Address, If Validation passes, then errorTextView will be hidden,
         * otherwise errorTextView will be visible with error message and return False.
         * @param emailText To hold and validate Email
         * @param emailErrorText To view the error message for email
         * @return Boolean True if Validation passes
         */
        fun validateEmail(emailText: EditText, emailErrorText: TextView): Boolean {

            // The input passes only when it is non-empty and matches the platform email pattern.
            // Only then is the error view hidden.
            if (emailText.text.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(emailText.text)
                    .matches()
            ) {
                emailErrorText.visibility = View.GONE
                return true
            }

            // Emptiness is tested first so that a blank field shows the empty message rather than
            // the invalid-email one.
            if (emailText.text.isEmpty()) {
                emailErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.error_empty)
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText.text).matches()) {
                emailErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.error_invalid_email)
            }

            emailErrorText.visibility = View.VISIBLE
            return false
        }


        /**
         * This function validates Password, If Validation passes, then errorTextView will be hidden,
         * otherwise errorTextView will be visible with error message and return False.
         * @param passwordText To hold and validate Password
         * @param passwordErrorText To view the error message for password
         * @return Boolean True if Validation passes
         */
        fun validatePassword(passwordText: EditText, passwordErrorText: TextView): Boolean {

            // This runs before the length check, so an empty field shows the empty message, not
            // the length message.
            if (passwordText.text.isEmpty()) {
                passwordErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.error_empty)
                passwordErrorText.visibility = View.VISIBLE
                return false
            }

            // Length is counted after trimming, so the valid range is 8 to 25 inclusive, ignoring
            // leading and trailing whitespace. For example, "   " is non-empty but trims to 0 and
            // fails here. "  abcdefg  " trims to 7 and also fails.
            if (passwordText.text.trim().length < 8 || passwordText.text.trim().length > 25) {
                passwordErrorText.text =
                        UVPApp.appContext.languageContext.getString(R.string.error_password_length)
                passwordErrorText.visibility = View.VISIBLE
                return false
            }

            passwordErrorText.visibility = View.GONE
            return true
        }


        /**
         * This function validates First Name, If Validation passes, then errorTextView will be hidden,
         * otherwise errorTextView will be visible with error message and return False.
         * @param firstNameText To hold and validate First Name
         * @param firstNameErrorText To view the error message for First Name
         * @return Boolean True if Validation passes
         */
        fun validateFirstName(firstNameText: EditText, firstNameErrorText: TextView): Boolean {

            // Only the plain space character is rejected, anywhere in the text. A name made only
            // of spaces gets the space message, not the empty one.
            if (firstNameText.text.isEmpty()) {
                firstNameErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.error_empty)
                firstNameErrorText.visibility = View.VISIBLE
            } else if (firstNameText.text.contains(" ")) {
                firstNameErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.space_not_allowed_msg)
                firstNameErrorText.visibility = View.VISIBLE
            } else {
                firstNameErrorText.visibility = View.GONE
                return true
            }
            return false
        }

        /**
         * This function validates Last Name, If Validation passes, then lastNameErrorText will be hidden,
         * otherwise lastNameErrorText will be visible with error message and return False.
         * @param lastNameText To hold and validate Last Name
         * @param lastNameErrorText To view the error message for Last Name
         * @return Boolean True if Validation passes
         */
        fun validateLastName(lastNameText: EditText, lastNameErrorText: TextView): Boolean {

            // Same rules as the first name: the empty message comes first, then the space message
            // for any plain space.
            if (lastNameText.text.isEmpty()) {
                lastNameErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.error_empty)
                lastNameErrorText.visibility = View.VISIBLE
            } else if (lastNameText.text.contains(" ")) {
                lastNameErrorText.text =
                    UVPApp.appContext.languageContext.getString(R.string.space_not_allowed_msg)
                lastNameErrorText.visibility = View.VISIBLE
            } else {
                lastNameErrorText.visibility = View.GONE
                return true
            }

            return false
        }
    }
}
