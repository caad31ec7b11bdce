/*
 * Writable trigger in the Postgres model whose parent is a stored-table-like element, with the
 * schema reached through that parent. Setters cover timing, events, fire mode, the called routine,
 * the condition and the deferral flags. importProperties fills all of these, plus the inherited
 * name and id setters, from a string map in one pass.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTrigger;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 
 * Modifiable persistent interface
 */
public interface PgModTrigger extends PgTrigger, PgGPlumBaseModTrigger
{
    @Override
    @NotNull
    PgModLikeStoredTable getParent();

    /**
     * Returns the same object as getParent, so code typed against the trigger's table accessor
     * gets the modifiable type.
     */
    @Override
    @NotNull
    default PgModLikeStoredTable getLikeStoredTable()
    {
        return getParent();
    }

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends PgModTrigger> getParentFamily();

    /**
     * Resolves the schema in two hops, trigger to table to schema, so it always matches the owning
     * table's schema.
     */
    @Override
    @NotNull
    default PgModSchema getSchema()
    {
        return getLikeStoredTable().getSchema();
    }

    /**
     * A trigger owns no child families, so callers that iterate families get nothing beneath it.
     */
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies()
    {
        return Collections.emptyList();
    }

    @Override
    void setComment(@Nullable String _v);

    @Override
    void setStateNumber(long _v);

    @Override
    void setTurn(@Nullable TrigTurn _v);

    @Override
    void setEvents(@NotNull Set<TrigEvent> _v);

    @Override
    void setFireMode(@Nullable PgFireMode _v);

    @Override
    void setCallRoutineId(long _v);

    @Override
    void setCondition(@Nullable String _v);

    void setDeferrable(boolean _v);

    void setInitiallyDeferred(boolean _v);

    @Override
    default void importProperties(@NotNull final Map<String, String> _properties)
    {
        // Every key is looked up by its exact, case-sensitive name. A key that is absent or mapped
        // to null yields null here, and the matching setter below then receives a default instead.
        final String objectId = _properties.get("ObjectId");
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String stateNumber = _properties.get("StateNumber");
        final String turn = _properties.get("Turn");
        final String events = _properties.get("Events");
        final String fireMode = _properties.get("FireMode");
        final String callRoutineId = _properties.get("CallRoutineId");
        final String condition = _properties.get("Condition");
        final String deferrable = _properties.get("Deferrable");
        final String initiallyDeferred = _properties.get("InitiallyDeferred");

        // Absent keys fall back to these defaults: Long.MIN_VALUE for ObjectId,
        // ModelConsts.NO_NAME for Name, false for the boolean flags, 0 for the numbers, and null
        // for Comment, Turn, FireMode and Condition. For example, a map holding only Name sets
        // that name and leaves every other property at these defaults.
        setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
        setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
        // The events setter is declared non-null, so an absent key gives Collections.emptySet(),
        // which is immutable.
        setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
        setFireMode(fireMode != null ? PropertyConverter.importPgFireMode(fireMode) : null);
        setCallRoutineId(callRoutineId != null ? PropertyConverter.importLong(callRoutineId) : 0L);
        setCondition(condition != null ? PropertyConverter.importString(condition) : null);
        setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
        setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    }
}
