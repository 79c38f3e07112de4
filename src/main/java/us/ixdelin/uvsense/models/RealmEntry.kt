/*
 * Holds one pair of x and y floats as a Realm object.
 */
package us.ixdelin.uvsense.models

import io.realm.RealmObject

open class RealmEntry(var x: Float = 0f,
                      var y:Float = 0f): RealmObject()
