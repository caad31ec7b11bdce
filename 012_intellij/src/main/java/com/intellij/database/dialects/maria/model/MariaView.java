/*
 * Describes a MariaDB view in the database model as an interface whose default methods fix its
 * kind to VIEW, resolve its schema through the parent, and expose its columns as the only child
 * family. Implementations supply getParent and getColumns, and the remaining properties default to
 * empty values. exportProperties writes each property only when it differs from those empty
 * values, in the same order as getPropertyNames.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaView extends MysqlBaseView {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Nullable
  @Override
  default MariaSchema getSchema() {
    // Schema and parent are the same object, so a view with no parent yields null here.
    return getParent();
  }

  @Override
  @Nullable
  MariaSchema getParent();

  @Nullable
  @Override
  default NamingFamily<@NotNull ? extends MariaView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends MariaViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Kept in step with getFamilies: one entry, COLUMN, matching the single columns family at the
    // same index.
    return Collections.singletonList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getColumns());
  }

  /**
   * These defaults (null comment, not system, length 0, no definer) are exactly the values
   * exportProperties treats as absent, so an implementation relying on them exports none of those
   * four properties.
   */
  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Nullable
  @Override
  default String getDefiner() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // Compares by reference with the NO_NAME constant, so that sentinel instance is skipped while
    // any other non-null string is exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    // Boolean flags are emitted only when true; for a view named v1 with every flag false and the
    // defaults above, the consumer receives just Name.
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    boolean system = isSystem();
    if (system) {
      consumer.accept("System", PropertyConverter.export(system));
    }
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
    String definer = getDefiner();
    if (definer != null) {
      consumer.accept("Definer", PropertyConverter.export(definer));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every name exportProperties can emit, in the same order, so a property added to one
    // should be added to the other.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "SourceTextLength", "Definer");
  }
}
