/*
 * Uploads the user's unsynced local data (env conditions, activities, reading pairs, sensors, skin
 * attributes and Demandware profile fields), with one run at a time. Callers use the companion's
 * startSync. It either joins a running sync by adding its callbacks to the shared lists, or takes
 * a snapshot of pending work with updateSyncState and then runs syncUserData. syncUserData checks
 * connectivity first. It then starts the Demandware and skin attribute updates. Sensors and env
 * conditions start at once or after the skin attribute result, and reading pairs and activities
 * follow the sensors. Each part sets a done flag, and complete reports to the onDone callbacks
 * only when all six flags are set.
 */
package us.ixdelin.uvsense.apis

import com.google.gson.JsonObject
import com.vicpin.krealmextensions.query

import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.demandwareApi.DemandwareApiService
import us.ixdelin.uvsense.extensions.YYYYMMDD
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getMBaasCustomerId
import us.ixdelin.uvsense.utils.isOnline
import us.ixdelin.uvsense.utils.isUserAttributesInSync
import us.ixdelin.uvsense.utils.isDemandwareInSync
import us.ixdelin.uvsense.utils.saveDemandwareInSync
import us.ixdelin.uvsense.utils.saveUserAttributesInSync

/**
 * The constructor is private, so the only instance comes from getInstance, and all state below is
 * shared by every startSync caller.
 */
class SyncUser private constructor() {

    companion object {
        private var instance: SyncUser? = null

        /**
         * Creates the single instance lazily. It holds the companion lock, so two threads cannot
         * each create one.
         */
        @Synchronized
        private fun getInstance(): SyncUser {
            if (instance == null) {
                instance = SyncUser()
            }
            return instance!!
        }

        /**
         * Holds the companion lock for the whole call, so two callers cannot both see
         * isSyncInProgress false and start two runs. Network callbacks run later and are outside
         * this lock.
         */
        @Synchronized
        fun startSync(onStart:(total:Int)->Unit,
                      onProgress:(done:Int, total:Int)->Unit,
                      onDone:(done:Int, total:Int)->Unit,
                      onError:(error:String) ->Unit,
                      shouldCheckRetryTimeConstraint :Boolean = true) {


            // This is set even when joining a running sync, so the latest caller's value applies
            // to any request made after this point.
            getInstance().userNetworkImpl.shouldCheckRetryTimeConstraint = shouldCheckRetryTimeConstraint

            // A joining caller gets the current state replayed at once. For example, with total 8
            // and current 5 it receives onStart(8), then onProgress(3, 8).
            if(getInstance().isSyncInProgress) {
                getInstance().onStartList.add(onStart)
                getInstance().onProgressList.add(onProgress)
                getInstance().onDoneList.add(onDone)
                getInstance().onErrorList.add(onError)

                onStart(getInstance().totalUnsyncCount)
                onProgress(getInstance().totalUnsyncCount-getInstance().currentUnsyncCount, getInstance().totalUnsyncCount)
            } else {

                // Re-reads the customer id, so a new run uses the currently stored id rather than
                // the one cached at construction.
                getInstance().refreshUserSync()
                // Clears callbacks left from a previous run so they are not invoked again.
                getInstance().onStartList.clear()
                getInstance().onProgressList.clear()
                getInstance().onDoneList.clear()
                getInstance().onErrorList.clear()
                // The internal trackers are added before the caller's callbacks, so
                // currentUnsyncCount is already updated when callers see progress. Only successes
                // decrement it, so after failures it stays above zero until the done tracker
                // resets it.
                getInstance().onProgressList.add{ done, total ->
                    getInstance().currentUnsyncCount -= 1
                }
                getInstance().onDoneList.add { done, total ->
                    getInstance().currentUnsyncCount = 0
                }

                getInstance().onStartList.add(onStart)
                getInstance().onProgressList.add(onProgress)
                getInstance().onDoneList.add(onDone)
                getInstance().onErrorList.add(onError)

                // Must run before syncUserData, which reads the lists, flags and totalUnsyncCount
                // this sets.
                getInstance().updateSyncState()
                Log.e("SyncUser", "setting isSyncInProgress true: " + getInstance())
                // Set before syncUserData starts, so a startSync arriving mid-run joins it. Each
                // exit path of the run clears it again.
                getInstance().isSyncInProgress = true
                getInstance().syncUserData()
            }
        }

        /**
         * During a run this returns the live counter. Otherwise it recounts from the database, and
         * the Demandware term depends only on its stored flag, not on the skin attribute state.
         */
        fun getCurrentUnsyncCount() : Int {
            if(getInstance().isSyncInProgress) {
                return getInstance().currentUnsyncCount
            } else {
                return getInstance().getUnSyncedEnvConditions().size + getInstance().getUnSyncActivities().size + getInstance().getUnSyncedReadingPairs().size + getInstance().getUnSyncedSensors().size + (if(getInstance().isSkinAttributeSynced()) 0 else 1) + (if(getInstance().isDemandwareSynced()) 0 else 1)
            }
        }
    }

