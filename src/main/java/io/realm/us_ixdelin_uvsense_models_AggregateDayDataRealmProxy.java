/*
 * Backs the AggregateDayData model with a database row: each realmGet$ and realmSet$ accessor
 * reads or writes one column of the row held in proxyState, using column indexes resolved by
 * AggregateDayDataColumnInfo. Setters take one of two paths, a default-value path while the proxy
 * is still under construction and a normal path afterwards, and both reject null for required
 * fields. The static methods bring data in from a JSONObject, a JSON stream, an unmanaged object
 * (copyOrUpdate, copy, update) or raw native table writes (insert, insertOrUpdate), and
 * createDetachedCopy takes data back out as unmanaged objects. Linked Conditions, Pollutants and
 * Pollen objects and the RealmEntry and PerformedActivity lists are handed to their own proxy
 * classes, and a shared cache map lets each source object be written only once per call. A proxy
 * can only be built while BaseRealm.objectContext is set for the current thread, so callers set
 * the context, construct, and clear it in a finally block.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.ixdelin.uvsense.models.AggregateDayData;
import us.ixdelin.uvsense.models.Conditions;
import us.ixdelin.uvsense.models.PerformedActivity;
import us.ixdelin.uvsense.models.Pollen;
import us.ixdelin.uvsense.models.Pollutants;
import us.ixdelin.uvsense.models.RealmEntry;

/**
 * Subclass of the AggregateDayData model whose accessors ignore the inherited state and work on
 * the row held in proxyState instead, through the column indexes in columnInfo; the static methods
 * are entry points other code calls to create, copy, insert or detach objects of this type.
 */
