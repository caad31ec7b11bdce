/*
 * Describes an editable H2 table column. The column belongs to a table, reaches its schema through
 * that table, and has no child families. importProperties fills the position, name fields,
 * comment, data type, not-null flag, sequence identity and default expression from a string map.
 * Each value is converted with PropertyConverter and passed to its setter, and every property gets
 * a value on each call, present or not.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModTableColumn extends H2TableColumn, H2ModLikeColumn, BasicModTableColumn {
    @Override
    @NotNull
    default H2ModTable getTable() {
        // The table is just the parent, since getParent is declared to return an H2ModTable.
        @NotNull H2ModTable result = getParent();
        return result;
    }
    @Override
    @NotNull
    H2ModTable getParent();
    @Override
    @NotNull
    ModPositioningNamingFamily<? extends H2ModTableColumn> getParentFamily();
    @Override
    @NotNull
    default H2ModSchema getSchema() {
        // The schema is two steps away: the column's table, then that table's parent. A column
        // therefore always reports the same schema as its table.
        @NotNull H2ModSchema result = getTable().getSchema();
        return result;
    }
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // Columns are leaves, so the family list is always empty.
        @NotNull List list = Collections.emptyList();
        return list;
    }
    @Override
    void setPosition(short position);
    @Override
    void setComment(@Nullable String comment);
    @Override
    void setDataType(@NotNull DataType dataType);
    @Override
    void setNotNull(boolean notNull);
    @Override
    void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);
    @Override
    void setDefaultExpression(@Nullable String defaultExpression);
    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        final String position = _properties.get("Position");
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String dataType = _properties.get("DataType");
        final String notNull = _properties.get("NotNull");
        final String sequenceIdentity = _properties.get("SequenceIdentity");
        final String defaultExpression = _properties.get("DefaultExpression");
        // The position is parsed as a short and set first. A column imported without "Position"
        // gets position 0.
        setPosition(position != null ? PropertyConverter.importShort(position) : 0);
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        // A missing data type becomes ModelConsts.NO_DATA_TYPE, not null, because setDataType
        // takes a @NotNull argument.
        setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
        setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
        // The sequence identity and the default expression both stay null when their keys are
        // absent, and "NotNull" defaults to false.
        setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
        setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    }
}
