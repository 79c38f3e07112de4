/*
 * Maps activity icon name strings to drawable resource IDs in a read-only table private to this
 * file.
 */
@file:JvmName("RoutineKt")

package us.ixdelin.uvsense.apis.mbaasApi.models.routine

import us.ixdelin.uvsense.R

/**
 * Keys are matched exactly and case-sensitively: most end in Icon, but gardening and OtherActivity
 * do not, and a get on any unknown key returns null.
 */
private val routineIconMap = mapOf(
    "bocceBallIcon" to R.drawable.ic_activity_bocce_ball,
    "basketBallIcon" to R.drawable.ic_activity_basket_ball,
    "gardening" to R.drawable.ic_activity_gardening,
    "kayakingIcon" to R.drawable.ic_activity_kayaking,
    "runningIcon" to R.drawable.ic_activity_running,
    "swimmingIcon" to R.drawable.ic_activity_swimming,
    "tennisIcon" to R.drawable.ic_activity_tennis,
    "walkingIcon" to R.drawable.ic_activity_walking,
    "golfIcon" to R.drawable.ic_activity_golf,
    "baseballIcon" to R.drawable.ic_activity_baseball,
    "soccerIcon" to R.drawable.ic_activity_soccer,
    "OtherActivity" to R.drawable.ic_activity_other
)
