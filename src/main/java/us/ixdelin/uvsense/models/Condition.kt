/*
 * Realm model storing one condition as strings for type, operator and two values, with an indexed
 * id and an integer priority.
 */
package us.ixdelin.uvsense.models

import io.realm.RealmObject
import io.realm.annotations.Index

/**
 * It is open and every property has a default, as Realm needs.
 */
open class Condition(@Index
                var id: Int = 0,
                var type: String? = null,
                var value1: String? = null,
                var value2: String? = null,
                var operator: String? = null,
                var priority: Int = 0) : RealmObject()
