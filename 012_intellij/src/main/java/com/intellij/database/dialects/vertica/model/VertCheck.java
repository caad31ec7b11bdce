/*
 * Models a check constraint attached to a Vertica table. The owning table is the parent, and the
 * major object and the schema are both reached through it. As a leaf, a check reports no child
 * families. `exportProperties` writes only non-default values, using the same names, in the same
 * order, as `getPropertyNames`.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertCheck extends VertConstraint, BasicCheck, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  default @Nullable VertTable getTable() {
    // The table is simply the parent, whose return type is narrowed to `VertTable` below.
    return getParent();
  }

  @Override
  @Nullable VertTable getParent();

  @Override
  default @Nullable VertTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull VertCheck> getParentFamily() {
    // No family is reported as holding checks, so this stays null.
    return null;
  }

  @Override
  default @Nullable VertSchema getSchema() {
    // Walks up through the table; a check with no table yields a null schema rather than failing.
    final var table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Empty lists mark this as a leaf with no child families.
    return Collections.<ObjectKind>emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.<Family<? extends @NotNull BasicElement>>emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.<String>emptyList();
  }

  @Override
  default @Nullable String getPredicate() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    final var id = getObjectId();
    // `Long.MIN_VALUE` marks an unassigned id, which is left out of the export.
    if (id != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(id));
    }
    final var name = getName();
    // NO_NAME is a sentinel instance, so it is compared by identity
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    final var isNameSurrogate = isNameSurrogate();
    // Flags are written only when true, so absence in the output means false; the same holds for
    // the other two name flags.
    if (isNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    }
    final var isNameScripted = isNameScripted();
    if (isNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    }
    final var isNameQuoted = isNameQuoted();
    if (isNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    }
    final var comment = getComment();
    if (comment != null){
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    final var colNames = getColNames();
    // An empty column list is omitted, just like a null comment or predicate.
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    final var predicate = getPredicate();
    if (predicate != null){
      consumer.accept("Predicate", PropertyConverter.export(predicate));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same names and order as the export above; a new property has to be added in both places.
    final var list = Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames",
                                   "Predicate");
    return list;
  }
}