    /**
     * Used for every request in a run. Its retry setting comes from startSync.
     */
    private val userNetworkImpl = UserNetworkImpl(null)
    private var customerIdCache = getMBaasCustomerId()
    /**
     * Re-reads the stored id whenever the cache is empty, so an id saved after construction is
     * used by later requests.
     */
    private val customerId : String
        get() {
            if(customerIdCache.length == 0) {
                customerIdCache = getMBaasCustomerId();
            }

            return customerIdCache
        }


    /**
     * totalUnsyncCount is the number of items counted at the start of a run. currentUnsyncCount is
     * how many of them have not yet uploaded successfully.
     */
    var totalUnsyncCount = 0
    var currentUnsyncCount = 0
    /**
     * Env conditions, activities and reading pairs are treated as pending only when their
     * externalId equals this value.
     */
    val defaultExternalId = 0

    /**
     * updateSyncState sets these. The InSync pair mirrors the stored flags, and the Done flags
     * mark each part finished for complete.
     */
    private var isSyncInProgress: Boolean = false
    private var isDemandwareInSync: Boolean = false
    private var isSkinAttributesInSync: Boolean = false
    /**
     * Snapshots of the pending records taken by updateSyncState. syncUserData dereferences them
     * with !!, so updateSyncState must run first.
     */
    private var envCondsToSync: List<LocationData>? = null
    private var sensorsToSync: List<Sensor>? = null
    private var activityToSync: List<PerformedActivity>? = null
    private var readingPairsToSync: List<ReadingPair>? = null

    private var isDemandWareSyncDone: Boolean = false
    private var isSkinAttributeSyncDone: Boolean = false
    private var isSensorSyncDone: Boolean = false
    private var isReadingPairSyncDone: Boolean = false
    private var isEnvCondtitionsSyncDone: Boolean = false
    private var isActivitySyncDone: Boolean = false

    /**
     * Per-run callback lists. syncUserData calls every entry in insertion order.
     */
    private val onStartList = mutableListOf<(currentCount:Int) -> Unit>()
    private val onProgressList = mutableListOf<(currentCount:Int, totalCount:Int) -> Unit>()
    private val onDoneList = mutableListOf<(successCount:Int, totalCount:Int) -> Unit>()
    private val onErrorList = mutableListOf<(msg:String) -> Unit>()

    fun refreshUserSync() {
        customerIdCache = getMBaasCustomerId()
    }

    fun updateSyncState() {
        envCondsToSync = getUnSyncedEnvConditions()
        activityToSync = getUnSyncActivities()
        readingPairsToSync = getUnSyncedReadingPairs()
        sensorsToSync = getUnSyncedSensors()
        isSkinAttributesInSync = isSkinAttributeSynced()
        isDemandwareInSync = isDemandwareSynced()

        isSkinAttributeSyncDone = isSkinAttributesInSync
        isDemandWareSyncDone = isDemandwareInSync && isSkinAttributeSyncDone
        // An empty list starts as done. The sync functions call onDone only from a response
        // callback, so with zero items they would never report and complete could never finish.
        isSensorSyncDone = sensorsToSync!!.isEmpty()
        isReadingPairSyncDone = readingPairsToSync!!.isEmpty()
        isActivitySyncDone = activityToSync!!.isEmpty()
        isEnvCondtitionsSyncDone = envCondsToSync!!.isEmpty()

        // For example, 2 env conditions, 1 activity, 0 reading pairs, 3 sensors, skin attributes
        // out of sync and Demandware in sync give 2+1+0+3+1+1 = 8, since Demandware is pushed too.
        totalUnsyncCount = envCondsToSync!!.size + activityToSync!!.size + readingPairsToSync!!.size + sensorsToSync!!.size + (if(isSkinAttributesInSync) 0 else 1) + (if(isDemandWareSyncDone) 0 else 1)
        currentUnsyncCount = totalUnsyncCount
        // The demandWare value is 1 when the stored flag is false. It ignores the skin attribute
        // rule used in totalUnsyncCount, so the two can differ.
        Log.e("UserSync", "env: " + envCondsToSync!!.size + " " + "activity: " + activityToSync!!.size + " " + "readingPair: " + readingPairsToSync!!.size + " " + "sensor: " + sensorsToSync!!.size + " " + "skinAttribute: " + (if(isSkinAttributesInSync) 0 else 1) + " " + "demandWare: " + (1 xor (if(isDemandwareInSync) 1 else 0)) )
    }

