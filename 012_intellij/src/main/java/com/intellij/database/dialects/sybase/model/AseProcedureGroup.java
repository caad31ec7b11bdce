/*
 * Describes a procedure group as a major object of kind PACKAGE. Its parent, and so its schema, is
 * a nullable schema, and its only child family holds its procedures. It has no parent family. By
 * default its comment is null and its state number -1. exportProperties writes each property only
 * when it differs from its default.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseProcedureGroup extends AseMajorObject {
    @Override
    default @Nullable AseSchema getSchema() {
        // The schema is simply the parent, null when the group has none.
        return getParent();
    }

    @Override
    @Nullable
    AseSchema getParent();

    @Override
    default @NotNull ObjectKind getKind() {
        return ObjectKind.PACKAGE;
    }

    @Override
    default @Nullable NamingIdentifyingFamily<@NotNull ? extends AseProcedureGroup> getParentFamily() {
        return null;
    }

    @NotNull
    PositioningNamingFamily<@NotNull ? extends AseProcedure> getProcedures();

    @Override
    default @NotNull List<ObjectKind> getFamilyKinds() {
        // The one family kind, ROUTINE, lines up with the one family from getFamilies, the
        // procedures.
        return Collections.singletonList(ObjectKind.ROUTINE);
    }

    @Override
    default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
        return Collections.singletonList(getProcedures());
    }


    @Override
    default @Nullable String getComment() {
        return null;
    }

    @Override
    default int getStateNumber() {
        // -1 is the unset marker that exportProperties skips and that the import methods assign
        // when StateNumber is absent.
        return -1;
    }


    @Override
    default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        final long objectId = getObjectId();
        // Long.MIN_VALUE marks an unset object id, the same default the import methods assign, so
        // a group without an id emits no ObjectId entry.
        if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));

        final String name = getName();
        if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));

        final boolean nameSurrogate = isNameSurrogate();
        if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));

        final boolean nameScripted = isNameScripted();
        if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));

        final boolean nameQuoted = isNameQuoted();
        if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));

        final String comment = getComment();
        if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));

        final int stateNumber = getStateNumber();
        // With the default methods unchanged, comment and state number are never written, so a
        // group with id 42 and name g1 exports only ObjectId and Name.
        if (stateNumber != -1) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    @Override
    default @NotNull List<String> getPropertyNames() {
        // Same keys, in the same order, as exportProperties.
        return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber");
    }
}
