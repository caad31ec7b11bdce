/*
 * Describes an editable H2 table. It belongs to a schema and owns six child families: columns,
 * indices, keys, foreign keys, checks and triggers. getFamilies presents those families as one
 * list. importProperties restores the table's own properties from a string map with
 * PropertyConverter, setting every property on each call. Children are reached only through their
 * families and are not changed by the import.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModTable extends H2Table, H2ModLikeTable {
    @Override
    @NotNull
    default H2ModSchema getSchema() {
        // The schema is the parent, which getParent declares as an H2ModSchema.
        @NotNull H2ModSchema result = getParent();
        return result;
    }
    @Override
    @NotNull
    H2ModSchema getParent();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModTable> getParentFamily();
    @Override
    @NotNull
    ModPositioningNamingFamily<? extends H2ModTableColumn> getColumns();
    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends H2ModIndex> getIndices();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModKey> getKeys();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModForeignKey> getForeignKeys();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModCheck> getChecks();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModTrigger> getTriggers();
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // The families come in a fixed order: columns, indices, keys, foreign keys, checks,
        // triggers. Columns form a positioning family, indices an identifying one, and the rest
        // plain naming families.
        @NotNull List list = Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers());
        return list;
    }
    @Override
    void setComment(@Nullable String comment);
    @Override
    void setSystem(boolean system);
    void setTemporary(boolean temporary);
    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String system = _properties.get("System");
        final String temporary = _properties.get("Temporary");
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        // Without "System" and "Temporary" keys, the table is imported as a non-system,
        // non-temporary table.
        setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
        setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
    }
}
