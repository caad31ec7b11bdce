/*
 * Writable user mapping that sits under a foreign server and holds a nullable user, a list of
 * option strings and a comment. It has no child families. importProperties copies the name, id,
 * comment, user and options from a string map, using defaults for absent keys.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 
 * Modifiable persistent interface
 */
public interface PgModUserMapping extends PgUserMapping, BasicModNamedElement, BasicModIdentifiedElement
{
    @Override
    @NotNull
    PgModForeignServer getParent();

    /**
     * Alias for getParent that returns the owning foreign server in its modifiable type.
     */
    @Override
    @NotNull
    default PgModForeignServer getForeignServer()
    {
        return getParent();
    }

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends PgModUserMapping> getParentFamily();

    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies()
    {
        return Collections.emptyList();
    }

    @Override
    void setComment(@Nullable String _v);

    void setUser(@Nullable String _v);

    void setOptions(@NotNull List<String> _v);

    /**
     * Wraps the arguments with Arrays.asList, a fixed-size list backed by the array. For example,
     * setOptions("a", "b") passes a two-element list, and a call with no arguments passes an empty
     * one. A null array makes Arrays.asList throw NullPointerException.
     */
    default void setOptions(String ... _v)
    {
        setOptions(Arrays.asList(_v));
    }

    @Override
    default void importProperties(@NotNull final Map<String, String> _properties)
    {
        final String objectId = _properties.get("ObjectId");
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String user = _properties.get("User");
        final String options = _properties.get("Options");

        // Absent keys fall back to Long.MIN_VALUE for ObjectId, NO_NAME for Name, false for the
        // three name flags, and null for Comment and User.
        setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        setUser(user != null ? PropertyConverter.importString(user) : null);
        // The options setter is declared non-null, so an absent key gives the immutable
        // Collections.emptyList().
        setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
    }
}
