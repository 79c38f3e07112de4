// Stand-in for Google Maps' com.google.android.gms.maps.model: positions, marker and polyline options,
// and the markers and polylines a GoogleMap keeps.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng?, val zoom: Float) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0f
        fun target(location: LatLng) = apply { target = location }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        /**
         * This builds even with no target set, giving a null target, whereas Google Maps'
         * CameraPosition rejects a null target.
         */
        fun build() = CameraPosition(target, zoom)
    }
}

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

open class Cap

class RoundCap : Cap()

object JointType {
    const val DEFAULT = 0
    const val ROUND = 2
}

class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var text: String? = null
    internal var anchorU = 0.5f
    internal var anchorV = 1f
    internal var descriptor: BitmapDescriptor? = null
    fun position(latLng: LatLng) = apply { this.latLng = latLng }
    fun title(title: String?) = apply { text = title }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun icon(icon: BitmapDescriptor?) = apply { descriptor = icon }
}

class Marker internal constructor(options: MarkerOptions, private val markers: MutableList<Marker>) {
    var position: LatLng = options.latLng ?: throw IllegalArgumentException("no position")
    var title = options.text
    val anchor = options.anchorU to options.anchorV
    var icon = options.descriptor
    fun remove() { markers.remove(this) }
}

class PolylineOptions {
    internal val points = mutableListOf<LatLng>()
    internal var isClickable = false
    fun clickable(clickable: Boolean) = apply { isClickable = clickable }
    fun add(vararg points: LatLng) = apply { this.points.addAll(points) }
}

class Polyline internal constructor(options: PolylineOptions) {
    val points: List<LatLng> = options.points.toList()
    val isClickable = options.isClickable
    var endCap: Cap = Cap()
    var width = 10f
    var color = 0xFF000000.toInt()
    var jointType = JointType.DEFAULT
}
