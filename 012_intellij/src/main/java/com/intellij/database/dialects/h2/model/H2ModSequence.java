/*
 * Describes an editable H2 sequence, a leaf element that belongs to a schema and has no child
 * families. Its properties can be loaded from a string map. Each value is converted with
 * PropertyConverter and passed to the matching setter, so one call replaces the sequence's whole
 * property set.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModSequence extends H2Sequence, BasicModNamedElement {
    @Override
    @NotNull
    default H2ModSchema getSchema() {
        // The schema is the parent, whose declared type is H2ModSchema.
        @NotNull H2ModSchema result = getParent();
        return result;
    }
    @Override
    @NotNull
    H2ModSchema getParent();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModSequence> getParentFamily();
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // A sequence has no child families, so the list is always empty.
        @NotNull List list = Collections.emptyList();
        return list;
    }
    @Override
    void setComment(@Nullable String comment);
    void setIdentity(@Nullable SequenceIdentity identity);
    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String identity = _properties.get("Identity");
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        // The identity text is parsed by importSequenceIdentity; without an "Identity" key the
        // identity becomes null.
        setIdentity(identity != null ? PropertyConverter.importSequenceIdentity(identity) : null);
    }
}
