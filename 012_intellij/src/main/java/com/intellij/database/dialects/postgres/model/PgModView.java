/*
 * Writable Postgres view that sits directly in a schema and owns three child families: columns,
 * rules and triggers. Setters cover the owner, the system and faceless flags, source text length,
 * errors, validity and the check option. importProperties restores most of these from a string
 * map. Its schema is simply its parent, while triggers and view columns reach the schema through
 * their owner.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgCheckOption;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 
 * Modifiable persistent interface
 */
public interface PgModView extends PgView, PgGPlumBaseModView, PgModLikeStoredTable
{
    @Override
    @NotNull
    PgModSchema getParent();

    /**
     * The parent is the schema itself, so no further hop is needed.
     */
    @Override
    @NotNull
    default PgModSchema getSchema()
    {
        return getParent();
    }

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends PgModView> getParentFamily();

    @Override
    @NotNull
    ModPositioningNamingFamily<? extends PgModViewColumn> getColumns();

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends PgModRule> getRules();

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends PgModTrigger> getTriggers();

    /**
     * Returns the families in a fixed order, columns then rules then triggers, as a fixed-size
     * list that cannot be added to or removed from.
     */
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies()
    {
        return Arrays.asList(getColumns(), getRules(), getTriggers());
    }

    @Override
    void setComment(@Nullable String _v);

    @Override
    void setOwner(@Nullable String _v);

    @Override
    void setFaceless(boolean _v);

    @Override
    void setSystem(boolean _v);

    @Override
    void setStateNumber(long _v);

    @Override
    void setSourceTextLength(int _v);

    @Override
    void setErrors(@NotNull List<SourceError> _v);

    /**
     * Varargs form that wraps its arguments with Arrays.asList and delegates to the list setter. A
     * call with no arguments passes an empty list.
     */
    @Override
    default void setErrors(SourceError ... _v)
    {
        setErrors(Arrays.asList(_v));
    }

    @Override
    void setInvalid(boolean _v);

    void setCheckOption(@NotNull PgCheckOption _v);

    @Override
    default void importProperties(@NotNull final Map<String, String> _properties)
    {
        // Errors are not among the keys read here, so importing does not touch them.
        final String objectId = _properties.get("ObjectId");
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String owner = _properties.get("Owner");
        final String faceless = _properties.get("Faceless");
        final String system = _properties.get("System");
        final String stateNumber = _properties.get("StateNumber");
        final String sourceTextLength = _properties.get("SourceTextLength");
        final String invalid = _properties.get("Invalid");
        final String checkOption = _properties.get("CheckOption");

        // Absent keys default to Long.MIN_VALUE for ObjectId, NO_NAME for Name, false for every
        // flag, 0 for StateNumber and SourceTextLength, and null for Comment and Owner.
        setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        setOwner(owner != null ? PropertyConverter.importString(owner) : null);
        setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
        setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
        setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
        // SourceTextLength is parsed as an int, so it is limited to int range, unlike the long
        // StateNumber.
        setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
        setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
        // The check option setter is declared non-null, so a missing key maps to
        // PgCheckOption.NONE rather than null.
        setCheckOption(checkOption != null ? PropertyConverter.importPgCheckOption(checkOption) : PgCheckOption.NONE);
    }
}