    /**
     * Runs one sync pass over the snapshot from updateSyncState and reports through the four
     * callback lists. Every part runs asynchronously and records its result through the shared
     * done flags.
     */
    private fun syncUserData() {
        var eCSyncStart = false


        // With nothing pending it reports onDone(0, 0) without checking the network. The internal
        // done tracker then sets currentUnsyncCount to 0.
        if(totalUnsyncCount == 0) {
            Log.e("SyncUser", "setting isSyncInProgress false: " + this)
            isSyncInProgress = false
            onDoneList.map { it(0, 0) }
            return
        }

        // doneCount counts only successes and is what onProgress and onDone receive. errorCount is
        // counted but never reported.
        var doneCount = 0;
        var errorCount = 0;

        // Going offline ends the run before onStart, so callers receive only onError.
        if (!isOnline(UVPApp.appContext)) {
            Log.e("SyncUser", "setting isSyncInProgress false: " + this)
            isSyncInProgress = false
            onErrorList.map { it("Cannot sync, network connection not available. Press cancel to abort logout.") }
            return;
        }

        onStartList.map { it(totalUnsyncCount) }

        // Finishes the sync once every part is done
        @Synchronized
        fun complete() {
            Log.e("SyncUser", "syncUserData inside complete");
            // Several parts call this. Only a call made after every flag is set reports done. For
            // example, 8 items with one failure give onDone(7, 8).
            if (isDemandWareSyncDone && isSkinAttributeSyncDone && isSensorSyncDone
                    && isReadingPairSyncDone && isActivitySyncDone && isEnvCondtitionsSyncDone
                    ) {
                Log.e("SyncUser", "setting isSyncInProgress false from onComplete: " + this)
                isSyncInProgress = false
                onDoneList.map { it(doneCount, totalUnsyncCount) }
            }
        }

        //sync READING PAIRS
        fun doReadingPairAndActivitySync() {
            // Reading pairs and activities start together. This runs only once sensors are done,
            // either from the sensor onDone or at once when no sensors needed syncing.
            if (!isReadingPairSyncDone) {
                syncReadingPairs(
                        readingPairsToSync!!,
                        onProgress = { current, total ->
                            ++doneCount
                            onProgressList.map {
                                it(doneCount, totalUnsyncCount)
                            }
                        },
                        onDone = {
                            Log.e("SyncUser", "syncReadingPairs inside onDone");
                            isReadingPairSyncDone = true

                            complete()
                        },
                        onError = {
                            ++errorCount
                        }
                )
            }

            //sync ACTIVITYS
            if (!isActivitySyncDone) {
                syncPerformedActivity(
                        activityToSync!!,
                        onProgress = { current, total ->
                            ++doneCount
                            onProgressList.map {
                                it(doneCount, totalUnsyncCount)
                            }
                        },
                        onDone = {
                            isActivitySyncDone = true

                            complete()
                        },
                        onError = {
                            ++errorCount
                        }
                )
            }
        }

        // Starts sensors and env conditions side by side. Reading pairs and activities are chained
        // after the sensor result.
        fun doEnvCondsAndSensorSync() {
            if (!isSensorSyncDone) {
                // When every sensor has answered, this starts reading pairs and activities and
                // then rechecks completion.
                syncSensors(
                        sensorsToSync!!,
                        onProgress = { current, total ->
                            ++doneCount
                            onProgressList.map {
                                it(doneCount, totalUnsyncCount)
                            }
                        },
                        onDone = {
                            isSensorSyncDone = true

                            doReadingPairAndActivitySync()
                            complete()
                        },
                        onError = {
                            ++errorCount
                        }
                )
            } else {
                // Sensors needed no sync, so the chain moves straight on to reading pairs and
                // activities.
                doReadingPairAndActivitySync()
            }

            //sync REMOTE envConditions
            if (!isEnvCondtitionsSyncDone) {
                // Env conditions do not wait for sensors. They only set their own flag.
                syncEnvConditions(
                        envCondsToSync!!,
                        onProgress = { current, total ->
                            ++doneCount
                            onProgressList.map {
                                it(doneCount, totalUnsyncCount)
                            }
                        },
                        onDone = {
                            isEnvCondtitionsSyncDone = true
                            complete()
                        },
                        onError = {
                            ++errorCount
                        }
                )
            }
        }

        // The Demandware update runs on its own. A failure still sets the done flag, so complete
        // can finish. Only a success counts toward doneCount.
        if (!isDemandWareSyncDone) {
            syncDemandware(
                    onSuccess = {
                        ++doneCount
                        isDemandWareSyncDone = true
                        onProgressList.map {
                            it(doneCount, totalUnsyncCount)
                        }
                        complete()
                    },
                    onError = {
                        ++errorCount
                        isDemandWareSyncDone = true
                        complete()
                    }
            )
        }

        // Either outcome sets the done flag, rechecks completion, and then starts the env
        // condition and sensor sync if it has not started yet. eCSyncStart guards against starting
        // that sync twice.
        if (!isSkinAttributeSyncDone) {
            syncSkinAttributes(
                    onSuccess = {
                        ++doneCount
                        isSkinAttributeSyncDone = true
                        onProgressList.map {
                            it(doneCount, totalUnsyncCount)
                        }
                        complete()

                        if (!eCSyncStart) {
                            eCSyncStart = true;
                            doEnvCondsAndSensorSync()
                        }
                    },
                    onError = {
                        ++errorCount
                        isSkinAttributeSyncDone = true
                        complete()

                        if (!eCSyncStart) {
                            eCSyncStart = true;
                            doEnvCondsAndSensorSync()
                        }
                    }
            )
        }

        // With a known customer id, env conditions and sensors start right away. Otherwise they
        // wait for the skin attribute result, which may have refreshed the id, or start at once
        // when skin attributes need no sync.
        if (getMBaasCustomerId().length > 0 || (isSkinAttributeSyncDone && !eCSyncStart)) {
            eCSyncStart = true
            doEnvCondsAndSensorSync()
        }
    }

