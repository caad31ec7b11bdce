/*
 * Defines the editable form of a view, a table-like object whose parent is a schema and which owns
 * two child families, its columns and its triggers. getSchema and getFamilies are derived from
 * these accessors. importProperties fills the view's state from a string map of property values,
 * converting each present key with PropertyConverter and writing a default for each missing one.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModView extends AseView, AseModLikeTable, BasicModView, AseModSourceAware {
    @Override
    @NotNull
    AseModSchema getParent();

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends AseModView> getParentFamily();

    @Override
    @NotNull
    ModPositioningNamingFamily<? extends AseModViewColumn> getColumns();

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends AseModTrigger> getTriggers();

    @Override
    default @NotNull AseModSchema getSchema() {
        // The schema is the parent itself, so the two can never differ.
        return getParent();
    }

    @Override
    default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // Columns come first, then triggers. The list is fixed-size and built anew on each call
        // from the current family objects.
        return Arrays.asList(
            getColumns(), getTriggers()
        );
    }


    @Override
    void setComment(@Nullable String comment);

    @Override
    void setStateNumber(int stateNumber);

    @Override
    void setSystem(boolean system);

    @Override
    void setSourceTextLength(int sourceTextLength);


    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        // Each lookup returns null when the key is absent, which picks the default on the matching
        // setter call below.
        final String strObjectId = _properties.get("ObjectId");
        final String strName = _properties.get("Name");
        final String strNameSurrogate = _properties.get("NameSurrogate");
        final String strNameScripted = _properties.get("NameScripted");
        final String strNameQuoted = _properties.get("NameQuoted");
        final String strComment = _properties.get("Comment");
        final String strStateNumber = _properties.get("StateNumber");
        final String strSystem = _properties.get("System");
        final String strSourceTextLength = _properties.get("SourceTextLength");

        // Every setter runs on each import, so a property left out of the map resets to its
        // default instead of keeping an earlier value.
        setObjectId(strObjectId != null ? PropertyConverter.importLong(strObjectId) : Long.MIN_VALUE);
        setName(strName != null ? PropertyConverter.importString(strName) : ModelConsts.NO_NAME);
        setNameSurrogate(strNameSurrogate != null ? PropertyConverter.importBoolean(strNameSurrogate) : false);
        setNameScripted(strNameScripted != null ? PropertyConverter.importBoolean(strNameScripted) : false);
        setNameQuoted(strNameQuoted != null ? PropertyConverter.importBoolean(strNameQuoted) : false);
        setComment(strComment != null ? PropertyConverter.importString(strComment) : null);
        setStateNumber(strStateNumber != null ? PropertyConverter.importInt(strStateNumber) : -1);
        // For a map holding only Name and System, those two are converted and the rest fall back:
        // ObjectId Long.MIN_VALUE, StateNumber -1, SourceTextLength 0, comment null, name flags
        // false.
        setSystem(strSystem != null ? PropertyConverter.importBoolean(strSystem) : false);
        setSourceTextLength(strSourceTextLength != null ? PropertyConverter.importInt(strSourceTextLength) : 0);
    }
}
