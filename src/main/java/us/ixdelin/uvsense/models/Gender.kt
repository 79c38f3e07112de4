/*
 * Lists four answers to a gender question, each with a numeric id and a string resource whose
 * label is read through UVPApp's languageContext. getbyId turns a stored id back into its
 * constant.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class Gender {

    YET_TO_ANSWER {
        override val id: Int = 0
        override val valueResourceId: Int = R.string.not_selected
        override fun getStringValue() = UVPApp.appContext.languageContext.getString(valueResourceId)
    },

    MALE {
        override val valueResourceId: Int = R.string.male
        override val id: Int = 1
        override fun getStringValue() = UVPApp.appContext.languageContext.getString(valueResourceId)
    },

    FEMALE {
        override val valueResourceId: Int = R.string.female
        override val id: Int = 2
        override fun getStringValue() = UVPApp.appContext.languageContext.getString(valueResourceId)
    },

    PREFER_NOT_TO_ANSWER {
        override val valueResourceId: Int = R.string.i_prefer_not_to_answer
        override val id: Int = 3
        override fun getStringValue() = UVPApp.appContext.languageContext.getString(valueResourceId)
    };

    companion object {
        /**
         * Ids 0 to 3 match; any other id makes first throw NoSuchElementException.
         */
        fun getbyId(id: Int) = Gender.values().first { it.id == id }
    }

    abstract val id: Int
    abstract val valueResourceId: Int
    abstract fun getStringValue(): String
}
