/*
 * Maps weather conditions to one enum entry carrying an id, an API icon name, a text resource, and
 * coloured and grey icons. getFromIconName accepts either the API's icon name or a stored drawable
 * name. getFromValueAndTime turns user-visible text back into an entry, using the hour to split
 * day and night variants that share a label. Both fall back to OTHER when nothing matches.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.hourOfDay
import java.util.Date

/**
 * Several entries share drawables: HAIL and THUNDERSTORM reuse the rain icons, TORNADO reuses the
 * wind icons and OTHER reuses the cloudy-day icons, so the icon alone cannot tell them apart.
 */
enum class WEATHER constructor(val id: Int, val iconNameFromApi: String, val valueResourceId: Int, val colorResource: Int, val greyResource: Int) {

    CLEAR_DAY(0, "clear-day", R.string.clear, R.drawable.ic_clear_day_color, R.drawable.ic_clear_day_grey),
    CLEAR_NIGHT(1, "clear-night", R.string.clear, R.drawable.ic_clear_night_color, R.drawable.ic_clear_night_grey),
    RAIN(2, "rain", R.string.rainy, R.drawable.ic_rain_color, R.drawable.ic_rain_grey),
    SNOW(3, "snow", R.string.snowy, R.drawable.ic_snow_color, R.drawable.ic_snow_grey),
    SLEET(4,"sleet", R.string.sleet, R.drawable.ic_sleet_color, R.drawable.ic_sleet_grey),
    WIND(5, "wind", R.string.windy, R.drawable.ic_wind_color, R.drawable.ic_wind_grey),
    FOG(6, "fog", R.string.fogy, R.drawable.ic_fog_color, R.drawable.ic_fog_grey),
    CLOUDY(7, "cloudy", R.string.cloudy, R.drawable.ic_cloudy_day_color, R.drawable.ic_cloudy_day_grey),
    PARTLY_CLOUDY_NIGHT(8, "partly-cloudy-night", R.string.partly_cloudy, R.drawable.ic_partly_clouded_night, R.drawable.ic_partly_clouded_night_grey),
    PARTLY_CLOUDY_DAY(9, "partly-cloudy-day", R.string.partly_cloudy, R.drawable.ic_oudy_day_color, R.drawable.ic_oudy_day_grey),
    HAIL(10, "hail", R.string.hail, R.drawable.ic_rain_color, R.drawable.ic_rain_grey),
    THUNDERSTORM(11, "thunderstorm", R.string.thunderstorm, R.drawable.ic_rain_color, R.drawable.ic_rain_grey),
    TORNADO(12, "tornado", R.string.tornado, R.drawable.ic_wind_color, R.drawable.ic_wind_grey),
    /**
     * Its empty API name means only an empty icon name maps here by direct match; other unknown
     * names reach OTHER through the fallback.
     */
    OTHER(13, "", R.string.na, R.drawable.ic_cloudy_day_color, R.drawable.ic_cloudy_day_grey);

    /**
     * Resolved on each read in the current language, so any stored text compared against it must
     * use the same language and capitalization.
     */
    val value: String get() = UVPApp.appContext.languageContext.getString(valueResourceId).capitalize()

    companion object {

        fun getFromIconName(iconName: String): WEATHER {
            // Names that match no entry fall back to OTHER. Rows migrated from version 0 hold the
            // drawable's name ("ic_rain_color").
            return WEATHER.values().firstOrNull { it.iconNameFromApi == iconName || "ic_${it.iconNameFromApi}_color" == iconName } ?: OTHER
        }

        fun getFromValueAndTime(value: String, timeInMillis : Long): WEATHER {
            // Matches against the localized, capitalized text, so the input must be in the current
            // language. Matches put day entries before night entries, otherwise keeping declaration
            // order, and clear gives CLEAR_DAY first, then CLEAR_NIGHT.
            val weather = WEATHER.values().filter { it.value == value}.sortedBy { it.iconNameFromApi.endsWith("-night") }
            // Two matches arise for clear and partly cloudy, whose day and night entries share one
            // text resource.
            when(weather.size) {
                0 -> return OTHER
                1 -> return weather[0]
                else -> {
                    val hour = (Date(timeInMillis)).hourOfDay
                    // Night means before 5 or after 18. Hours 4 and 19 return weather[1], the
                    // night entry, while hours 5 through 18 return the day entry; for example,
                    // clear text at hour 18 yields CLEAR_DAY.
                    if (5 > hour || 18 < hour)
                        return weather[1]
                    else
                        return weather[0]
                }
            }
        }
    }

}
