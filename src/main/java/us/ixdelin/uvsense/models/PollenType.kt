package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R

/**
 * The pollen groups the forecast reports; id is what SpecificPollenInfo.pollenTypeId stores.
 */
enum class PollenType(val value: String, val id: Int, val imageResource: Int) {
    GRASS("Grass", 1, R.drawable.ic_grass),
    WEED("Weed", 2, R.drawable.ic_weed),
    TREE("Tree", 0, R.drawable.ic_tree);

    companion object {
        fun getTypeFromId(id: Int) = values().first { it.id == id }
    }
}