public class us_ixdelin_uvsense_models_AggregateDayDataRealmProxy extends AggregateDayData
        implements RealmObjectProxy, us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface {

    /**
     * Holds one column index per persisted property, 22 in all, looked up by property name in the
     * schema; the accessors use these indexes rather than names, so each index field must be
     * filled both in the schema constructor and in copy(ColumnInfo, ColumnInfo).
     */
    static final class AggregateDayDataColumnInfo extends ColumnInfo {
        /**
         * Index of the primary key column; createOrUpdateUsingJsonObject, copyOrUpdate, insert and
         * insertOrUpdate search this column to find an existing row with the same _ID.
         */
        long _IDIndex;
        long dateIndex;
        long addressIndex;
        long totalUVIndex;
        long totalUVAIndex;
        long totalUVBIndex;
        long avgConditionsIndex;
        long avgPollutantsIndex;
        long avgPollenIndex;
        long uvIndexMinIndex;
        long uvIndexMaxIndex;
        long pollenMinIndex;
        long pollenMaxIndex;
        long aqiMinIndex;
        long aqiMaxIndex;
        long tempMinIndex;
        long tempMaxIndex;
        long humidityMinIndex;
        long humidityMaxIndex;
        /**
         * uvEntriesIndex and activitiesIndex point at list columns, which are read as OsList
         * objects rather than as single values.
         */
        long uvEntriesIndex;
        long activitiesIndex;
        long numOfReadingPairsIndex;

        /**
         * The count passed to super, 22, equals the number of addColumnDetails calls below and the
         * property count given to the builder in createExpectedObjectSchemaInfo; a property added
         * in one of these places has to be added in the others as well.
         */
        AggregateDayDataColumnInfo(OsSchemaInfo schemaInfo) {
            super(22);
            // The schema entry is found under the internal class name, the same string returned by
            // getSimpleClassName and held in ClassNameHelper.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("AggregateDayData");
            // Each call passes the Java field name and the column name, which are identical for
            // every property here, and returns the column index stored in the matching field.
            this._IDIndex = this.addColumnDetails("_ID", "_ID", objectSchemaInfo);
            this.dateIndex = this.addColumnDetails("date", "date", objectSchemaInfo);
            this.addressIndex = this.addColumnDetails("address", "address", objectSchemaInfo);
            this.totalUVIndex = this.addColumnDetails("totalUV", "totalUV", objectSchemaInfo);
            this.totalUVAIndex = this.addColumnDetails("totalUVA", "totalUVA", objectSchemaInfo);
            this.totalUVBIndex = this.addColumnDetails("totalUVB", "totalUVB", objectSchemaInfo);
            this.avgConditionsIndex = this.addColumnDetails("avgConditions", "avgConditions", objectSchemaInfo);
            this.avgPollutantsIndex = this.addColumnDetails("avgPollutants", "avgPollutants", objectSchemaInfo);
            this.avgPollenIndex = this.addColumnDetails("avgPollen", "avgPollen", objectSchemaInfo);
            this.uvIndexMinIndex = this.addColumnDetails("uvIndexMin", "uvIndexMin", objectSchemaInfo);
            this.uvIndexMaxIndex = this.addColumnDetails("uvIndexMax", "uvIndexMax", objectSchemaInfo);
            this.pollenMinIndex = this.addColumnDetails("pollenMin", "pollenMin", objectSchemaInfo);
            this.pollenMaxIndex = this.addColumnDetails("pollenMax", "pollenMax", objectSchemaInfo);
            this.aqiMinIndex = this.addColumnDetails("aqiMin", "aqiMin", objectSchemaInfo);
            this.aqiMaxIndex = this.addColumnDetails("aqiMax", "aqiMax", objectSchemaInfo);
            this.tempMinIndex = this.addColumnDetails("tempMin", "tempMin", objectSchemaInfo);
            this.tempMaxIndex = this.addColumnDetails("tempMax", "tempMax", objectSchemaInfo);
            this.humidityMinIndex = this.addColumnDetails("humidityMin", "humidityMin", objectSchemaInfo);
            this.humidityMaxIndex = this.addColumnDetails("humidityMax", "humidityMax", objectSchemaInfo);
            this.uvEntriesIndex = this.addColumnDetails("uvEntries", "uvEntries", objectSchemaInfo);
            this.activitiesIndex = this.addColumnDetails("activities", "activities", objectSchemaInfo);
            this.numOfReadingPairsIndex = this.addColumnDetails("numOfReadingPairs", "numOfReadingPairs", objectSchemaInfo);
        }

        /**
         * Copy constructor: the superclass copies its own state with the given mutability, then
         * copy(src, this) copies the 22 index fields that only this subclass knows about.
         */
        AggregateDayDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new AggregateDayDataColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final AggregateDayDataColumnInfo src = (AggregateDayDataColumnInfo) rawSrc;
            final AggregateDayDataColumnInfo dst = (AggregateDayDataColumnInfo) rawDst;
            dst._IDIndex = src._IDIndex;
            dst.dateIndex = src.dateIndex;
            dst.addressIndex = src.addressIndex;
            dst.totalUVIndex = src.totalUVIndex;
            dst.totalUVAIndex = src.totalUVAIndex;
            dst.totalUVBIndex = src.totalUVBIndex;
            dst.avgConditionsIndex = src.avgConditionsIndex;
            dst.avgPollutantsIndex = src.avgPollutantsIndex;
            dst.avgPollenIndex = src.avgPollenIndex;
            dst.uvIndexMinIndex = src.uvIndexMinIndex;
            dst.uvIndexMaxIndex = src.uvIndexMaxIndex;
            dst.pollenMinIndex = src.pollenMinIndex;
            dst.pollenMaxIndex = src.pollenMaxIndex;
            dst.aqiMinIndex = src.aqiMinIndex;
            dst.aqiMaxIndex = src.aqiMaxIndex;
            dst.tempMinIndex = src.tempMinIndex;
            dst.tempMaxIndex = src.tempMaxIndex;
            dst.humidityMinIndex = src.humidityMinIndex;
            dst.humidityMaxIndex = src.humidityMaxIndex;
            dst.uvEntriesIndex = src.uvEntriesIndex;
            dst.activitiesIndex = src.activitiesIndex;
            dst.numOfReadingPairsIndex = src.numOfReadingPairsIndex;
        }
    }

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indexes for the Realm this proxy belongs to; assigned only in
     * realm$injectObjectContext.
     */
    private AggregateDayDataColumnInfo columnInfo;
    /**
     * Ties this proxy to its Realm and row and records whether construction has finished; each
     * accessor except realmGet$proxyState dereferences it, so a proxy whose context was never
     * injected fails on first use.
     */
    private ProxyState<AggregateDayData> proxyState;
    /**
     * Wrapper over the row's uvEntries list, created on the first realmGet$uvEntries call and
     * reused for the life of the proxy.
     */
    private RealmList<RealmEntry> uvEntriesRealmList;
    /**
     * The same lazily created wrapper for the activities list column.
     */
    private RealmList<PerformedActivity> activitiesRealmList;

    /**
     * The body dereferences proxyState, which only realm$injectObjectContext assigns, so the
     * context must be injected before it runs; callers set BaseRealm.objectContext right before
     * constructing and clear it afterwards, as createOrUpdateUsingJsonObject and copyOrUpdate do.
     * Marking construction finished switches every setter from its default-value path to its
     * normal path.
     */
    us_ixdelin_uvsense_models_AggregateDayDataRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // The context is per thread, so it holds whatever the caller on this thread last passed to
        // objectContext.set.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (AggregateDayDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<AggregateDayData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$_ID() {
        // Each field getter first checks that the owning Realm is still usable before touching the
        // row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo._IDIndex);
    }

    @Override
    public void realmSet$_ID(String value) {
        // The primary key is fixed when the row is created, by createObjectInternal or
        // OsObject.createRowWithPrimaryKey, so this setter has no path that writes the _ID column.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary key fields are not allowed to be changed after they are set.
        proxyState.getRealm$realm().checkIfValid();
        // Reached for any call after construction, even one passing the key the row already has.
        throw new RealmException("Primary key field '_ID' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public Date realmGet$date() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.dateIndex);
    }

    @Override
    public void realmSet$date(Date value) {
        // Scalar and string setters share this shape: under construction they write only when
        // default values are accepted, through the Table with a trailing true that marks the write
        // as a default; after construction they check the Realm and write through the row. date is
        // a required column, so null is rejected on both paths.
        if (proxyState.isUnderConstruction()) {
            // With default values refused, as in copy and in the contexts built for existing rows,
            // a value set during construction is dropped and the row keeps what it already holds.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            // Writes through the Table with the row's index rather than through the Row itself;
            // the final true flags it as a default-value write.
            row.getTable().setDate(columnInfo.dateIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
        }
        // Normal path: the Realm has just been checked and the non-null date goes straight into
        // the row.
        proxyState.getRow$realm().setDate(columnInfo.dateIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$address() {
        // address is a required string column, so the value is returned without a null check.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.addressIndex);
    }

    @Override
    public void realmSet$address(String value) {
        // Same two-path shape as realmSet$date; address is non-nullable, so null throws
        // IllegalArgumentException whether or not the proxy is still under construction.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'address' to null.");
            }
            row.getTable().setString(columnInfo.addressIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'address' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.addressIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$totalUV() {
        // totalUV is a primitive float column that can never be null, so there is no null branch.
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.totalUVIndex);
    }

    @Override
    public void realmSet$totalUV(float value) {
        // A primitive float cannot be null, so both paths write straight through; during
        // construction the write is still dropped unless default values are accepted.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.totalUVIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.totalUVIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$totalUVA() {
        // Read the same way as totalUV, from the totalUVA column.
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.totalUVAIndex);
    }

    @Override
    public void realmSet$totalUVA(float value) {
        // Mirrors realmSet$totalUV for the totalUVA column, with the same construction rule.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.totalUVAIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.totalUVAIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$totalUVB() {
        // Read the same way as totalUV, from the totalUVB column.
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.totalUVBIndex);
    }

    @Override
    public void realmSet$totalUVB(float value) {
        // Mirrors realmSet$totalUV for the totalUVB column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.totalUVBIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.totalUVBIndex, value);
    }

    @Override
    public Conditions realmGet$avgConditions() {
        // A null link is reported as null; otherwise the linked row index is passed to the Realm,
        // which returns a Conditions object for that row, with no default values and no excluded
        // fields.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.avgConditionsIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Conditions.class, proxyState.getRow$realm().getLink(columnInfo.avgConditionsIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$avgConditions(Conditions value) {
        // During construction an unmanaged value is first copied into the Realm so the link has a
        // row to point at, and a field named in excludeFields is skipped, which
        // createOrUpdateUsingJsonObject relies on because it sets those fields from JSON
        // afterwards. After construction nothing is copied: the value goes through
        // checkValidObject and is cast to RealmObjectProxy to get its row index, so it must
        // already be a managed proxy.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The key string checked here must be the one createOrUpdateUsingJsonObject adds to
            // excludeFields, or the skip does not take place.
            if (proxyState.getExcludeFields$realm().contains("avgConditions")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                // copyToRealm returns the managed copy, and the rest of this path links to that
                // copy, not to the caller's object.
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                // A null value only clears the link; the Conditions row it pointed to is left in
                // place.
                row.nullifyLink(columnInfo.avgConditionsIndex);
                return;
            }
            // Runs the ProxyState check on the linked object before its row index is read for the
            // link.
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.avgConditionsIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.avgConditionsIndex);
        } else {
            proxyState.checkValidObject(value);
            // Normal path: the link column is set to the row index taken from the linked object's
            // own proxy state.
            proxyState.getRow$realm().setLink(columnInfo.avgConditionsIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public Pollutants realmGet$avgPollutants() {
        // Same lookup as realmGet$avgConditions, returning a Pollutants object for the linked row
        // or null for an empty link.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.avgPollutantsIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Pollutants.class, proxyState.getRow$realm().getLink(columnInfo.avgPollutantsIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$avgPollutants(Pollutants value) {
        // Same flow as realmSet$avgConditions for the avgPollutants link: copy unmanaged values
        // and honour excludeFields during construction, require a managed proxy afterwards.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("avgPollutants")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.avgPollutantsIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.avgPollutantsIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.avgPollutantsIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.avgPollutantsIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public Pollen realmGet$avgPollen() {
        // Same lookup as realmGet$avgConditions, returning a Pollen object for the linked row or
        // null for an empty link.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.avgPollenIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Pollen.class, proxyState.getRow$realm().getLink(columnInfo.avgPollenIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$avgPollen(Pollen value) {
        // Same flow as realmSet$avgConditions for the avgPollen link, keyed in excludeFields under
        // "avgPollen".
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("avgPollen")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.avgPollenIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.avgPollenIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.avgPollenIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.avgPollenIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$uvIndexMin() {
        // uvIndexMin is an optional double column: a null cell comes back as null, otherwise the
        // stored double is boxed.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.uvIndexMinIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.uvIndexMinIndex);
    }

    @Override
    public void realmSet$uvIndexMin(Double value) {
        // Nullable setters turn the null check into a branch: null clears the cell with setNull,
        // with the default flag on the construction path, and any other value is unboxed and
        // stored.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.uvIndexMinIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.uvIndexMinIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.uvIndexMinIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.uvIndexMinIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$uvIndexMax() {
        // Optional double read like uvIndexMin, from the uvIndexMax column.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.uvIndexMaxIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.uvIndexMaxIndex);
    }

    @Override
    public void realmSet$uvIndexMax(Double value) {
        // Same nullable pattern as realmSet$uvIndexMin: null clears the cell, anything else is
        // unboxed into uvIndexMax.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.uvIndexMaxIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.uvIndexMaxIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.uvIndexMaxIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.uvIndexMaxIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$pollenMin() {
        // Optional double, null when the pollenMin cell is null.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.pollenMinIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.pollenMinIndex);
    }

    @Override
    public void realmSet$pollenMin(Double value) {
        // Nullable double setter for pollenMin; null stores a null cell instead of throwing.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.pollenMinIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.pollenMinIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.pollenMinIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.pollenMinIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$pollenMax() {
        // Optional double, null when the pollenMax cell is null.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.pollenMaxIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.pollenMaxIndex);
    }

    @Override
    public void realmSet$pollenMax(Double value) {
        // Nullable double setter for pollenMax, same two paths as the other optional columns.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.pollenMaxIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.pollenMaxIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.pollenMaxIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.pollenMaxIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer realmGet$aqiMin() {
        // aqiMin is an optional integer column read as a long and narrowed with (int); a stored
        // value outside the int range would be cut to its low 32 bits, so 4294967301 would read
        // back as 5.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.aqiMinIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.aqiMinIndex);
    }

    @Override
    public void realmSet$aqiMin(Integer value) {
        // The Integer is unboxed and widened to long for storage, so any int value written here
        // reads back unchanged through realmGet$aqiMin.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.aqiMinIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setLong(columnInfo.aqiMinIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.aqiMinIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.aqiMinIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer realmGet$aqiMax() {
        // Optional integer read like aqiMin, narrowed from the long stored in aqiMax.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.aqiMaxIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.aqiMaxIndex);
    }

    @Override
    public void realmSet$aqiMax(Integer value) {
        // Nullable integer setter for aqiMax; null clears the cell, a value is widened to long.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.aqiMaxIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setLong(columnInfo.aqiMaxIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.aqiMaxIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.aqiMaxIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$tempMin() {
        // Optional double, null when the tempMin cell is null.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.tempMinIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.tempMinIndex);
    }

    @Override
    public void realmSet$tempMin(Double value) {
        // Nullable double setter for tempMin, same two paths as uvIndexMin.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tempMinIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.tempMinIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tempMinIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.tempMinIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$tempMax() {
        // Optional double, null when the tempMax cell is null.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.tempMaxIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.tempMaxIndex);
    }

    @Override
    public void realmSet$tempMax(Double value) {
        // Nullable double setter for tempMax.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tempMaxIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.tempMaxIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tempMaxIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.tempMaxIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$humidityMin() {
        // Optional double, null when the humidityMin cell is null.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.humidityMinIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.humidityMinIndex);
    }

    @Override
    public void realmSet$humidityMin(Double value) {
        // Nullable double setter for humidityMin.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.humidityMinIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.humidityMinIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.humidityMinIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.humidityMinIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double realmGet$humidityMax() {
        // Optional double, null when the humidityMax cell is null.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.humidityMaxIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.humidityMaxIndex);
    }

    @Override
    public void realmSet$humidityMax(Double value) {
        // Nullable double setter for humidityMax.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.humidityMaxIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDouble(columnInfo.humidityMaxIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.humidityMaxIndex);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.humidityMaxIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<RealmEntry> realmGet$uvEntries() {
        // Once created, the same RealmList wrapper is returned on every call; it wraps the row's
        // live list, so adding or removing through it changes the stored links.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (uvEntriesRealmList != null) {
            return uvEntriesRealmList;
        } else {
            // getModelList gives the native list for the column, and the RealmList wraps it with
            // the Realm so its elements come back as RealmEntry objects.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.uvEntriesIndex);
            uvEntriesRealmList = new RealmList<RealmEntry>(RealmEntry.class, osList, proxyState.getRealm$realm());
            return uvEntriesRealmList;
        }
    }

    @Override
    public void realmSet$uvEntries(RealmList<RealmEntry> value) {
        // Unlike the scalar setters, the construction path does not return after its checks: it
        // only swaps an unmanaged list for one whose unmanaged items are copied into the Realm,
        // then falls through to the same write code used after construction.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("uvEntries")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmEntry> original = value;
                value = new RealmList<RealmEntry>();
                for (RealmEntry item : original) {
                    // Null items and items that are already managed are kept as they are; each
                    // unmanaged item is replaced by the managed copy copyToRealm returns, so the
                    // order of the list is preserved.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.uvEntriesIndex);
        // Lists of equal length are overwritten element by element.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmEntry linkedObject = value.get(i);
                // Each item is checked and then cast to RealmObjectProxy for its row index, so
                // every item written here must be a managed proxy.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Every existing link is removed first; a null value stops right after, leaving the
            // list empty rather than null.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            // The new items are appended one by one with addRow in the order of value.
            for (int i = 0; i < objects; i++) {
                RealmEntry linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<PerformedActivity> realmGet$activities() {
        // Same lazy caching as realmGet$uvEntries, for the activities list column.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (activitiesRealmList != null) {
            return activitiesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.activitiesIndex);
            activitiesRealmList = new RealmList<PerformedActivity>(PerformedActivity.class, osList, proxyState.getRealm$realm());
            return activitiesRealmList;
        }
    }

    @Override
    public void realmSet$activities(RealmList<PerformedActivity> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("activities")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<PerformedActivity> original = value;
                value = new RealmList<PerformedActivity>();
                for (PerformedActivity item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.activitiesIndex);
        // Lists of equal length are overwritten element by element.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                PerformedActivity linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                PerformedActivity linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$numOfReadingPairs() {
        // numOfReadingPairs is a required integer column, read as a long and narrowed to int.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.numOfReadingPairsIndex);
    }

    @Override
    public void realmSet$numOfReadingPairs(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.numOfReadingPairsIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.numOfReadingPairsIndex, value);
    }

    /**
     * Describes the table this class expects: 22 persisted properties and no computed ones. For
     * addPersistedProperty the three booleans mean primary key, indexed and required, so _ID is
     * the indexed primary key, date, address, the three floats and numOfReadingPairs are required,
     * and the Double and Integer columns are optional, matching the boxed types their getters
     * return.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("AggregateDayData", 22, 0);
        builder.addPersistedProperty("_ID", RealmFieldType.STRING, true, true, true);
        builder.addPersistedProperty("date", RealmFieldType.DATE, false, false, true);
        builder.addPersistedProperty("address", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("totalUV", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("totalUVA", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("totalUVB", RealmFieldType.FLOAT, false, false, true);
        // Link properties name their target class by its internal name; OBJECT holds a single link
        // and LIST an ordered list of links.
        builder.addPersistedLinkProperty("avgConditions", RealmFieldType.OBJECT, "Conditions");
        builder.addPersistedLinkProperty("avgPollutants", RealmFieldType.OBJECT, "Pollutants");
        builder.addPersistedLinkProperty("avgPollen", RealmFieldType.OBJECT, "Pollen");
        builder.addPersistedProperty("uvIndexMin", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("uvIndexMax", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("pollenMin", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("pollenMax", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("aqiMin", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("aqiMax", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("tempMin", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("tempMax", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("humidityMin", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("humidityMax", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedLinkProperty("uvEntries", RealmFieldType.LIST, "RealmEntry");
        builder.addPersistedLinkProperty("activities", RealmFieldType.LIST, "PerformedActivity");
        builder.addPersistedProperty("numOfReadingPairs", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    /**
     * Returns the schema built at class load; the same instance is returned on each call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves the column indexes against the given schema; each call builds a new column info
     * object.
     */
    public static AggregateDayDataColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new AggregateDayDataColumnInfo(schemaInfo);
    }

    /**
     * Internal name under which this model's table and schema entry are found.
     */
    public static String getSimpleClassName() {
        return "AggregateDayData";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "AggregateDayData";
    }

    /**
     * Creates or updates an object from a JSONObject and returns the managed proxy. With update
     * true an existing row with the same _ID is reused; otherwise a new row is created, and a
     * missing _ID key throws. Only keys present in the JSON are written, so on an existing row
     * absent keys keep their stored values, and nested objects and list items are built by their
     * own proxies with the same update flag.
     */
    public static AggregateDayData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // Capacity 5 matches the five link and list fields that can be excluded: avgConditions,
        // avgPollutants, avgPollen, uvEntries and activities.
        final List<String> excludeFields = new ArrayList<String>(5);
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(AggregateDayData.class);
            AggregateDayDataColumnInfo columnInfo = (AggregateDayDataColumnInfo) realm.getSchema().getColumnInfo(AggregateDayData.class);
            long pkColumnIndex = columnInfo._IDIndex;
            // Stays NO_MATCH when _ID is JSON null, so a null key never matches an existing row
            // and falls through to creating a new object.
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("_ID")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("_ID"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The existing row is wrapped with default values refused and no excluded
                    // fields, so nothing set during construction overwrites the stored values.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(AggregateDayData.class), false, Collections.<String> emptyList());
                    obj = new io.realm.us_ixdelin_uvsense_models_AggregateDayDataRealmProxy();
                } finally {
                    // Cleared in finally so the thread-local context cannot leak into the next
                    // object built on this thread, even when construction throws.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched; the new row takes default values except
        // for the fields excluded below.
        if (obj == null) {
            // Link and list fields present in the JSON are excluded from defaults, because the
            // code further down sets them from the JSON.
            if (json.has("avgConditions")) {
                excludeFields.add("avgConditions");
            }
            if (json.has("avgPollutants")) {
                excludeFields.add("avgPollutants");
            }
            if (json.has("avgPollen")) {
                excludeFields.add("avgPollen");
            }
            if (json.has("uvEntries")) {
                excludeFields.add("uvEntries");
            }
            if (json.has("activities")) {
                excludeFields.add("activities");
            }
            // The _ID key must be present; a JSON null is passed on to createObjectInternal as a
            // null primary key.
            if (json.has("_ID")) {
                if (json.isNull("_ID")) {
                    obj = (io.realm.us_ixdelin_uvsense_models_AggregateDayDataRealmProxy) realm.createObjectInternal(AggregateDayData.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.us_ixdelin_uvsense_models_AggregateDayDataRealmProxy) realm.createObjectInternal(AggregateDayData.class, json.getString("_ID"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field '_ID'.");
            }
        }
        // Both paths leave obj as a proxy of this class, and the interface cast gives access to
        // its realmSet$ accessors.
        final us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface objProxy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) obj;
        if (json.has("date")) {
            if (json.isNull("date")) {
                objProxy.realmSet$date(null);
            } else {
                Object timestamp = json.get("date");
                // A string date is parsed by JsonUtils.stringToDate; any other value is read as
                // epoch milliseconds, so 86400000 becomes 1970-01-02 00:00 UTC.
                if (timestamp instanceof String) {
                    objProxy.realmSet$date(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$date(new Date(json.getLong("date")));
                }
            }
        }
        if (json.has("address")) {
            // Passing null reaches realmSet$address, which throws IllegalArgumentException because
            // address is required.
            if (json.isNull("address")) {
                objProxy.realmSet$address(null);
            } else {
                objProxy.realmSet$address((String) json.getString("address"));
            }
        }
        if (json.has("totalUV")) {
            // Required float fields throw on JSON null here instead of calling the setter; the
            // JSON double is narrowed to float when stored.
            if (json.isNull("totalUV")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'totalUV' to null.");
            } else {
                objProxy.realmSet$totalUV((float) json.getDouble("totalUV"));
            }
        }
        if (json.has("totalUVA")) {
            if (json.isNull("totalUVA")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'totalUVA' to null.");
            } else {
                objProxy.realmSet$totalUVA((float) json.getDouble("totalUVA"));
            }
        }
        if (json.has("totalUVB")) {
            if (json.isNull("totalUVB")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'totalUVB' to null.");
            } else {
                objProxy.realmSet$totalUVB((float) json.getDouble("totalUVB"));
            }
        }
        // The nested object is created or updated by its own proxy first, so the value handed to
        // the setter is already managed and is linked directly.
        if (json.has("avgConditions")) {
            if (json.isNull("avgConditions")) {
                objProxy.realmSet$avgConditions(null);
            } else {
                Conditions avgConditionsObj = us_ixdelin_uvsense_models_ConditionsRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("avgConditions"), update);
                objProxy.realmSet$avgConditions(avgConditionsObj);
            }
        }
        if (json.has("avgPollutants")) {
            if (json.isNull("avgPollutants")) {
                objProxy.realmSet$avgPollutants(null);
            } else {
                Pollutants avgPollutantsObj = us_ixdelin_uvsense_models_PollutantsRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("avgPollutants"), update);
                objProxy.realmSet$avgPollutants(avgPollutantsObj);
            }
        }
        if (json.has("avgPollen")) {
            if (json.isNull("avgPollen")) {
                objProxy.realmSet$avgPollen(null);
            } else {
                Pollen avgPollenObj = us_ixdelin_uvsense_models_PollenRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("avgPollen"), update);
                objProxy.realmSet$avgPollen(avgPollenObj);
            }
        }
        // Optional numeric fields accept JSON null and store it as a null cell.
        if (json.has("uvIndexMin")) {
            if (json.isNull("uvIndexMin")) {
                objProxy.realmSet$uvIndexMin(null);
            } else {
                objProxy.realmSet$uvIndexMin((double) json.getDouble("uvIndexMin"));
            }
        }
        if (json.has("uvIndexMax")) {
            if (json.isNull("uvIndexMax")) {
                objProxy.realmSet$uvIndexMax(null);
            } else {
                objProxy.realmSet$uvIndexMax((double) json.getDouble("uvIndexMax"));
            }
        }
        if (json.has("pollenMin")) {
            if (json.isNull("pollenMin")) {
                objProxy.realmSet$pollenMin(null);
            } else {
                objProxy.realmSet$pollenMin((double) json.getDouble("pollenMin"));
            }
        }
        if (json.has("pollenMax")) {
            if (json.isNull("pollenMax")) {
                objProxy.realmSet$pollenMax(null);
            } else {
                objProxy.realmSet$pollenMax((double) json.getDouble("pollenMax"));
            }
        }
        // aqiMin is read with getInt, so the JSON value has to fit an int.
        if (json.has("aqiMin")) {
            if (json.isNull("aqiMin")) {
                objProxy.realmSet$aqiMin(null);
            } else {
                objProxy.realmSet$aqiMin((int) json.getInt("aqiMin"));
            }
        }
        if (json.has("aqiMax")) {
            if (json.isNull("aqiMax")) {
                objProxy.realmSet$aqiMax(null);
            } else {
                objProxy.realmSet$aqiMax((int) json.getInt("aqiMax"));
            }
        }
        if (json.has("tempMin")) {
            if (json.isNull("tempMin")) {
                objProxy.realmSet$tempMin(null);
            } else {
                objProxy.realmSet$tempMin((double) json.getDouble("tempMin"));
            }
        }
        if (json.has("tempMax")) {
            if (json.isNull("tempMax")) {
                objProxy.realmSet$tempMax(null);
            } else {
                objProxy.realmSet$tempMax((double) json.getDouble("tempMax"));
            }
        }
        if (json.has("humidityMin")) {
            if (json.isNull("humidityMin")) {
                objProxy.realmSet$humidityMin(null);
            } else {
                objProxy.realmSet$humidityMin((double) json.getDouble("humidityMin"));
            }
        }
        if (json.has("humidityMax")) {
            if (json.isNull("humidityMax")) {
                objProxy.realmSet$humidityMax(null);
            } else {
                objProxy.realmSet$humidityMax((double) json.getDouble("humidityMax"));
            }
        }
        // A JSON null empties the list through realmSet$uvEntries(null); an array replaces the
        // list's contents.
        if (json.has("uvEntries")) {
            if (json.isNull("uvEntries")) {
                objProxy.realmSet$uvEntries(null);
            } else {
                // Cleared first so an updated row ends up with exactly the array's items instead
                // of appending to its old list; each item is appended through the cached list
                // wrapper.
                objProxy.realmGet$uvEntries().clear();
                JSONArray array = json.getJSONArray("uvEntries");
                for (int i = 0; i < array.length(); i++) {
                    RealmEntry item = us_ixdelin_uvsense_models_RealmEntryRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$uvEntries().add(item);
                }
            }
        }
        // Same replace-or-empty handling as uvEntries, with PerformedActivity items built by their
        // own proxy.
        if (json.has("activities")) {
            if (json.isNull("activities")) {
                objProxy.realmSet$activities(null);
            } else {
                objProxy.realmGet$activities().clear();
                JSONArray array = json.getJSONArray("activities");
                for (int i = 0; i < array.length(); i++) {
                    PerformedActivity item = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$activities().add(item);
                }
            }
        }
        if (json.has("numOfReadingPairs")) {
            // numOfReadingPairs is required, so JSON null throws while an absent key leaves the
            // stored or default value.
            if (json.isNull("numOfReadingPairs")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'numOfReadingPairs' to null.");
            } else {
                objProxy.realmSet$numOfReadingPairs((int) json.getInt("numOfReadingPairs"));
            }
        }
        // The returned proxy is managed; with update true it may be a row that existed before this
        // call.
        return obj;
    }

    /**
     * Reads one JSON object from a stream into a new unmanaged AggregateDayData, then copies it
     * into the Realm with copyToRealm and returns the managed result. Fields are handled in stream
     * order, and names not listed below are skipped.
     */
    @TargetApi(11)
    public static AggregateDayData createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // Set when the _ID name is seen, including with a null value, and checked only after the
        // whole object has been read.
        boolean jsonHasPrimaryKey = false;
        final AggregateDayData obj = new AggregateDayData();
        final us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface objProxy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("_ID")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$_ID((String) reader.nextString());
                } else {
                    // The null token is consumed with skipValue before the setter runs so the
                    // reader moves on to the next name.
                    reader.skipValue();
                    objProxy.realmSet$_ID(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("date")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$date(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Only timestamps of 0 or more are stored; a negative number is consumed but
                    // leaves date as it was, so -5000 is dropped while 0 sets the epoch.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$date(new Date(timestamp));
                    }
                } else {
                    // Any non-null, non-number token is read as a string and parsed by
                    // JsonUtils.stringToDate.
                    objProxy.realmSet$date(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("address")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$address((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$address(null);
                }
            } else if (name.equals("totalUV")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null before throwing, so the reader sits after it
                    // when the exception propagates.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'totalUV' to null.");
                } else {
                    objProxy.realmSet$totalUV((float) reader.nextDouble());
                }
            } else if (name.equals("totalUVA")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'totalUVA' to null.");
                } else {
                    objProxy.realmSet$totalUVA((float) reader.nextDouble());
                }
            } else if (name.equals("totalUVB")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'totalUVB' to null.");
                } else {
                    objProxy.realmSet$totalUVB((float) reader.nextDouble());
                }
            } else if (name.equals("avgConditions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$avgConditions(null);
                } else {
                    // The nested object is read by its proxy from the same reader at its current
                    // position, and the result is set on this object.
                    Conditions avgConditionsObj = us_ixdelin_uvsense_models_ConditionsRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$avgConditions(avgConditionsObj);
                }
            } else if (name.equals("avgPollutants")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$avgPollutants(null);
                } else {
                    Pollutants avgPollutantsObj = us_ixdelin_uvsense_models_PollutantsRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$avgPollutants(avgPollutantsObj);
                }
            } else if (name.equals("avgPollen")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$avgPollen(null);
                } else {
                    Pollen avgPollenObj = us_ixdelin_uvsense_models_PollenRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$avgPollen(avgPollenObj);
                }
            } else if (name.equals("uvIndexMin")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uvIndexMin((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uvIndexMin(null);
                }
            } else if (name.equals("uvIndexMax")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uvIndexMax((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uvIndexMax(null);
                }
            } else if (name.equals("pollenMin")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$pollenMin((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$pollenMin(null);
                }
            } else if (name.equals("pollenMax")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$pollenMax((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$pollenMax(null);
                }
            } else if (name.equals("aqiMin")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$aqiMin((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$aqiMin(null);
                }
            } else if (name.equals("aqiMax")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$aqiMax((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$aqiMax(null);
                }
            } else if (name.equals("tempMin")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tempMin((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tempMin(null);
                }
            } else if (name.equals("tempMax")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tempMax((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tempMax(null);
                }
            } else if (name.equals("humidityMin")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$humidityMin((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$humidityMin(null);
                }
            } else if (name.equals("humidityMax")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$humidityMax((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$humidityMax(null);
                }
            } else if (name.equals("uvEntries")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$uvEntries(null);
                } else {
                    // A new empty list is set first and items are appended through the getter, so
                    // an empty JSON array yields an empty list rather than null.
                    objProxy.realmSet$uvEntries(new RealmList<RealmEntry>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmEntry item = us_ixdelin_uvsense_models_RealmEntryRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$uvEntries().add(item);
                    }
                    // Consumes the closing bracket so the reader is ready for the next name in
                    // this object.
                    reader.endArray();
                }
            } else if (name.equals("activities")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$activities(null);
                } else {
                    objProxy.realmSet$activities(new RealmList<PerformedActivity>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PerformedActivity item = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$activities().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("numOfReadingPairs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'numOfReadingPairs' to null.");
                } else {
                    objProxy.realmSet$numOfReadingPairs((int) reader.nextInt());
                }
            } else {
                // Unknown names are skipped, so extra keys in the JSON are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The primary key check runs after endObject, so the whole object has been consumed from
        // the reader before the exception.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field '_ID'.");
        }
        // The object is stored only here, after every field has been read into it.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the managed counterpart of object. A proxy from a Realm on another thread is
     * rejected, and a proxy already in a Realm with the same path is returned unchanged. Otherwise
     * the cache is consulted; with update true a row with the same _ID is reused and overwritten
     * by update, and in every other case copy creates a new row.
     */
    public static AggregateDayData copyOrUpdate(Realm realm, AggregateDayData object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // Proxies are compared by the thread id of their Realm; a different thread throws
                // before any data is read.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Realms are compared by file path, so a proxy from another instance of the same
                // file counts as already stored here.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to the proxies already made for them in this call, so an
        // object reached twice through links is stored once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AggregateDayData) cachedRealmObject;
        } else {
            us_ixdelin_uvsense_models_AggregateDayDataRealmProxy realmObject = null;
            // canUpdate drops to false when no row has this _ID, sending the object to copy while
            // the caller's update flag still reaches its nested objects.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(AggregateDayData.class);
                long pkColumnIndex = ((AggregateDayDataColumnInfo) realm.getSchema().getColumnInfo(AggregateDayData.class))._IDIndex;
                long rowIndex = table.findFirstString(pkColumnIndex, ((us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) object).realmGet$_ID());
                if (rowIndex == Table.NO_MATCH) {
                    canUpdate = false;
                } else {
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(AggregateDayData.class), false, Collections.<String> emptyList());
                        realmObject = new io.realm.us_ixdelin_uvsense_models_AggregateDayDataRealmProxy();
                        // Registered in the cache before update runs so links that lead back to
                        // this object resolve to this proxy instead of being copied again.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's _ID and copies every field into it, returning the
     * new proxy. Nested objects already in the cache are reused and others go through their own
     * copyOrUpdate with the caller's update flag; a source already in the cache returns its
     * earlier copy untouched.
     */
    public static AggregateDayData copy(Realm realm, AggregateDayData newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (AggregateDayData) cachedRealmObject;
        } else {
            // The new object is created without accepting default values.
            AggregateDayData realmObject = realm.createObjectInternal(AggregateDayData.class, ((us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) newObject).realmGet$_ID(), false, Collections.<String>emptyList());
            // Cached before any field is copied, so a cycle that leads back to newObject resolves
            // to this proxy.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface realmObjectSource = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) newObject;
            us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface realmObjectCopy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) realmObject;
            // The new proxy has finished construction, so these writes take the setters' normal
            // path and a null date or address throws.
            realmObjectCopy.realmSet$date(realmObjectSource.realmGet$date());
            realmObjectCopy.realmSet$address(realmObjectSource.realmGet$address());
            realmObjectCopy.realmSet$totalUV(realmObjectSource.realmGet$totalUV());
            realmObjectCopy.realmSet$totalUVA(realmObjectSource.realmGet$totalUVA());
            realmObjectCopy.realmSet$totalUVB(realmObjectSource.realmGet$totalUVB());

            // Each link is resolved through the cache first, and only an uncached object is copied
            // or updated by its own proxy.
            Conditions avgConditionsObj = realmObjectSource.realmGet$avgConditions();
            if (avgConditionsObj == null) {
                realmObjectCopy.realmSet$avgConditions(null);
            } else {
                Conditions cachedavgConditions = (Conditions) cache.get(avgConditionsObj);
                if (cachedavgConditions != null) {
                    realmObjectCopy.realmSet$avgConditions(cachedavgConditions);
                } else {
                    realmObjectCopy.realmSet$avgConditions(us_ixdelin_uvsense_models_ConditionsRealmProxy.copyOrUpdate(realm, avgConditionsObj, update, cache));
                }
            }

            Pollutants avgPollutantsObj = realmObjectSource.realmGet$avgPollutants();
            if (avgPollutantsObj == null) {
                realmObjectCopy.realmSet$avgPollutants(null);
            } else {
                Pollutants cachedavgPollutants = (Pollutants) cache.get(avgPollutantsObj);
                if (cachedavgPollutants != null) {
                    realmObjectCopy.realmSet$avgPollutants(cachedavgPollutants);
                } else {
                    realmObjectCopy.realmSet$avgPollutants(us_ixdelin_uvsense_models_PollutantsRealmProxy.copyOrUpdate(realm, avgPollutantsObj, update, cache));
                }
            }

            Pollen avgPollenObj = realmObjectSource.realmGet$avgPollen();
            if (avgPollenObj == null) {
                realmObjectCopy.realmSet$avgPollen(null);
            } else {
                Pollen cachedavgPollen = (Pollen) cache.get(avgPollenObj);
                if (cachedavgPollen != null) {
                    realmObjectCopy.realmSet$avgPollen(cachedavgPollen);
                } else {
                    realmObjectCopy.realmSet$avgPollen(us_ixdelin_uvsense_models_PollenRealmProxy.copyOrUpdate(realm, avgPollenObj, update, cache));
                }
            }

            realmObjectCopy.realmSet$uvIndexMin(realmObjectSource.realmGet$uvIndexMin());
            realmObjectCopy.realmSet$uvIndexMax(realmObjectSource.realmGet$uvIndexMax());
            realmObjectCopy.realmSet$pollenMin(realmObjectSource.realmGet$pollenMin());
            realmObjectCopy.realmSet$pollenMax(realmObjectSource.realmGet$pollenMax());
            realmObjectCopy.realmSet$aqiMin(realmObjectSource.realmGet$aqiMin());
            realmObjectCopy.realmSet$aqiMax(realmObjectSource.realmGet$aqiMax());
            realmObjectCopy.realmSet$tempMin(realmObjectSource.realmGet$tempMin());
            realmObjectCopy.realmSet$tempMax(realmObjectSource.realmGet$tempMax());
            realmObjectCopy.realmSet$humidityMin(realmObjectSource.realmGet$humidityMin());
            realmObjectCopy.realmSet$humidityMax(realmObjectSource.realmGet$humidityMax());

            // The copy's list is cleared and refilled in source order; a null source list leaves
            // the new row's list as it was created.
            RealmList<RealmEntry> uvEntriesList = realmObjectSource.realmGet$uvEntries();
            if (uvEntriesList != null) {
                RealmList<RealmEntry> uvEntriesRealmList = realmObjectCopy.realmGet$uvEntries();
                uvEntriesRealmList.clear();
                for (int i = 0; i < uvEntriesList.size(); i++) {
                    RealmEntry uvEntriesItem = uvEntriesList.get(i);
                    RealmEntry cacheuvEntries = (RealmEntry) cache.get(uvEntriesItem);
                    if (cacheuvEntries != null) {
                        uvEntriesRealmList.add(cacheuvEntries);
                    } else {
                        uvEntriesRealmList.add(us_ixdelin_uvsense_models_RealmEntryRealmProxy.copyOrUpdate(realm, uvEntriesItem, update, cache));
                    }
                }
            }

            RealmList<PerformedActivity> activitiesList = realmObjectSource.realmGet$activities();
            if (activitiesList != null) {
                RealmList<PerformedActivity> activitiesRealmList = realmObjectCopy.realmGet$activities();
                activitiesRealmList.clear();
                for (int i = 0; i < activitiesList.size(); i++) {
                    PerformedActivity activitiesItem = activitiesList.get(i);
                    PerformedActivity cacheactivities = (PerformedActivity) cache.get(activitiesItem);
                    if (cacheactivities != null) {
                        activitiesRealmList.add(cacheactivities);
                    } else {
                        activitiesRealmList.add(us_ixdelin_uvsense_models_PerformedActivityRealmProxy.copyOrUpdate(realm, activitiesItem, update, cache));
                    }
                }
            }

            realmObjectCopy.realmSet$numOfReadingPairs(realmObjectSource.realmGet$numOfReadingPairs());
            return realmObject;
        }
    }

    /**
     * Adds object as a new row with raw native table calls and returns its row index. An object
     * already managed by a Realm with the same path is not inserted again and its index is
     * returned. A row with the same _ID raises a duplicate primary key exception, so insert never
     * overwrites an existing row.
     */
    public static long insert(Realm realm, AggregateDayData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(AggregateDayData.class);
        // The native table pointer is taken once and reused for every column write below.
        long tableNativePtr = table.getNativePtr();
        AggregateDayDataColumnInfo columnInfo = (AggregateDayDataColumnInfo) realm.getSchema().getColumnInfo(AggregateDayData.class);
        long pkColumnIndex = columnInfo._IDIndex;
        String primaryKeyValue = ((us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) object).realmGet$_ID();
        long rowIndex = Table.NO_MATCH;
        // A null key skips the lookup, so OsObject.createRowWithPrimaryKey is asked for a row with
        // a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before linked objects are inserted so a link back to this object finds its row
        // index in the cache.
        cache.put(object, rowIndex);
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface objProxy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) object;
        Date realmGet$date = objProxy.realmGet$date();
        // Null values are not written at all; the new row keeps whatever the table gives a fresh
        // row in that column.
        if (realmGet$date != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, realmGet$date.getTime(), false);
        }
        String realmGet$address = objProxy.realmGet$address();
        if (realmGet$address != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
        }
        // Primitive floats cannot be null and are written unconditionally.
        Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVIndex, rowIndex, objProxy.realmGet$totalUV(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVAIndex, rowIndex, objProxy.realmGet$totalUVA(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVBIndex, rowIndex, objProxy.realmGet$totalUVB(), false);
        // A linked object already handled in this call is found in the cache by its row index;
        // otherwise it is inserted by its own proxy first and the returned index is linked.
        Conditions avgConditionsObj = objProxy.realmGet$avgConditions();
        if (avgConditionsObj != null) {
            Long cacheavgConditions = cache.get(avgConditionsObj);
            if (cacheavgConditions == null) {
                cacheavgConditions = us_ixdelin_uvsense_models_ConditionsRealmProxy.insert(realm, avgConditionsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.avgConditionsIndex, rowIndex, cacheavgConditions, false);
        }
        Pollutants avgPollutantsObj = objProxy.realmGet$avgPollutants();
        if (avgPollutantsObj != null) {
            Long cacheavgPollutants = cache.get(avgPollutantsObj);
            if (cacheavgPollutants == null) {
                cacheavgPollutants = us_ixdelin_uvsense_models_PollutantsRealmProxy.insert(realm, avgPollutantsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.avgPollutantsIndex, rowIndex, cacheavgPollutants, false);
        }
        Pollen avgPollenObj = objProxy.realmGet$avgPollen();
        if (avgPollenObj != null) {
            Long cacheavgPollen = cache.get(avgPollenObj);
            if (cacheavgPollen == null) {
                cacheavgPollen = us_ixdelin_uvsense_models_PollenRealmProxy.insert(realm, avgPollenObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.avgPollenIndex, rowIndex, cacheavgPollen, false);
        }
        Double realmGet$uvIndexMin = objProxy.realmGet$uvIndexMin();
        if (realmGet$uvIndexMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMinIndex, rowIndex, realmGet$uvIndexMin, false);
        }
        Double realmGet$uvIndexMax = objProxy.realmGet$uvIndexMax();
        if (realmGet$uvIndexMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMaxIndex, rowIndex, realmGet$uvIndexMax, false);
        }
        Double realmGet$pollenMin = objProxy.realmGet$pollenMin();
        if (realmGet$pollenMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMinIndex, rowIndex, realmGet$pollenMin, false);
        }
        Double realmGet$pollenMax = objProxy.realmGet$pollenMax();
        if (realmGet$pollenMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMaxIndex, rowIndex, realmGet$pollenMax, false);
        }
        Integer realmGet$aqiMin = objProxy.realmGet$aqiMin();
        if (realmGet$aqiMin != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.aqiMinIndex, rowIndex, realmGet$aqiMin, false);
        }
        Integer realmGet$aqiMax = objProxy.realmGet$aqiMax();
        if (realmGet$aqiMax != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.aqiMaxIndex, rowIndex, realmGet$aqiMax, false);
        }
        Double realmGet$tempMin = objProxy.realmGet$tempMin();
        if (realmGet$tempMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.tempMinIndex, rowIndex, realmGet$tempMin, false);
        }
        Double realmGet$tempMax = objProxy.realmGet$tempMax();
        if (realmGet$tempMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.tempMaxIndex, rowIndex, realmGet$tempMax, false);
        }
        Double realmGet$humidityMin = objProxy.realmGet$humidityMin();
        if (realmGet$humidityMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMinIndex, rowIndex, realmGet$humidityMin, false);
        }
        Double realmGet$humidityMax = objProxy.realmGet$humidityMax();
        if (realmGet$humidityMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMaxIndex, rowIndex, realmGet$humidityMax, false);
        }
        RealmList<RealmEntry> uvEntriesList = objProxy.realmGet$uvEntries();
        if (uvEntriesList != null) {
            // The OsList is bound to the new row's list column and items are appended with addRow
            // in iteration order, each resolved through the cache or inserted by its own proxy.
            OsList uvEntriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.uvEntriesIndex);
            for (RealmEntry uvEntriesItem : uvEntriesList) {
                Long cacheItemIndexuvEntries = cache.get(uvEntriesItem);
                if (cacheItemIndexuvEntries == null) {
                    cacheItemIndexuvEntries = us_ixdelin_uvsense_models_RealmEntryRealmProxy.insert(realm, uvEntriesItem, cache);
                }
                uvEntriesOsList.addRow(cacheItemIndexuvEntries);
            }
        }
        RealmList<PerformedActivity> activitiesList = objProxy.realmGet$activities();
        if (activitiesList != null) {
            OsList activitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.activitiesIndex);
            for (PerformedActivity activitiesItem : activitiesList) {
                Long cacheItemIndexactivities = cache.get(activitiesItem);
                if (cacheItemIndexactivities == null) {
                    cacheItemIndexactivities = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.insert(realm, activitiesItem, cache);
                }
                activitiesOsList.addRow(cacheItemIndexactivities);
            }
        }
        // numOfReadingPairs is written last, after all links and lists.
        Table.nativeSetLong(tableNativePtr, columnInfo.numOfReadingPairsIndex, rowIndex, objProxy.realmGet$numOfReadingPairs(), false);
        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, native pointer and column info are looked up once, objects
     * already in the cache are skipped, and each remaining object is written as the single-object
     * insert does, with the same duplicate-key exception; links here are written with
     * table.setLink instead of Table.nativeSetLink.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(AggregateDayData.class);
        long tableNativePtr = table.getNativePtr();
        AggregateDayDataColumnInfo columnInfo = (AggregateDayDataColumnInfo) realm.getSchema().getColumnInfo(AggregateDayData.class);
        long pkColumnIndex = columnInfo._IDIndex;
        AggregateDayData object = null;
        while (objects.hasNext()) {
            // Each element is cast to AggregateDayData, so the iterator must yield only this type.
            object = (AggregateDayData) objects.next();
            // An object seen earlier in this call, directly or through a link, is not written a
            // second time.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object from the same Realm file is recorded with its existing row
                    // index and not copied.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface objProxy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) object;
                String primaryKeyValue = objProxy.realmGet$_ID();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Date realmGet$date = objProxy.realmGet$date();
                if (realmGet$date != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, realmGet$date.getTime(), false);
                }
                String realmGet$address = objProxy.realmGet$address();
                if (realmGet$address != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
                }
                Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVIndex, rowIndex, objProxy.realmGet$totalUV(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVAIndex, rowIndex, objProxy.realmGet$totalUVA(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVBIndex, rowIndex, objProxy.realmGet$totalUVB(), false);

                Conditions avgConditionsObj = objProxy.realmGet$avgConditions();
                if (avgConditionsObj != null) {
                    Long cacheavgConditions = cache.get(avgConditionsObj);
                    if (cacheavgConditions == null) {
                        cacheavgConditions = us_ixdelin_uvsense_models_ConditionsRealmProxy.insert(realm, avgConditionsObj, cache);
                    }
                    table.setLink(columnInfo.avgConditionsIndex, rowIndex, cacheavgConditions, false);
                }

                Pollutants avgPollutantsObj = objProxy.realmGet$avgPollutants();
                if (avgPollutantsObj != null) {
                    Long cacheavgPollutants = cache.get(avgPollutantsObj);
                    if (cacheavgPollutants == null) {
                        cacheavgPollutants = us_ixdelin_uvsense_models_PollutantsRealmProxy.insert(realm, avgPollutantsObj, cache);
                    }
                    table.setLink(columnInfo.avgPollutantsIndex, rowIndex, cacheavgPollutants, false);
                }

                Pollen avgPollenObj = objProxy.realmGet$avgPollen();
                if (avgPollenObj != null) {
                    Long cacheavgPollen = cache.get(avgPollenObj);
                    if (cacheavgPollen == null) {
                        cacheavgPollen = us_ixdelin_uvsense_models_PollenRealmProxy.insert(realm, avgPollenObj, cache);
                    }
                    table.setLink(columnInfo.avgPollenIndex, rowIndex, cacheavgPollen, false);
                }
                Double realmGet$uvIndexMin = objProxy.realmGet$uvIndexMin();
                if (realmGet$uvIndexMin != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMinIndex, rowIndex, realmGet$uvIndexMin, false);
                }
                Double realmGet$uvIndexMax = objProxy.realmGet$uvIndexMax();
                if (realmGet$uvIndexMax != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMaxIndex, rowIndex, realmGet$uvIndexMax, false);
                }
                Double realmGet$pollenMin = objProxy.realmGet$pollenMin();
                if (realmGet$pollenMin != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMinIndex, rowIndex, realmGet$pollenMin, false);
                }
                Double realmGet$pollenMax = objProxy.realmGet$pollenMax();
                if (realmGet$pollenMax != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMaxIndex, rowIndex, realmGet$pollenMax, false);
                }
                Integer realmGet$aqiMin = objProxy.realmGet$aqiMin();
                if (realmGet$aqiMin != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.aqiMinIndex, rowIndex, realmGet$aqiMin, false);
                }
                Integer realmGet$aqiMax = objProxy.realmGet$aqiMax();
                if (realmGet$aqiMax != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.aqiMaxIndex, rowIndex, realmGet$aqiMax, false);
                }
                Double realmGet$tempMin = objProxy.realmGet$tempMin();
                if (realmGet$tempMin != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.tempMinIndex, rowIndex, realmGet$tempMin, false);
                }
                Double realmGet$tempMax = objProxy.realmGet$tempMax();
                if (realmGet$tempMax != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.tempMaxIndex, rowIndex, realmGet$tempMax, false);
                }
                Double realmGet$humidityMin = objProxy.realmGet$humidityMin();
                if (realmGet$humidityMin != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMinIndex, rowIndex, realmGet$humidityMin, false);
                }
                Double realmGet$humidityMax = objProxy.realmGet$humidityMax();
                if (realmGet$humidityMax != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMaxIndex, rowIndex, realmGet$humidityMax, false);
                }

                RealmList<RealmEntry> uvEntriesList = objProxy.realmGet$uvEntries();
                if (uvEntriesList != null) {
                    OsList uvEntriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.uvEntriesIndex);
                    for (RealmEntry uvEntriesItem : uvEntriesList) {
                        Long cacheItemIndexuvEntries = cache.get(uvEntriesItem);
                        if (cacheItemIndexuvEntries == null) {
                            cacheItemIndexuvEntries = us_ixdelin_uvsense_models_RealmEntryRealmProxy.insert(realm, uvEntriesItem, cache);
                        }
                        uvEntriesOsList.addRow(cacheItemIndexuvEntries);
                    }
                }
                RealmList<PerformedActivity> activitiesList = objProxy.realmGet$activities();
                if (activitiesList != null) {
                    OsList activitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.activitiesIndex);
                    for (PerformedActivity activitiesItem : activitiesList) {
                        Long cacheItemIndexactivities = cache.get(activitiesItem);
                        if (cacheItemIndexactivities == null) {
                            cacheItemIndexactivities = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.insert(realm, activitiesItem, cache);
                        }
                        activitiesOsList.addRow(cacheItemIndexactivities);
                    }
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.numOfReadingPairsIndex, rowIndex, objProxy.realmGet$numOfReadingPairs(), false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same _ID is reused and overwritten instead of
     * raising an exception, and every column is written: null values set the cell to null, null
     * links are cleared and lists are replaced. Returns the row index.
     */
    public static long insertOrUpdate(Realm realm, AggregateDayData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(AggregateDayData.class);
        long tableNativePtr = table.getNativePtr();
        AggregateDayDataColumnInfo columnInfo = (AggregateDayDataColumnInfo) realm.getSchema().getColumnInfo(AggregateDayData.class);
        long pkColumnIndex = columnInfo._IDIndex;
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface objProxy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) object;
        String primaryKeyValue = objProxy.realmGet$_ID();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } 
        // Cached before links are followed, as in insert, so cycles resolve to this row.
        cache.put(object, rowIndex);
        Date realmGet$date = objProxy.realmGet$date();
        if (realmGet$date != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, realmGet$date.getTime(), false);
        } else {
            // Unlike insert, a null value explicitly writes null so a reused row does not keep its
            // old date.
            Table.nativeSetNull(tableNativePtr, columnInfo.dateIndex, rowIndex, false);
        }
        String realmGet$address = objProxy.realmGet$address();
        if (realmGet$address != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
        } else {
            // The same explicit null write applies to address.
            Table.nativeSetNull(tableNativePtr, columnInfo.addressIndex, rowIndex, false);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVIndex, rowIndex, objProxy.realmGet$totalUV(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVAIndex, rowIndex, objProxy.realmGet$totalUVA(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVBIndex, rowIndex, objProxy.realmGet$totalUVB(), false);

        Conditions avgConditionsObj = objProxy.realmGet$avgConditions();
        if (avgConditionsObj != null) {
            Long cacheavgConditions = cache.get(avgConditionsObj);
            if (cacheavgConditions == null) {
                cacheavgConditions = us_ixdelin_uvsense_models_ConditionsRealmProxy.insertOrUpdate(realm, avgConditionsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.avgConditionsIndex, rowIndex, cacheavgConditions, false);
        } else {
            // A null link clears whatever link the existing row had.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.avgConditionsIndex, rowIndex);
        }

        Pollutants avgPollutantsObj = objProxy.realmGet$avgPollutants();
        if (avgPollutantsObj != null) {
            Long cacheavgPollutants = cache.get(avgPollutantsObj);
            if (cacheavgPollutants == null) {
                cacheavgPollutants = us_ixdelin_uvsense_models_PollutantsRealmProxy.insertOrUpdate(realm, avgPollutantsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.avgPollutantsIndex, rowIndex, cacheavgPollutants, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.avgPollutantsIndex, rowIndex);
        }

        Pollen avgPollenObj = objProxy.realmGet$avgPollen();
        if (avgPollenObj != null) {
            Long cacheavgPollen = cache.get(avgPollenObj);
            if (cacheavgPollen == null) {
                cacheavgPollen = us_ixdelin_uvsense_models_PollenRealmProxy.insertOrUpdate(realm, avgPollenObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.avgPollenIndex, rowIndex, cacheavgPollen, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.avgPollenIndex, rowIndex);
        }
        Double realmGet$uvIndexMin = objProxy.realmGet$uvIndexMin();
        if (realmGet$uvIndexMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMinIndex, rowIndex, realmGet$uvIndexMin, false);
        } else {
            // Each optional numeric column gets setNull for a null value, so stale values on a
            // reused row are removed.
            Table.nativeSetNull(tableNativePtr, columnInfo.uvIndexMinIndex, rowIndex, false);
        }
        Double realmGet$uvIndexMax = objProxy.realmGet$uvIndexMax();
        if (realmGet$uvIndexMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMaxIndex, rowIndex, realmGet$uvIndexMax, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uvIndexMaxIndex, rowIndex, false);
        }
        Double realmGet$pollenMin = objProxy.realmGet$pollenMin();
        if (realmGet$pollenMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMinIndex, rowIndex, realmGet$pollenMin, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.pollenMinIndex, rowIndex, false);
        }
        Double realmGet$pollenMax = objProxy.realmGet$pollenMax();
        if (realmGet$pollenMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMaxIndex, rowIndex, realmGet$pollenMax, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.pollenMaxIndex, rowIndex, false);
        }
        Integer realmGet$aqiMin = objProxy.realmGet$aqiMin();
        if (realmGet$aqiMin != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.aqiMinIndex, rowIndex, realmGet$aqiMin, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.aqiMinIndex, rowIndex, false);
        }
        Integer realmGet$aqiMax = objProxy.realmGet$aqiMax();
        if (realmGet$aqiMax != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.aqiMaxIndex, rowIndex, realmGet$aqiMax, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.aqiMaxIndex, rowIndex, false);
        }
        Double realmGet$tempMin = objProxy.realmGet$tempMin();
        if (realmGet$tempMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.tempMinIndex, rowIndex, realmGet$tempMin, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tempMinIndex, rowIndex, false);
        }
        Double realmGet$tempMax = objProxy.realmGet$tempMax();
        if (realmGet$tempMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.tempMaxIndex, rowIndex, realmGet$tempMax, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tempMaxIndex, rowIndex, false);
        }
        Double realmGet$humidityMin = objProxy.realmGet$humidityMin();
        if (realmGet$humidityMin != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMinIndex, rowIndex, realmGet$humidityMin, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.humidityMinIndex, rowIndex, false);
        }
        Double realmGet$humidityMax = objProxy.realmGet$humidityMax();
        if (realmGet$humidityMax != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMaxIndex, rowIndex, realmGet$humidityMax, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.humidityMaxIndex, rowIndex, false);
        }

        // The OsList is bound to the row's list column whether or not the source list is null, so
        // an existing list can be cleared.
        OsList uvEntriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.uvEntriesIndex);
        RealmList<RealmEntry> uvEntriesList = objProxy.realmGet$uvEntries();
        // With 2 stored links and a source list of 2, both positions are overwritten with setRow;
        // a source of 3 items removes all links and adds 3, and a null source removes all links
        // and adds none.
        if (uvEntriesList != null && uvEntriesList.size() == uvEntriesOsList.size()) {
            // Lists of equal length are overwritten element by element.
            int objects = uvEntriesList.size();
            for (int i = 0; i < objects; i++) {
                RealmEntry uvEntriesItem = uvEntriesList.get(i);
                Long cacheItemIndexuvEntries = cache.get(uvEntriesItem);
                if (cacheItemIndexuvEntries == null) {
                    cacheItemIndexuvEntries = us_ixdelin_uvsense_models_RealmEntryRealmProxy.insertOrUpdate(realm, uvEntriesItem, cache);
                }
                uvEntriesOsList.setRow(i, cacheItemIndexuvEntries);
            }
        } else {
            // Lengths differ or the source is null: all links go first, and for a null source the
            // list stays empty.
            uvEntriesOsList.removeAll();
            if (uvEntriesList != null) {
                for (RealmEntry uvEntriesItem : uvEntriesList) {
                    Long cacheItemIndexuvEntries = cache.get(uvEntriesItem);
                    if (cacheItemIndexuvEntries == null) {
                        cacheItemIndexuvEntries = us_ixdelin_uvsense_models_RealmEntryRealmProxy.insertOrUpdate(realm, uvEntriesItem, cache);
                    }
                    uvEntriesOsList.addRow(cacheItemIndexuvEntries);
                }
            }
        }
        // Same replace logic as uvEntries for the activities list.
        OsList activitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.activitiesIndex);
        RealmList<PerformedActivity> activitiesList = objProxy.realmGet$activities();
        if (activitiesList != null && activitiesList.size() == activitiesOsList.size()) {
            // Lists of equal length are overwritten element by element.
            int objects = activitiesList.size();
            for (int i = 0; i < objects; i++) {
                PerformedActivity activitiesItem = activitiesList.get(i);
                Long cacheItemIndexactivities = cache.get(activitiesItem);
                if (cacheItemIndexactivities == null) {
                    cacheItemIndexactivities = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.insertOrUpdate(realm, activitiesItem, cache);
                }
                activitiesOsList.setRow(i, cacheItemIndexactivities);
            }
        } else {
            activitiesOsList.removeAll();
            if (activitiesList != null) {
                for (PerformedActivity activitiesItem : activitiesList) {
                    Long cacheItemIndexactivities = cache.get(activitiesItem);
                    if (cacheItemIndexactivities == null) {
                        cacheItemIndexactivities = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.insertOrUpdate(realm, activitiesItem, cache);
                    }
                    activitiesOsList.addRow(cacheItemIndexactivities);
                }
            }
        }
        // numOfReadingPairs is primitive and always written.
        Table.nativeSetLong(tableNativePtr, columnInfo.numOfReadingPairsIndex, rowIndex, objProxy.realmGet$numOfReadingPairs(), false);
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: the table and column info are looked up once, and each object
     * not yet in the cache and not already managed by this Realm file is written as the
     * single-object insertOrUpdate does, reusing a row with the same _ID.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(AggregateDayData.class);
        long tableNativePtr = table.getNativePtr();
        AggregateDayDataColumnInfo columnInfo = (AggregateDayDataColumnInfo) realm.getSchema().getColumnInfo(AggregateDayData.class);
        long pkColumnIndex = columnInfo._IDIndex;
        AggregateDayData object = null;
        while (objects.hasNext()) {
            object = (AggregateDayData) objects.next();
            // An object already handled in this call, directly or through a link, is skipped.
            if (cache.containsKey(object)) {
               continue;
            }
            if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // A managed object from the same Realm file is recorded with its own row index and
                // left as it is.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface objProxy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) object;
            String primaryKeyValue = objProxy.realmGet$_ID();
            long rowIndex = Table.NO_MATCH;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            }
            cache.put(object, rowIndex);
            Date realmGet$date = objProxy.realmGet$date();
            if (realmGet$date != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, realmGet$date.getTime(), false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dateIndex, rowIndex, false);
            }
            String realmGet$address = objProxy.realmGet$address();
            if (realmGet$address != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.addressIndex, rowIndex, false);
            }
            Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVIndex, rowIndex, objProxy.realmGet$totalUV(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVAIndex, rowIndex, objProxy.realmGet$totalUVA(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.totalUVBIndex, rowIndex, objProxy.realmGet$totalUVB(), false);

            Conditions avgConditionsObj = objProxy.realmGet$avgConditions();
            if (avgConditionsObj != null) {
                Long cacheavgConditions = cache.get(avgConditionsObj);
                if (cacheavgConditions == null) {
                    cacheavgConditions = us_ixdelin_uvsense_models_ConditionsRealmProxy.insertOrUpdate(realm, avgConditionsObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.avgConditionsIndex, rowIndex, cacheavgConditions, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.avgConditionsIndex, rowIndex);
            }

            Pollutants avgPollutantsObj = objProxy.realmGet$avgPollutants();
            if (avgPollutantsObj != null) {
                Long cacheavgPollutants = cache.get(avgPollutantsObj);
                if (cacheavgPollutants == null) {
                    cacheavgPollutants = us_ixdelin_uvsense_models_PollutantsRealmProxy.insertOrUpdate(realm, avgPollutantsObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.avgPollutantsIndex, rowIndex, cacheavgPollutants, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.avgPollutantsIndex, rowIndex);
            }

            Pollen avgPollenObj = objProxy.realmGet$avgPollen();
            if (avgPollenObj != null) {
                Long cacheavgPollen = cache.get(avgPollenObj);
                if (cacheavgPollen == null) {
                    cacheavgPollen = us_ixdelin_uvsense_models_PollenRealmProxy.insertOrUpdate(realm, avgPollenObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.avgPollenIndex, rowIndex, cacheavgPollen, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.avgPollenIndex, rowIndex);
            }
            Double realmGet$uvIndexMin = objProxy.realmGet$uvIndexMin();
            if (realmGet$uvIndexMin != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMinIndex, rowIndex, realmGet$uvIndexMin, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uvIndexMinIndex, rowIndex, false);
            }
            Double realmGet$uvIndexMax = objProxy.realmGet$uvIndexMax();
            if (realmGet$uvIndexMax != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.uvIndexMaxIndex, rowIndex, realmGet$uvIndexMax, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uvIndexMaxIndex, rowIndex, false);
            }
            Double realmGet$pollenMin = objProxy.realmGet$pollenMin();
            if (realmGet$pollenMin != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMinIndex, rowIndex, realmGet$pollenMin, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.pollenMinIndex, rowIndex, false);
            }
            Double realmGet$pollenMax = objProxy.realmGet$pollenMax();
            if (realmGet$pollenMax != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.pollenMaxIndex, rowIndex, realmGet$pollenMax, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.pollenMaxIndex, rowIndex, false);
            }
            Integer realmGet$aqiMin = objProxy.realmGet$aqiMin();
            if (realmGet$aqiMin != null) {
                Table.nativeSetLong(tableNativePtr, columnInfo.aqiMinIndex, rowIndex, realmGet$aqiMin, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.aqiMinIndex, rowIndex, false);
            }
            Integer realmGet$aqiMax = objProxy.realmGet$aqiMax();
            if (realmGet$aqiMax != null) {
                Table.nativeSetLong(tableNativePtr, columnInfo.aqiMaxIndex, rowIndex, realmGet$aqiMax, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.aqiMaxIndex, rowIndex, false);
            }
            Double realmGet$tempMin = objProxy.realmGet$tempMin();
            if (realmGet$tempMin != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.tempMinIndex, rowIndex, realmGet$tempMin, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.tempMinIndex, rowIndex, false);
            }
            Double realmGet$tempMax = objProxy.realmGet$tempMax();
            if (realmGet$tempMax != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.tempMaxIndex, rowIndex, realmGet$tempMax, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.tempMaxIndex, rowIndex, false);
            }
            Double realmGet$humidityMin = objProxy.realmGet$humidityMin();
            if (realmGet$humidityMin != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMinIndex, rowIndex, realmGet$humidityMin, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.humidityMinIndex, rowIndex, false);
            }
            Double realmGet$humidityMax = objProxy.realmGet$humidityMax();
            if (realmGet$humidityMax != null) {
                Table.nativeSetDouble(tableNativePtr, columnInfo.humidityMaxIndex, rowIndex, realmGet$humidityMax, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.humidityMaxIndex, rowIndex, false);
            }

            // The list column of the reused or new row is overwritten in place for equal lengths
            // and rebuilt otherwise, as in the single-object form.
            OsList uvEntriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.uvEntriesIndex);
            RealmList<RealmEntry> uvEntriesList = objProxy.realmGet$uvEntries();
            if (uvEntriesList != null && uvEntriesList.size() == uvEntriesOsList.size()) {
                // Lists of equal length are overwritten element by element.
                int objectsCount = uvEntriesList.size();
                for (int i = 0; i < objectsCount; i++) {
                    RealmEntry uvEntriesItem = uvEntriesList.get(i);
                    Long cacheItemIndexuvEntries = cache.get(uvEntriesItem);
                    if (cacheItemIndexuvEntries == null) {
                        cacheItemIndexuvEntries = us_ixdelin_uvsense_models_RealmEntryRealmProxy.insertOrUpdate(realm, uvEntriesItem, cache);
                    }
                    uvEntriesOsList.setRow(i, cacheItemIndexuvEntries);
                }
            } else {
                uvEntriesOsList.removeAll();
                if (uvEntriesList != null) {
                    for (RealmEntry uvEntriesItem : uvEntriesList) {
                        Long cacheItemIndexuvEntries = cache.get(uvEntriesItem);
                        if (cacheItemIndexuvEntries == null) {
                            cacheItemIndexuvEntries = us_ixdelin_uvsense_models_RealmEntryRealmProxy.insertOrUpdate(realm, uvEntriesItem, cache);
                        }
                        uvEntriesOsList.addRow(cacheItemIndexuvEntries);
                    }
                }
            }
            OsList activitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.activitiesIndex);
            RealmList<PerformedActivity> activitiesList = objProxy.realmGet$activities();
            if (activitiesList != null && activitiesList.size() == activitiesOsList.size()) {
                // Lists of equal length are overwritten element by element.
                int objectsCount = activitiesList.size();
                for (int i = 0; i < objectsCount; i++) {
                    PerformedActivity activitiesItem = activitiesList.get(i);
                    Long cacheItemIndexactivities = cache.get(activitiesItem);
                    if (cacheItemIndexactivities == null) {
                        cacheItemIndexactivities = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.insertOrUpdate(realm, activitiesItem, cache);
                    }
                    activitiesOsList.setRow(i, cacheItemIndexactivities);
                }
            } else {
                activitiesOsList.removeAll();
                if (activitiesList != null) {
                    for (PerformedActivity activitiesItem : activitiesList) {
                        Long cacheItemIndexactivities = cache.get(activitiesItem);
                        if (cacheItemIndexactivities == null) {
                            cacheItemIndexactivities = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.insertOrUpdate(realm, activitiesItem, cache);
                        }
                        activitiesOsList.addRow(cacheItemIndexactivities);
                    }
                }
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.numOfReadingPairsIndex, rowIndex, objProxy.realmGet$numOfReadingPairs(), false);
        }
    }

    /**
     * Builds an unmanaged copy of realmObject, following links and lists down to maxDepth. The
     * cache maps each managed object to its copy and the shallowest depth it was copied at, so an
     * object reached twice shares one copy. A null input, or a call deeper than maxDepth, returns
     * null.
     */
    public static AggregateDayData createDetachedCopy(AggregateDayData realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // With maxDepth 1, the root at depth 0 copies its linked objects at depth 1, and those
        // copies get null links because their own links would be at depth 2.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        AggregateDayData unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new AggregateDayData();
            // Registered before any field is copied so a cycle back to this object returns this
            // copy instead of recursing forever.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (AggregateDayData) cachedObject.object;
            }
            unmanagedObject = (AggregateDayData) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface unmanagedCopy = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) unmanagedObject;
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface realmSource = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) realmObject;
        // The copy keeps the primary key, so storing it again later targets the same _ID.
        unmanagedCopy.realmSet$_ID(realmSource.realmGet$_ID());
        unmanagedCopy.realmSet$date(realmSource.realmGet$date());
        unmanagedCopy.realmSet$address(realmSource.realmGet$address());
        unmanagedCopy.realmSet$totalUV(realmSource.realmGet$totalUV());
        unmanagedCopy.realmSet$totalUVA(realmSource.realmGet$totalUVA());
        unmanagedCopy.realmSet$totalUVB(realmSource.realmGet$totalUVB());

        // Deep copy of avgConditions
        unmanagedCopy.realmSet$avgConditions(us_ixdelin_uvsense_models_ConditionsRealmProxy.createDetachedCopy(realmSource.realmGet$avgConditions(), (currentDepth + 1), maxDepth, cache));

        // Deep copy of avgPollutants
        unmanagedCopy.realmSet$avgPollutants(us_ixdelin_uvsense_models_PollutantsRealmProxy.createDetachedCopy(realmSource.realmGet$avgPollutants(), (currentDepth + 1), maxDepth, cache));

        // Deep copy of avgPollen
        unmanagedCopy.realmSet$avgPollen(us_ixdelin_uvsense_models_PollenRealmProxy.createDetachedCopy(realmSource.realmGet$avgPollen(), (currentDepth + 1), maxDepth, cache));
        unmanagedCopy.realmSet$uvIndexMin(realmSource.realmGet$uvIndexMin());
        unmanagedCopy.realmSet$uvIndexMax(realmSource.realmGet$uvIndexMax());
        unmanagedCopy.realmSet$pollenMin(realmSource.realmGet$pollenMin());
        unmanagedCopy.realmSet$pollenMax(realmSource.realmGet$pollenMax());
        unmanagedCopy.realmSet$aqiMin(realmSource.realmGet$aqiMin());
        unmanagedCopy.realmSet$aqiMax(realmSource.realmGet$aqiMax());
        unmanagedCopy.realmSet$tempMin(realmSource.realmGet$tempMin());
        unmanagedCopy.realmSet$tempMax(realmSource.realmGet$tempMax());
        unmanagedCopy.realmSet$humidityMin(realmSource.realmGet$humidityMin());
        unmanagedCopy.realmSet$humidityMax(realmSource.realmGet$humidityMax());

        // Deep copy of uvEntries
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$uvEntries(null);
        } else {
            RealmList<RealmEntry> manageduvEntriesList = realmSource.realmGet$uvEntries();
            RealmList<RealmEntry> unmanageduvEntriesList = new RealmList<RealmEntry>();
            unmanagedCopy.realmSet$uvEntries(unmanageduvEntriesList);
            // Each item is copied at depth currentDepth + 1 and appended in the managed list's
            // order.
            int nextDepth = currentDepth + 1;
            int size = manageduvEntriesList.size();
            for (int i = 0; i < size; i++) {
                RealmEntry item = us_ixdelin_uvsense_models_RealmEntryRealmProxy.createDetachedCopy(manageduvEntriesList.get(i), nextDepth, maxDepth, cache);
                unmanageduvEntriesList.add(item);
            }
        }

        // Deep copy of activities
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$activities(null);
        } else {
            RealmList<PerformedActivity> managedactivitiesList = realmSource.realmGet$activities();
            RealmList<PerformedActivity> unmanagedactivitiesList = new RealmList<PerformedActivity>();
            unmanagedCopy.realmSet$activities(unmanagedactivitiesList);
            int nextDepth = currentDepth + 1;
            int size = managedactivitiesList.size();
            for (int i = 0; i < size; i++) {
                PerformedActivity item = us_ixdelin_uvsense_models_PerformedActivityRealmProxy.createDetachedCopy(managedactivitiesList.get(i), nextDepth, maxDepth, cache);
                unmanagedactivitiesList.add(item);
            }
        }
        unmanagedCopy.realmSet$numOfReadingPairs(realmSource.realmGet$numOfReadingPairs());

        return unmanagedObject;
    }

    /**
     * Overwrites every field of the managed realmObject with the values of newObject and returns
     * realmObject. Nested objects and list items are resolved through the cache or through their
     * own copyOrUpdate with update true, so matching rows of those types are updated as well.
     */
    static AggregateDayData update(Realm realm, AggregateDayData realmObject, AggregateDayData newObject, Map<RealmModel, RealmObjectProxy> cache) {
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface realmObjectTarget = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) realmObject;
        us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface realmObjectSource = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxyInterface) newObject;
        // The target is a finished proxy, so these writes take the setters' normal path and a null
        // date or address throws.
        realmObjectTarget.realmSet$date(realmObjectSource.realmGet$date());
        realmObjectTarget.realmSet$address(realmObjectSource.realmGet$address());
        realmObjectTarget.realmSet$totalUV(realmObjectSource.realmGet$totalUV());
        realmObjectTarget.realmSet$totalUVA(realmObjectSource.realmGet$totalUVA());
        realmObjectTarget.realmSet$totalUVB(realmObjectSource.realmGet$totalUVB());

        Conditions avgConditionsObj = realmObjectSource.realmGet$avgConditions();
        // A null link in the source clears the target's link.
        if (avgConditionsObj == null) {
            realmObjectTarget.realmSet$avgConditions(null);
        } else {
            Conditions cacheavgConditions = (Conditions) cache.get(avgConditionsObj);
            if (cacheavgConditions != null) {
                realmObjectTarget.realmSet$avgConditions(cacheavgConditions);
            } else {
                realmObjectTarget.realmSet$avgConditions(us_ixdelin_uvsense_models_ConditionsRealmProxy.copyOrUpdate(realm, avgConditionsObj, true, cache));
            }
        }

        Pollutants avgPollutantsObj = realmObjectSource.realmGet$avgPollutants();
        if (avgPollutantsObj == null) {
            realmObjectTarget.realmSet$avgPollutants(null);
        } else {
            Pollutants cacheavgPollutants = (Pollutants) cache.get(avgPollutantsObj);
            if (cacheavgPollutants != null) {
                realmObjectTarget.realmSet$avgPollutants(cacheavgPollutants);
            } else {
                realmObjectTarget.realmSet$avgPollutants(us_ixdelin_uvsense_models_PollutantsRealmProxy.copyOrUpdate(realm, avgPollutantsObj, true, cache));
            }
        }

        Pollen avgPollenObj = realmObjectSource.realmGet$avgPollen();
        if (avgPollenObj == null) {
            realmObjectTarget.realmSet$avgPollen(null);
        } else {
            Pollen cacheavgPollen = (Pollen) cache.get(avgPollenObj);
            if (cacheavgPollen != null) {
                realmObjectTarget.realmSet$avgPollen(cacheavgPollen);
            } else {
                realmObjectTarget.realmSet$avgPollen(us_ixdelin_uvsense_models_PollenRealmProxy.copyOrUpdate(realm, avgPollenObj, true, cache));
            }
        }
        realmObjectTarget.realmSet$uvIndexMin(realmObjectSource.realmGet$uvIndexMin());
        realmObjectTarget.realmSet$uvIndexMax(realmObjectSource.realmGet$uvIndexMax());
        realmObjectTarget.realmSet$pollenMin(realmObjectSource.realmGet$pollenMin());
        realmObjectTarget.realmSet$pollenMax(realmObjectSource.realmGet$pollenMax());
        realmObjectTarget.realmSet$aqiMin(realmObjectSource.realmGet$aqiMin());
        realmObjectTarget.realmSet$aqiMax(realmObjectSource.realmGet$aqiMax());
        realmObjectTarget.realmSet$tempMin(realmObjectSource.realmGet$tempMin());
        realmObjectTarget.realmSet$tempMax(realmObjectSource.realmGet$tempMax());
        realmObjectTarget.realmSet$humidityMin(realmObjectSource.realmGet$humidityMin());
        realmObjectTarget.realmSet$humidityMax(realmObjectSource.realmGet$humidityMax());
        RealmList<RealmEntry> uvEntriesList = realmObjectSource.realmGet$uvEntries();
        RealmList<RealmEntry> uvEntriesRealmList = realmObjectTarget.realmGet$uvEntries();
        // Equal lengths are overwritten position by position with set; for example 4 stored and 4
        // source items means 4 set calls and no removal.
        if (uvEntriesList != null && uvEntriesList.size() == uvEntriesRealmList.size()) {
            // Lists of equal length are overwritten element by element.
            int objects = uvEntriesList.size();
            for (int i = 0; i < objects; i++) {
                RealmEntry uvEntriesItem = uvEntriesList.get(i);
                RealmEntry cacheuvEntries = (RealmEntry) cache.get(uvEntriesItem);
                if (cacheuvEntries != null) {
                    uvEntriesRealmList.set(i, cacheuvEntries);
                } else {
                    uvEntriesRealmList.set(i, us_ixdelin_uvsense_models_RealmEntryRealmProxy.copyOrUpdate(realm, uvEntriesItem, true, cache));
                }
            }
        } else {
            // Otherwise the target list is cleared, and refilled only when the source list is not
            // null.
            uvEntriesRealmList.clear();
            if (uvEntriesList != null) {
                for (int i = 0; i < uvEntriesList.size(); i++) {
                    RealmEntry uvEntriesItem = uvEntriesList.get(i);
                    RealmEntry cacheuvEntries = (RealmEntry) cache.get(uvEntriesItem);
                    if (cacheuvEntries != null) {
                        uvEntriesRealmList.add(cacheuvEntries);
                    } else {
                        uvEntriesRealmList.add(us_ixdelin_uvsense_models_RealmEntryRealmProxy.copyOrUpdate(realm, uvEntriesItem, true, cache));
                    }
                }
            }
        }
        RealmList<PerformedActivity> activitiesList = realmObjectSource.realmGet$activities();
        RealmList<PerformedActivity> activitiesRealmList = realmObjectTarget.realmGet$activities();
        // Same overwrite-or-rebuild logic for activities.
        if (activitiesList != null && activitiesList.size() == activitiesRealmList.size()) {
            // Lists of equal length are overwritten element by element.
            int objects = activitiesList.size();
            for (int i = 0; i < objects; i++) {
                PerformedActivity activitiesItem = activitiesList.get(i);
                PerformedActivity cacheactivities = (PerformedActivity) cache.get(activitiesItem);
                if (cacheactivities != null) {
                    activitiesRealmList.set(i, cacheactivities);
                } else {
                    activitiesRealmList.set(i, us_ixdelin_uvsense_models_PerformedActivityRealmProxy.copyOrUpdate(realm, activitiesItem, true, cache));
                }
            }
        } else {
            activitiesRealmList.clear();
            if (activitiesList != null) {
                for (int i = 0; i < activitiesList.size(); i++) {
                    PerformedActivity activitiesItem = activitiesList.get(i);
                    PerformedActivity cacheactivities = (PerformedActivity) cache.get(activitiesItem);
                    if (cacheactivities != null) {
                        activitiesRealmList.add(cacheactivities);
                    } else {
                        activitiesRealmList.add(us_ixdelin_uvsense_models_PerformedActivityRealmProxy.copyOrUpdate(realm, activitiesItem, true, cache));
                    }
                }
            }
        }
        realmObjectTarget.realmSet$numOfReadingPairs(realmObjectSource.realmGet$numOfReadingPairs());
        return realmObject;
    }

    /**
     * Returns "Invalid object" for a proxy whose row or Realm is no longer valid; otherwise each
     * field appears in braces. Links show only the class name or null and lists only their size,
     * so a row with three uvEntries contains RealmList<RealmEntry>[3].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AggregateDayData = proxy[");
        stringBuilder.append("{_ID:");
        stringBuilder.append(realmGet$_ID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{date:");
        stringBuilder.append(realmGet$date());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{address:");
        stringBuilder.append(realmGet$address());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalUV:");
        stringBuilder.append(realmGet$totalUV());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalUVA:");
        stringBuilder.append(realmGet$totalUVA());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalUVB:");
        stringBuilder.append(realmGet$totalUVB());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avgConditions:");
        stringBuilder.append(realmGet$avgConditions() != null ? "Conditions" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avgPollutants:");
        stringBuilder.append(realmGet$avgPollutants() != null ? "Pollutants" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avgPollen:");
        stringBuilder.append(realmGet$avgPollen() != null ? "Pollen" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uvIndexMin:");
        stringBuilder.append(realmGet$uvIndexMin() != null ? realmGet$uvIndexMin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uvIndexMax:");
        stringBuilder.append(realmGet$uvIndexMax() != null ? realmGet$uvIndexMax() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pollenMin:");
        stringBuilder.append(realmGet$pollenMin() != null ? realmGet$pollenMin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pollenMax:");
        stringBuilder.append(realmGet$pollenMax() != null ? realmGet$pollenMax() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{aqiMin:");
        stringBuilder.append(realmGet$aqiMin() != null ? realmGet$aqiMin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{aqiMax:");
        stringBuilder.append(realmGet$aqiMax() != null ? realmGet$aqiMax() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tempMin:");
        stringBuilder.append(realmGet$tempMin() != null ? realmGet$tempMin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tempMax:");
        stringBuilder.append(realmGet$tempMax() != null ? realmGet$tempMax() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{humidityMin:");
        stringBuilder.append(realmGet$humidityMin() != null ? realmGet$humidityMin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{humidityMax:");
        stringBuilder.append(realmGet$humidityMax() != null ? realmGet$humidityMax() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uvEntries:");
        stringBuilder.append("RealmList<RealmEntry>[").append(realmGet$uvEntries().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activities:");
        stringBuilder.append("RealmList<PerformedActivity>[").append(realmGet$activities().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{numOfReadingPairs:");
        stringBuilder.append(realmGet$numOfReadingPairs());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, table name and row index, the same three values equals compares, so
     * equal proxies get equal hashes. The row index is folded to 32 bits by XOR of its halves:
     * 4294967297 gives 4294967297 ^ 1 = 4294967296, which narrows to 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared exactly, so an unmanaged AggregateDayData is never equal to a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        us_ixdelin_uvsense_models_AggregateDayDataRealmProxy aAggregateDayData = (us_ixdelin_uvsense_models_AggregateDayDataRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aAggregateDayData.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aAggregateDayData.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With path and table matching, the row index alone decides equality.
        return proxyState.getRow$realm().getIndex() == aAggregateDayData.proxyState.getRow$realm().getIndex();
    }
}