    /**
     * Unsynced location records, excluding the one whose _ID is LocationData.DEFAULT_CACHE_ID,
     * with externalId equal to defaultExternalId.
     */
    private fun getUnSyncedEnvConditions() : List<LocationData> {
        val envConditionsList = LocationData().query { equalTo("isSynced", false).and().notEqualTo("_ID", LocationData.DEFAULT_CACHE_ID).and().equalTo("externalId", defaultExternalId) }
        return envConditionsList;
    }

    /**
     * Sends one request per item. Progress fires on each success, and onDone fires once, when
     * successes plus errors reach the list size. For example, with 3 items and one failure,
     * callers get progress (1,3) and (2,3), onError once, and onDone after the third response. The
     * list must be non-empty or onDone never fires.
     */
    internal fun syncEnvConditions(unSyncedEnvConditions: List<LocationData>, onProgress:(current:Int, total:Int)->Unit, onDone:()->Unit, onError:()->Unit) {
        val totalCount = unSyncedEnvConditions.size
        var successCount = 0
        var errorCount = 0;

        for (locationData in unSyncedEnvConditions) {
            userNetworkImpl.saveLocationData(customerId, locationData, {
                ++successCount
                onProgress(successCount, totalCount);
                if(successCount+errorCount == totalCount) {
                    onDone()
                }
            }, { s: String, b: Boolean ->
                ++errorCount
                onError()
                if(successCount+errorCount == totalCount) {
                    onDone()
                }
            })
        }
    }

    private fun getUnSyncActivities() : List<PerformedActivity> {
        // Unsynced activities whose externalId is defaultExternalId.
        return PerformedActivity().query { equalTo("isSynced", false).and().equalTo("externalId", defaultExternalId) }
    }

    /**
     * Uses the same counting as syncEnvConditions: progress on each success and onDone once all
     * responses are in. It needs a non-empty list.
     */
    internal fun syncPerformedActivity(unSyncedPerformedActivity: List<PerformedActivity>, onProgress:(current:Int, total:Int)->Unit, onDone:()->Unit, onError:()->Unit) {
        val totalCount = unSyncedPerformedActivity.size
        var successCount = 0
        var errorCount = 0

        for (activity in unSyncedPerformedActivity) {
            userNetworkImpl.saveActivity(customerId, activity, {
                ++successCount
                onProgress(successCount, totalCount);
                if(successCount+errorCount == totalCount) {
                    onDone()
                }
            }, { s: String, b: Boolean ->
                ++errorCount
                onError()
                if(successCount+errorCount == totalCount) {
                    onDone()
                }
            })
        }
    }

    private fun getUnSyncedReadingPairs() : List<ReadingPair> {
        // Unsynced reading pairs whose externalId is defaultExternalId.
        return ReadingPair().query { equalTo("isSynced", false).and().equalTo("externalId", defaultExternalId) }
    }

