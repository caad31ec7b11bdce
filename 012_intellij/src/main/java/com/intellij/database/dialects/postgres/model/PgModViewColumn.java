/*
 * Writable view column whose parent is a view, with the schema reached through that view. Columns
 * sit in a positioning family and own no child families. importProperties reads the position, name
 * flags, comment, data type, nullability and state number from a string map.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModViewColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 
 * Modifiable persistent interface
 */
public interface PgModViewColumn extends PgViewColumn, PgGPlumBaseModViewColumn
{
    @Override
    @NotNull
    PgModView getParent();

    /**
     * Alias for getParent that returns the owning view in its modifiable type.
     */
    @Override
    @NotNull
    default PgModView getView()
    {
        return getParent();
    }

    @Override
    @NotNull
    ModPositioningNamingFamily<? extends PgModViewColumn> getParentFamily();

    @Override
    @NotNull
    default PgModSchema getSchema()
    {
        // Resolves the schema in two hops, column to view to schema; the view itself returns its
        // parent as the schema.
        return getView().getSchema();
    }

    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies()
    {
        return Collections.emptyList();
    }

    @Override
    void setPosition(short _v);

    @Override
    void setComment(@Nullable String _v);

    @Override
    void setDataType(@NotNull DataType _v);

    @Override
    void setNotNull(boolean _v);

    @Override
    void setStateNumber(long _v);

    @Override
    default void importProperties(@NotNull final Map<String, String> _properties)
    {
        // Unlike triggers and views, no ObjectId is read here; a column is placed by Position
        // instead, which is parsed as a short.
        final String position = _properties.get("Position");
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String dataType = _properties.get("DataType");
        final String notNull = _properties.get("NotNull");
        final String stateNumber = _properties.get("StateNumber");

        // A missing Position becomes 0. For example, a map holding only Name yields position 0,
        // that name, NO_DATA_TYPE, a notNull flag of false and a state number of 0.
        setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        // The data type setter is declared non-null, so an absent DataType maps to
        // ModelConsts.NO_DATA_TYPE instead of null.
        setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
        setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
        setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    }
}
