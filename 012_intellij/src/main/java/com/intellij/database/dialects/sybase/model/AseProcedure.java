/*
 * Describes a stored procedure as a read-only model element that lives inside a procedure group,
 * not directly in a schema. Its group, major object and schema are all derived from the nullable
 * parent, and its only child family holds the arguments. Position, comment and source length
 * default to constants. exportProperties writes out only the properties that differ from their
 * defaults, under the keys listed by getPropertyNames.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseProcedure extends AseRoutine, BasicOverloadable, BasicMinorObject, BasicArrangedElement, AseMixinProcedure {
    default @Nullable AseProcedureGroup getProcedureGroup() {
        // The group is the parent, which may be null, so callers must handle a procedure without a
        // group.
        return getParent();
    }

    @Override
    @Nullable
    AseProcedureGroup getParent();

    @Override
    default @NotNull ObjectKind getKind() {
        return ObjectKind.ROUTINE;
    }

    @Override
    default @Nullable AseProcedureGroup getMajorObject() {
        // The major object is the same group, so getProcedureGroup, getParent and getMajorObject
        // all yield one object.
        return getProcedureGroup();
    }

    @Override
    default @Nullable PositioningNamingFamily<@NotNull ? extends AseProcedure> getParentFamily() {
        // No parent family is returned; procedures are listed in the group's getProcedures family.
        return null;
    }

    @Override
    default @Nullable AseSchema getSchema() {
        AseProcedureGroup procedureGroup = getProcedureGroup();
        // The schema is looked up through the group; with no group the result is null rather than
        // an exception.
        return procedureGroup != null ? procedureGroup.getSchema() : null;
    }

    @Override
    @NotNull
    PositioningNamingFamily<@NotNull ? extends AseArgument> getArguments();

    @Override
    default @NotNull List<ObjectKind> getFamilyKinds() {
        // The single family kind matches the single family, the arguments, returned by
        // getFamilies.
        return Collections.singletonList(ObjectKind.ARGUMENT);
    }

    @Override
    default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
        return Collections.singletonList(getArguments());
    }


    @Override
    default short getPosition() {
        return 0;
    }

    @Override
    default @Nullable String getComment() {
        return null;
    }

    @Override
    default int getSourceTextLength() {
        return 0;
    }


    @Override
    default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        // Each property is emitted only when it differs from its default. With the constant
        // defaults above, a procedure named p1 with no name flags exports just the Name entry.
        final short position = getPosition();
        if (position != 0) consumer.accept("Position", PropertyConverter.export(position));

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

        final int sourceTextLength = getSourceTextLength();
        if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }

    @Override
    default @NotNull List<String> getPropertyNames() {
        // Keys appear in the same order as in exportProperties. ObjectId and StateNumber are not
        // among a procedure's properties.
        return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength");
    }


    @Override
    default DasRoutine.Kind getRoutineKind() {
        // The object kind stays ROUTINE; this narrower routine kind marks it as a procedure.
        return DasRoutine.Kind.PROCEDURE;
    }
}
