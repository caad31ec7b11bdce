/*
 * Describes an editable H2 routine in the model. The routine reaches its schema through its parent
 * and exposes its arguments as its only child family. It fills its own state from a string map:
 * each entry is converted with PropertyConverter and passed to the matching abstract setter. An
 * implementation therefore supplies only the accessors and setters, and the default methods
 * connect them.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModRoutine extends H2Routine, BasicModRoutine, H2ModSourceAware, BasicModNamedElement {
    @Override
    @NotNull
    default H2ModSchema getSchema() {
        // The schema is just the parent, since getParent is declared to return an H2ModSchema.
        @NotNull H2ModSchema result = getParent();
        return result;
    }
    @Override
    @NotNull
    H2ModSchema getParent();
    @Override
    @NotNull
    ModNamingFamily<? extends H2ModRoutine> getParentFamily();
    @Override
    @NotNull
    ModPositioningNamingFamily<? extends H2ModArgument> getArguments();
    @Override
    @NotNull
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        // The arguments family, which is ordered by position, is the only child family, wrapped in
        // a one-element list that cannot be modified. The raw List lets that list be returned as
        // the wildcard family-list type.
        @NotNull List list = Collections.singletonList(getArguments());
        return list;
    }
    @Override
    void setComment(@Nullable String comment);
    @Override
    void setSourceTextLength(int sourceTextLength);
    @Override
    void setRoutineKind(@NotNull DasRoutine.Kind routineKind);
    @Override
    default void importProperties(@NotNull Map<String, String> _properties) {
        final String name = _properties.get("Name");
        final String nameSurrogate = _properties.get("NameSurrogate");
        final String nameScripted = _properties.get("NameScripted");
        final String nameQuoted = _properties.get("NameQuoted");
        final String comment = _properties.get("Comment");
        final String sourceTextLength = _properties.get("SourceTextLength");
        final String routineKind = _properties.get("RoutineKind");
        // A missing name becomes ModelConsts.NO_NAME, never null.
        setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        setComment(comment != null ? PropertyConverter.importString(comment) : null);
        setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
        setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
    }
}
