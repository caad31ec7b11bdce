/*
 * Describes an editable H2 schema: its parent is the database, and its children are grouped into
 * sequences, tables, views and routines. getFamilies hands those four groups out together in one
 * fixed order. importProperties rebuilds the schema's own properties from a string map, converting
 * each value with PropertyConverter and calling the matching setter. Child elements are not
 * touched by that import; only the fields set in the method change.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModSchema extends H2Schema, BasicModSchema, BasicModNamedElement {
    @Override
    @NotNull
    default H2ModDatabase getDatabase() {
        // The database is just the parent, as getParent is declared to return an H2ModDatabase.
        @NotNull H2ModDatabase result = getParent();
        return result;
    }
    @Override
    @NotNull
    H2ModDatabase getParent();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModSchema> getParentFamily();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModSequence> getSequences();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModTable> getTables();
    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends H2ModView> getViews();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModRoutine> getRoutines();
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // The order is fixed: sequences, tables, views, routines. Views come from an identifying
        // naming family, while the other three are plain naming families. Arrays.asList returns a
        // fixed-size list.
        @NotNull List list = Arrays.asList(getSequences(), getTables(), getViews(), getRoutines());
        return list;
    }
    @Override
    void setComment(@Nullable String comment);
    @Override
    void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);
    @Override
    void setCurrent(boolean current);
    @Override
    void setVisible(boolean visible);
    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
        final String current = _properties.get("Current");
        final String visible = _properties.get("Visible");
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        // The introspection timestamp is parsed by PropertyConverter.importDate and stays null
        // when the key is absent.
        setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
        // With no "Current" or "Visible" key, the schema is imported as neither current nor
        // visible.
        setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
        setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
    }
}
