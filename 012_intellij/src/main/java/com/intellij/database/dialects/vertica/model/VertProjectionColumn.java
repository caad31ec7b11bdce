/*
 * Describes a leaf column of a projection: it has a kind, a name, a position and a data type, and
 * no children. Its schema is found through the parent projection and that projection's table, and
 * any link can be null. By default position, comment and data type all hold their empty values.
 * Export therefore writes only what an implementation overrides, plus the name and any set name
 * flags.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTypedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertProjectionColumn extends BasicTypedElement, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Nullable
  default VertProjection getProjection() {
    // The projection is the parent itself, and it is null when the column is detached.
    return getParent();
  }

  @Override
  @Nullable
  VertProjection getParent();

  @Override
  @Nullable
  default PositioningNamingFamily<@NotNull ? extends VertProjectionColumn> getParentFamily() {
    // No parent family is reported by default.
    return null;
  }

  @Override
  @Nullable
  default VertSchema getSchema() {
    VertProjection projection = getProjection();
    // Follows column, then projection, then table, then schema; any null link yields null.
    return projection != null ? projection.getSchema() : null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // Empty because a projection column is a leaf with no child kinds.
    return Collections.emptyList();
  }

  /**
   * Projection columns have no child families.
   *
   * @return empty list
   */
  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Zero is the default and also the value export skips, so an unpositioned column writes no
    // Position.
    return 0;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default DataType getDataType() {
    // NO_DATA_TYPE is the sentinel that export leaves out.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Only values that differ from their defaults are written. A column named a with all other
    // defaults exports just Name.
    short Position = getPosition();
    if (Position != 0) consumer.accept("Position", PropertyConverter.export(Position));

    String Name = getName();
    // The NO_NAME check uses reference equality, so only that exact constant is skipped.
    if (Name != null && Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(Name));

    boolean NameSurrogate = isNameSurrogate();
    if (NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(NameSurrogate));

    boolean NameScripted = isNameScripted();
    if (NameScripted) consumer.accept("NameScripted", PropertyConverter.export(NameScripted));

    boolean NameQuoted = isNameQuoted();
    if (NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(NameQuoted));

    String Comment = getComment();
    if (Comment != null) consumer.accept("Comment", PropertyConverter.export(Comment));

    DataType DataType = getDataType();
    // Skips both null and the NO_DATA_TYPE sentinel, so only a real type is written.
    if (DataType != null && DataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(DataType));
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Unlike a projection there is no ObjectId here; order matches the writes above.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
