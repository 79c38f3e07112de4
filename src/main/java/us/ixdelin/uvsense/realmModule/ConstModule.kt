/*
 * Declares a Realm module whose schema holds only the Lookup_UVA_UVB_UVI model.
 */
package us.ixdelin.uvsense.realmModule

import io.realm.annotations.RealmModule
import us.ixdelin.uvsense.models.Lookup_UVA_UVB_UVI

@RealmModule(classes = arrayOf(Lookup_UVA_UVB_UVI::class))
class ConstModule
