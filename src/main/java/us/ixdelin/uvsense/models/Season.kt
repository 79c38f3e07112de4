/*
 * Realm object holding an indexed season id and its months as integers.
 */
package us.ixdelin.uvsense.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Index

open class Season(@Index
                  var id: Int = 0,
                  var months: RealmList<Int>? = null) : RealmObject()
