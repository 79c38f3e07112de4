/*
 * Provides four fixed sample locations, each with an address, weather readings, UV index, average
 * outdoor time and coordinates, and picks one for a date by how many days that date lies from
 * today. Each constant overrides the abstract properties declared below the entries; because they
 * are var, a change made through a constant is seen by every later use of it.
 */
package us.ixdelin.uvsense.utils

import java.util.Date
import us.ixdelin.uvsense.extensions.daysFromToday

enum class MockedLocation {
    SanFrancisco {
        override var address: String = "San Francisco, US"
        override var temperature: Int = 50
        override var humidity: Float = 82f
        override var uvIndex: Int = 1
        override var avgOutTime: Int = 60

        override var latitude: Double = 37.7749
        override var longitude: Double = -122.4194
    },
    Paris {
        override var address: String = "Paris, FR"
        override var temperature: Int = 32
        override var humidity: Float = 82f
        override var uvIndex: Int = 1
        override var avgOutTime: Int = 150

        override var latitude: Double = 48.8566
        override var longitude: Double = 2.3522
    },
    Sydney {
        override var address: String = "Sydney, AUS"
        override var temperature: Int = 77
        override var humidity: Float = 71f
        override var uvIndex: Int = 8
        override var avgOutTime: Int = 180

        override var latitude: Double = -33.8688
        override var longitude: Double = 151.2093
    },
    LasVegas {
        override var address: String = "Las Vegas, US"
        override var temperature: Int = 45
        override var humidity: Float = 35f
        override var uvIndex: Int = 1
        override var avgOutTime: Int = 100

        override var latitude: Double = 36.1699
        override var longitude: Double = -115.1398
    }
    ;

    abstract var address: String
    abstract var temperature: Int
    abstract var humidity: Float
    abstract var uvIndex: Int
    abstract var avgOutTime: Int

    abstract var latitude: Double
    abstract var longitude: Double

    companion object {
        fun during(date: Date): MockedLocation {
            val difference = date.daysFromToday

            // Branches are tried in order, so each covers a half-open range: 2 days gives
            // LasVegas, 3 to 14 give Sydney, 15 to 26 Paris, and 27 or more SanFrancisco; any
            // value below 3, negatives included, gives LasVegas.
            return when {
                difference < 3 -> LasVegas
                difference < 15 -> Sydney
                difference < 27 -> Paris
                else -> SanFrancisco
            }
        }
    }
}
