/*
 * Describes a database role as a named, identified leaf element whose parent is a database. It
 * reports kind ROLE and has no children. Export emits its id, name, name flags and comment, each
 * only when it differs from its default.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertRole extends BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ROLE;
  }

  @Override
  @Nullable
  default VertDatabase getDatabase() {
    // The database is the parent, so it is null for a role not attached to a database.
    return getParent();
  }

  @Override
  @Nullable
  VertDatabase getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends VertRole> getParentFamily() {
    // No parent family is reported by default.
    return null;
  }

  /**
   * Roles have no child kinds.
   */
  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  /**
   * Roles have no child families.
   */
  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Nullable
  @Override
  default String getComment() {
    // Roles report no comment by default, so export skips Comment unless an implementation
    // overrides this.
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE is treated as an unset id and is not written.
    long ObjectId = getObjectId();
    if (ObjectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(ObjectId));

    String Name = getName();
    // Reference comparison: only the shared NO_NAME constant is skipped.
    if (Name != null && Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(Name));

    boolean NameSurrogate = isNameSurrogate();
    if (NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(NameSurrogate));

    boolean NameScripted = isNameScripted();
    if (NameScripted) consumer.accept("NameScripted", PropertyConverter.export(NameScripted));

    boolean NameQuoted = isNameQuoted();
    if (NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(NameQuoted));

    String Comment = getComment();
    // With the default null comment this write never happens.
    if (Comment != null) consumer.accept("Comment", PropertyConverter.export(Comment));
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Order matches the writes in exportProperties; keep both in step when adding a property.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment");
  }
}
