/*
 * Models a Vertica database sitting under a `VertRoot`. It owns four child families: schemas,
 * H-schemas, users and roles. `getFamilyKinds` and `getFamilies` report these in matching order,
 * so the kind at each position describes the family at that position. Property export writes only
 * non-default values, under the names listed by `getPropertyNames`.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMateDatabase;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertDatabase extends BasicMateDatabase, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  /**
   * Just the parent under a more specific name; null when the database is not attached to a root.
   */
  default @Nullable VertRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable VertRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull VertDatabase> getParentFamily() {
    return null;
  }

  @Override
  @NotNull NamingIdentifyingFamily<? extends @NotNull VertSchema> getSchemas();

  /**
   * Reported under `ObjectKind.EXTERNAL_SCHEMA` in `getFamilyKinds`.
   */
  @NotNull NamingIdentifyingFamily<? extends @NotNull VertHSchema> getHSchemas();

  @NotNull NamingIdentifyingFamily<? extends @NotNull VertUser> getUsers();

  @NotNull NamingIdentifyingFamily<? extends @NotNull VertRole> getRoles();

  /**
   * Looks up an element by numeric object id; null when nothing matches.
   */
  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Order must match `getFamilies`: schemas, external schemas, users, roles. Reordering one list
    // without the other pairs kinds with the wrong families.
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA, ObjectKind.USER, ObjectKind.ROLE);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    // Calls the four family getters on each invocation and wraps their results in a fixed-size
    // list.
    return Arrays.<Family<? extends @NotNull BasicElement>>asList(getSchemas(), getHSchemas(), getUsers(), getRoles());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isVisible() {
    // Both flags default to false, so by default the export skips them.
    return false;
  }

  @Override
  default boolean isCurrent() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    final var id = getObjectId();
    // `Long.MIN_VALUE` marks an unassigned id, which is omitted.
    if (id != Long.MIN_VALUE){
      consumer.accept("ObjectId", PropertyConverter.export(id));
    }
    final var name = getName();
    // NO_NAME is a sentinel instance, so it is compared by identity
    if (name != null && name != ModelConsts.NO_NAME){
      consumer.accept("Name", PropertyConverter.export(name));
    }
    final var isNameSurrogate = isNameSurrogate();
    // Only true flags are written; the same rule covers the visibility and current flags further
    // down.
    if (isNameSurrogate){
      consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    }
    final var isNameScripted = isNameScripted();
    if (isNameScripted){
      consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    }
    final var isNameQuoted = isNameQuoted();
    if (isNameQuoted){
      consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    }
    final var comment = getComment();
    if (comment != null){
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    final var isVisible = isVisible();
    if (isVisible){
      consumer.accept("Visible", PropertyConverter.export(isVisible));
    }
    final var isCurrent = isCurrent();
    if (isCurrent){
      consumer.accept("Current", PropertyConverter.export(isCurrent));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same names and order as the export above; keep the two in step when adding a property.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Visible", "Current");
  }
}
