/*
 * Enumerates the skin-type choices, each with a fixed id, a stable key for storage and lookup, a
 * drawable id and display text. The display value and description are read from string resources
 * through the app's language context each time they are accessed. They therefore follow the
 * current language and require UVPApp.appContext to be set. The companion maps a stored key, an id
 * or displayed text back to a constant, and supplies the list offered as options.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class SkinType {
    /**
     * Stands for no answer yet. resourceId 0 and an empty description mean it has no icon or text,
     * and it is left out of options.
     */
    YET_TO_ANSWER {
        override val id = 0
        override val resourceId = 0
        override val key = "Not Selected"
        // This is a getter, not a stored value, so the text is looked up again on every read.
        override val value: String
            get() = UVPApp.appContext!!.languageContext.getString(
                R.string.not_selected)
        override val valueResourceId = R.string.not_selected
        override val description = ""
    },
    NORMAL {
        override val key = "Normal"
        override val value: String
            get() =  UVPApp.appContext!!.languageContext.getString(
                R.string.normal)
        override val valueResourceId = R.string.normal
        override val id = 1
        override val resourceId = R.drawable.ic_skin_type_normal
        override val description: String
            get() = UVPApp.appContext!!.languageContext.getString(
                R.string.skin_type_normal_desc)
    },
    COMBINATION {
        override val key = "Combination"
        override val value: String
            get() =  UVPApp.appContext!!.languageContext.getString(
                R.string.combination)
        override val valueResourceId = R.string.combination
        override val id = 2
        override val resourceId = R.drawable.ic_skin_type_combination
        override val description: String
            get() = UVPApp.appContext!!.languageContext.getString(
                R.string.skin_type_combi_desc)
    },
    OILY {
        override val key = "Oily"
        override val value: String
            get() =  UVPApp.appContext!!.languageContext.getString(
                R.string.oily)
        override val valueResourceId = R.string.oily
        override val id = 3
        override val resourceId = R.drawable.ic_skin_type_oily
        override val description: String
            get() = UVPApp.appContext!!.languageContext.getString(
                R.string.skin_type_oily_desc)
    },
    DRY {
        override val key = "Dry"
        override val value: String
            get() =  UVPApp.appContext!!.languageContext.getString(
                R.string.dry)
        override val valueResourceId = R.string.dry
        override val id = 4
        override val resourceId = R.drawable.ic_skin_type_dry
        override val description: String
            get() = UVPApp.appContext!!.languageContext.getString(
                R.string.skin_type_dry_desc)
    },
    /**
     * An explicit "don't know" choice, distinct from YET_TO_ANSWER, which likewise has no icon
     * (resourceId 0) and no description.
     */
    UNKNOWN {
        override val key = "Unknown"
        override val value: String
            get() =  UVPApp.appContext!!.languageContext.getString(
                R.string.unknown)
        override val valueResourceId = R.string.unknown
        override val id = 5
        override val resourceId = 0
        override val description = ""
    };

    companion object {
        /**
         * Matches the stored key case-sensitively, and any unmatched key falls back to
         * YET_TO_ANSWER instead of failing. For example, "Normal" gives NORMAL, but "normal" gives
         * YET_TO_ANSWER.
         */
        fun getByKey(key: String): SkinType {
            return values().find { it.key == key } ?: YET_TO_ANSWER
        }

        /**
         * Unlike getByKey there is no fallback, so an id outside 0..5 makes first throw
         * NoSuchElementException.
         */
        fun getbyId(id: Int): SkinType {
            return values().first({ it.id == id })
        }

        val options = arrayOf(NORMAL, COMBINATION, OILY, DRY, UNKNOWN)

        /**
         * Compares against the localized text as it reads right now. Text saved under another
         * language, or YET_TO_ANSWER's own value, therefore reaches the else branch and throws.
         */
        fun forValue(value: String): SkinType = when {
            value == NORMAL.value -> NORMAL
            value == COMBINATION.value -> COMBINATION
            value == OILY.value -> OILY
            value == DRY.value -> DRY
            value == UNKNOWN.value -> UNKNOWN
            else -> throw Exception("Invalid skin type value")
        }
    }

    abstract val key: String
    abstract val value: String
    abstract val description: String
    abstract val valueResourceId: Int
    abstract val id: Int
    abstract val resourceId: Int
}
