/*
 * Defines the editable form of a trigger, whose parent is a table-like object reached through
 * getParent and getLikeTable. The trigger owns no child families. Its setters are where
 * importProperties writes. That method rebuilds the trigger's state from a string map of property
 * values. It converts each present entry with PropertyConverter and writes a fixed default for
 * each absent key, so every listed property is overwritten on each import.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModTrigger extends AseTrigger, BasicModTrigger, AseModSourceAware, AseModSchemaObject {
    @Override
    @NotNull
    AseModLikeTable getParent();

    @Override
    @NotNull
    ModNamingIdentifyingFamily<? extends AseModTrigger> getParentFamily();

    @Override
    default @NotNull AseModLikeTable getLikeTable() {
        // The like-table is the parent itself, so the two accessors always return the same object.
        return getParent();
    }

    @Override
    default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // A trigger has no child families, so a walk over families ends here.
        return Collections.emptyList();
    }


    @Override
    void setComment(@Nullable String comment);

    @Override
    void setStateNumber(int stateNumber);

    @Override
    void setSourceTextLength(int sourceTextLength);

    @Override
    void setTurn(@Nullable TrigTurn turn);

    @Override
    void setEvents(@NotNull Set<TrigEvent> events);


    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        // A key missing from the map yields null here, which selects the default in the matching
        // setter call below instead of a conversion.
        final String strObjectId = _properties.get("ObjectId");
        final String strName = _properties.get("Name");
        final String strNameSurrogate = _properties.get("NameSurrogate");
        final String strNameScripted = _properties.get("NameScripted");
        final String strNameQuoted = _properties.get("NameQuoted");
        final String strComment = _properties.get("Comment");
        final String strStateNumber = _properties.get("StateNumber");
        final String strSourceTextLength = _properties.get("SourceTextLength");
        final String strTurn = _properties.get("Turn");
        final String strEvents = _properties.get("Events");

        // Defaults are sentinels: ObjectId Long.MIN_VALUE, StateNumber -1, SourceTextLength 0,
        // name flags false. These match the values the export methods in this package leave out,
        // so an unset value stays unset across a round trip.
        setObjectId(strObjectId != null ? PropertyConverter.importLong(strObjectId) : Long.MIN_VALUE);
        setName(strName != null ? PropertyConverter.importString(strName) : ModelConsts.NO_NAME);
        setNameSurrogate(strNameSurrogate != null ? PropertyConverter.importBoolean(strNameSurrogate) : false);
        setNameScripted(strNameScripted != null ? PropertyConverter.importBoolean(strNameScripted) : false);
        setNameQuoted(strNameQuoted != null ? PropertyConverter.importBoolean(strNameQuoted) : false);
        setComment(strComment != null ? PropertyConverter.importString(strComment) : null);
        setStateNumber(strStateNumber != null ? PropertyConverter.importInt(strStateNumber) : -1);
        setSourceTextLength(strSourceTextLength != null ? PropertyConverter.importInt(strSourceTextLength) : 0);
        setTurn(strTurn != null ? PropertyConverter.importTrigTurn(strTurn) : null);
        // Given only a Name entry, the trigger ends with ObjectId Long.MIN_VALUE, StateNumber -1,
        // SourceTextLength 0, no turn and an empty event set. Events get an empty set rather than
        // null because setEvents takes a non-null set.
        setEvents(strEvents != null ? PropertyConverter.importSetOfTrigEvent(strEvents) : Collections.emptySet());
    }
}
