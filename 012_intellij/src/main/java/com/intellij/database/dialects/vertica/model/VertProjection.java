/*
 * Describes a projection element that hangs under a table and has columns as its only children.
 * Table and schema are both reached through the parent, and either can be null when no table is
 * attached. Export writes only properties that differ from their defaults, in the same order as
 * getPropertyNames.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertProjection extends VertSourceAware, DasTableChild, BasicIdentifiedElement, BasicNamedElement, VertMixinProjection {

  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.PROJECTION;
  }

  @Override
  @Nullable
  default VertTable getTable() {
    // The table is the parent itself, so a detached projection has no table.
    return getParent();
  }

  @Override
  @Nullable
  VertTable getParent();

  @Nullable
  default VertTable getMajorObject() {
    // The table serves as the major object, so it shares the table's null case.
    return getTable();
  }

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends VertProjection> getParentFamily() {
    // By default no parent family is reported, so the projection is not placed in a family on the
    // table through this getter.
    return null;
  }

  @Override
  @Nullable
  default VertSchema getSchema() {
    VertTable table = getTable();
    // Guards the detached case: with no table the schema is null rather than a
    // NullPointerException.
    return table != null ? table.getSchema() : null;
  }

  @NotNull
  PositioningNamingFamily<@NotNull ? extends VertProjectionColumn> getColumns();

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // Keep this list in step with getFamilies, which returns the matching column family.
    return Collections.singletonList(ObjectKind.COLUMN);
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getColumns());
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  /**
   * Projections report no source text length by default.
   */
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  default boolean isSuperProjection() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an unset id, so a projection without an id writes no ObjectId entry.
    long ObjectId = getObjectId();
    if (ObjectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(ObjectId));

    String Name = getName();
    // The name is compared by reference, so only the shared NO_NAME instance is skipped; an equal
    // string built elsewhere would still be written.
    if (Name != null && Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(Name));

    boolean NameSurrogate = isNameSurrogate();
    if (NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(NameSurrogate));

    boolean NameScripted = isNameScripted();
    if (NameScripted) consumer.accept("NameScripted", PropertyConverter.export(NameScripted));

    boolean NameQuoted = isNameQuoted();
    if (NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(NameQuoted));

    String Comment = getComment();
    if (Comment != null) consumer.accept("Comment", PropertyConverter.export(Comment));

    int SourceTextLength = getSourceTextLength();
    // With the default getter returning 0 this entry is never written; only an override that
    // returns a nonzero length adds it.
    if (SourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(SourceTextLength));

    boolean SuperProjection = isSuperProjection();
    // Likewise written only when an override reports true, since the default is false.
    if (SuperProjection) consumer.accept("SuperProjection", PropertyConverter.export(SuperProjection));
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Names follow the same order as the writes in exportProperties; keep both lists aligned when
    // adding a property.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "SuperProjection");
  }
}
