/*
 * Provides a fixed catalog of thirteen user activities, each pairing a string id with icon and
 * string resource ids, an event label and an external id. getList builds the catalog once under a
 * lock and hands out copies of the list, while forId, OTHER and random read through it.
 * displayName and labelName resolve their text from the app's language context on every read, so
 * they follow the current language without rebuilding the catalog. isWaterActivity works on ids
 * alone and does not consult the list.
 */
package us.ixdelin.uvsense.models

import io.realm.annotations.PrimaryKey
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.utils.rand

/**
 * Plain mutable holder in which every field has a default, so UserActivity() yields a blank
 * instance; forId returns one of these for ids it does not know.
 */
class UserActivity {

    /**
     * Stable key such as "activity_golf". forId, OTHER and isWaterActivity all match on this exact
     * string, so renaming an id in the catalog breaks those lookups.
     */
    @PrimaryKey
    var id : String = ""

    var displayNameResource : Int = 0
    /**
     * Resolved on each read rather than stored, with the first letter capitalized; labelName below
     * is left exactly as the resource gives it.
     */
    val displayName: String
        get() = UVPApp.appContext.languageContext.getString(displayNameResource).capitalize()

    var info : String = ""

    /**
     * Differs from displayNameResource only for running, swimming, walking and other, which use
     * separate display and label strings.
     */
    var labelNameResource : Int = 0
    val labelName: String
        get() = UVPApp.appContext.languageContext.getString(labelNameResource)

    var activityTagEventLabel : String = ""

    var iconResource : Int = 0

    /**
     * Only the swimming entry sets this to 1; every other entry keeps 0.
     */
    var externalId : Int = 0

    companion object {

        /**
         * Null until the first getList call; after that it holds the same instances for the life
         * of the process.
         */
        private var listCache: List<UserActivity>? = null

        /**
         * Synchronized so that two first callers cannot build the catalog twice. Each call returns
         * a fresh mutable copy, so adding or removing items in the result leaves the cache intact,
         * but the elements are shared: setting a field on one changes it for every caller.
         */
        @Synchronized fun getList() : List<UserActivity> {
            if(listCache != null)
                return listCache!!.toMutableList()
            UVPApp.appContext
            // Positions matter here, because random picks its entry by index into this list.
            listCache = listOf(

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_baseball
                        info = ""
                        id = "activity_baseball"
                        externalId = 0
                        displayNameResource = R.string.baseball
                        labelNameResource = R.string.baseball
                        activityTagEventLabel = "baseball"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_basket_ball
                        info = ""
                        id = "activity_basketball"
                        externalId = 0
                        displayNameResource = R.string.basket_ball
                        labelNameResource = R.string.basket_ball
                        activityTagEventLabel = "basketball"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_bocce_ball
                        info = ""
                        id = "activity_bocce_ball"
                        externalId = 0
                        displayNameResource = R.string.booce_ball
                        labelNameResource = R.string.booce_ball
                        activityTagEventLabel = "bocce"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_cycling
                        info = ""
                        id = "activity_cycling"
                        externalId = 0
                        displayNameResource = R.string.cycling
                        labelNameResource = R.string.cycling
                        activityTagEventLabel = "cycling"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_gardening
                        info = ""
                        id = "activity_gardening"
                        externalId = 0
                        displayNameResource = R.string.gardening
                        labelNameResource = R.string.gardening
                        activityTagEventLabel = "gardening"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_golf
                        info = ""
                        id = "activity_golf"
                        externalId = 0
                        displayNameResource = R.string.golf
                        labelNameResource = R.string.golf
                        activityTagEventLabel = "golf"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_kayaking
                        info = ""
                        id = "activity_kayaking"
                        externalId = 0
                        displayNameResource = R.string.kayaking
                        labelNameResource = R.string.kayaking
                        activityTagEventLabel = "kayaking"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_running
                        info = ""
                        id = "activity_running"
                        externalId = 0
                        displayNameResource = R.string.running_display
                        labelNameResource = R.string.running_label
                        activityTagEventLabel = "running"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_soccer
                        info = ""
                        id = "activity_soccer"
                        externalId = 0
                        displayNameResource = R.string.soccer
                        labelNameResource = R.string.soccer
                        activityTagEventLabel = "soccer"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_swimming
                        info = ""
                        id = "activity_swimming"
                        externalId = 1
                        displayNameResource = R.string.swimming_display
                        labelNameResource = R.string.swimming_label
                        activityTagEventLabel = "swimming"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_tennis
                        info = ""
                        id = "activity_tennis"
                        externalId = 0
                        displayNameResource = R.string.tennis
                        labelNameResource = R.string.tennis
                        activityTagEventLabel = "tennis"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_walking
                        info = ""
                        id = "activity_walking"
                        externalId = 0
                        displayNameResource = R.string.walking_dispaly
                        labelNameResource = R.string.walking_label
                        activityTagEventLabel = "walking"
                    },

                    UserActivity().apply {
                        iconResource = R.drawable.ic_activity_other
                        info = ""
                        id = "activity_other"
                        externalId = 0
                        displayNameResource = R.string.other_display
                        labelNameResource = R.string.other_label
                        activityTagEventLabel = "other"
                    }
            )
            // Same copying as the early return, so the caller that builds the cache also gets a
            // list it may modify.
            return listCache!!.toMutableList()
        }

        /**
         * Linear scan over a copy of the catalog. An unknown id never gives null; it yields a new
         * blank UserActivity that is not in the catalog and has every resource id set to 0.
         */
        fun forId(id : String) : UserActivity {
            return getList().firstOrNull{ it.id == id } ?: UserActivity()
        }

        /**
         * Looked up anew on each access, yet it returns the cached "activity_other" instance
         * rather than a copy.
         */
        val OTHER : UserActivity get() = UserActivity.forId("activity_other")

        // Index range stops before the last entry ("other")
        val random : UserActivity get() = UserActivity.getList()[rand(0..11)]

        /**
         * Checks a hard-coded id list, so it stays correct only while these strings match the ids
         * in getList; for example, "activity_swimming" gives true and "activity_cycling" gives
         * false.
         */
        fun isWaterActivity(activityId : String) : Boolean {
            return listOf("activity_swimming", "activity_kayaking").contains(activityId)
        }

    }
}
