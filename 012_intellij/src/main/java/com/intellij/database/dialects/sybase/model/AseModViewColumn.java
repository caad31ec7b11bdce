/*
 * Defines the editable form of a view column, kept in a positioned, named family under its view.
 * The view and schema are reached by walking up from getParent, and the column owns no child
 * families. importProperties rebuilds its state from a string map, converting each present
 * property with PropertyConverter and applying a fixed default for each absent one.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModViewColumn extends AseViewColumn, AseModLikeColumn, BasicModTableOrViewColumn {
    @Override
    @NotNull
    AseModView getParent();

    @Override
    @NotNull
    ModPositioningNamingFamily<? extends AseModViewColumn> getParentFamily();

    @Override
    default @NotNull AseModView getView() {
        // The owning view is the parent itself.
        return getParent();
    }

    @Override
    default @NotNull AseModSchema getSchema() {
        // The view's getSchema returns the view's parent, so a column's schema is its grandparent.
        return getView().getSchema();
    }

    @Override
    default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // Columns hold no children, so the family list is empty.
        return Collections.emptyList();
    }


    @Override
    void setPosition(short position);

    @Override
    void setComment(@Nullable String comment);

    @Override
    void setDataType(@NotNull DataType dataType);

    @Override
    void setComputed(boolean computed);

    @Override
    void setNotNull(boolean notNull);


    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        // Absent keys read as null and select the defaults in the setter calls below.
        final String strPosition = _properties.get("Position");
        final String strName = _properties.get("Name");
        final String strNameSurrogate = _properties.get("NameSurrogate");
        final String strNameScripted = _properties.get("NameScripted");
        final String strNameQuoted = _properties.get("NameQuoted");
        final String strComment = _properties.get("Comment");
        final String strDataType = _properties.get("DataType");
        final String strComputed = _properties.get("Computed");
        final String strNotNull = _properties.get("NotNull");

        // Position is converted to a short, matching setPosition, and falls back to (short) 0 when
        // missing.
        setPosition(strPosition != null ? PropertyConverter.importShort(strPosition) : (short) 0);
        setName(strName != null ? PropertyConverter.importString(strName) : ModelConsts.NO_NAME);
        setNameSurrogate(strNameSurrogate != null ? PropertyConverter.importBoolean(strNameSurrogate) : false);
        setNameScripted(strNameScripted != null ? PropertyConverter.importBoolean(strNameScripted) : false);
        setNameQuoted(strNameQuoted != null ? PropertyConverter.importBoolean(strNameQuoted) : false);
        setComment(strComment != null ? PropertyConverter.importString(strComment) : null);
        // A missing DataType becomes the NO_DATA_TYPE constant instead of null, since setDataType
        // takes a non-null value.
        setDataType(strDataType != null ? PropertyConverter.importDataType(strDataType) : ModelConsts.NO_DATA_TYPE);
        setComputed(strComputed != null ? PropertyConverter.importBoolean(strComputed) : false);
        // For a map holding only Name and DataType, the column ends at position 0 with no comment,
        // Computed and NotNull false, and every name flag false.
        setNotNull(strNotNull != null ? PropertyConverter.importBoolean(strNotNull) : false);
    }
}