    /**
     * Uses the same counting as syncEnvConditions, with every response logged. It needs a
     * non-empty list to ever reach onDone.
     */
    internal fun syncReadingPairs(unSyncedReadingPairs: List<ReadingPair>,  onProgress:(current:Int, total:Int)->Unit, onDone:()->Unit, onError:()->Unit) {
        val totalCount = unSyncedReadingPairs.size
        var successCount = 0
        var errorCount = 0

        for (readingPair in unSyncedReadingPairs) {
            userNetworkImpl.saveReadingPair(customerId, readingPair, {
                Log.e("SyncUser", "ReadingPair onSuccess");
                ++successCount
                onProgress(successCount, totalCount);
                if(successCount+errorCount == totalCount) {
                    onDone()
                }
            }, { s: String, b: Boolean ->
                Log.e("SyncUser", "ReadingPair onfailure: " + s);
                ++errorCount
                onError();
                if(successCount+errorCount == totalCount) {
                    onDone()
                }
            })
        }
    }

    private fun getUnSyncedSensors() : List<Sensor> {
        // No externalId filter here, because unsynced sensors that already have one are updated
        // rather than skipped.
        return Sensor().query { equalTo("isSynced", false) }
    }

    /**
     * Both request kinds share one pair of completion lambdas, so adds and updates count toward a
     * single total and one onDone.
     */
    internal fun syncSensors(unSyncedSensorList: List<Sensor>,  onProgress:(current:Int, total:Int)->Unit, onDone:()->Unit, onError:()->Unit) {
        val totalCount = unSyncedSensorList.size
        var successCount = 0
        var errorCount = 0;

        val onSuccessCompletion  = {
            ++successCount
            onProgress(successCount, totalCount);
            if(successCount+errorCount == totalCount) {
                onDone()
            }
        }

        val onErrorCompletion  = { _ : String, _ : Boolean ->
            ++errorCount
            onError();
            if(successCount+errorCount == totalCount) {
                onDone()
            }
        }

        for (sensor in unSyncedSensorList) {
            // Sensors without an external id are new and get added, the others are updated
            if(sensor.externalId == 0) {
                userNetworkImpl.addSensor(customerId, sensor, onSuccessCompletion, onErrorCompletion);
            } else {
                // An update sends only the name and location, keyed by the local sensor id.
                userNetworkImpl.updateSensor(customerId, sensor.id, JsonObject().apply { addProperty("deviceName", sensor.name); addProperty("deviceLocation", sensor.location); }, onSuccessCompletion, onErrorCompletion);
            }
        }
    }

    /**
     * The stored flag is set to true only on success. After an error it stays as it was, so the
     * next count includes skin attributes again.
     */
    private fun isSkinAttributeSynced() : Boolean = isUserAttributesInSync()
    private fun syncSkinAttributes(onSuccess:()-> Unit, onError:()->Unit) {
        userNetworkImpl.updateUser(User.getDefault(),  {
            saveUserAttributesInSync(true);
            onSuccess();
        }, { s: String, b: Boolean ->
            onError();
        })
    }

    private fun isDemandwareSynced() : Boolean = isDemandwareInSync()
    /**
     * Builds the Demandware payload from the default user and stores the sync result.
     */
    private fun syncDemandware(onSuccess:()-> Unit, onError:()->Unit) {
        val user = User.getDefault();

        val data = JsonObject()
        data.addProperty("first_name", user.firstName)
        data.addProperty("last_name", user.lastName)

        // An answered birthday is sent formatted. When the birthday id is 2, a fixed date is sent
        // instead. Otherwise no birthday field is sent.
        if (user._getBirthday().answered) {
            data.addProperty("birthday", user.dob.YYYYMMDD)
        } else if (user._getBirthday().id == 2) {
            data.addProperty("birthday", "1900-01-01")
        }

        // Gender ids 1..3 are sent zero-based
        if (user._getGender().id in 1..3) {
            data.addProperty("gender", user.gender - 1)
        }

        // The request is sent only when the payload has at least one field.
        if(data.size() > 0) {
            DemandwareApiService.updateUser(null, data,
                    {
                        // The stored flag written here is what isDemandwareSynced reads when the
                        // next pending count is taken.
                        saveDemandwareInSync(true);
                        onSuccess();
                    },
                    { errorMsg: String, errorTitle: String, b: Boolean ->
                        saveDemandwareInSync(false)
                        onError();
                    }, true
            );
        }
    }

}
