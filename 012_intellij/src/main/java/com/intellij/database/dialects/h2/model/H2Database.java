package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMateDatabase;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The database of the model (h2).
 */
public interface H2Database extends BasicMateDatabase, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  @Nullable H2Root getParent();

  /**
   * The element of this database with the given object id; null where none has it.
   */
  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);

  @Override
  default @Nullable NamingFamily<? extends H2Database> getParentFamily() {
    return null;
  }

  default @Nullable H2Root getRoot() {
    // The root is this database's parent; null when the database is detached.
    return getParent();
  }

  @NotNull NamingFamily<? extends H2Schema> getSchemas();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Schemas are the only family a database holds. Keep this list in step with getFamilies().
    return Arrays.asList(ObjectKind.SCHEMA);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    // One entry, at the same position as SCHEMA in getFamilyKinds().
    return Arrays.asList(getSchemas());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default boolean isVisible() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Only values other than the defaults above are written: a present name, true flags, and a
    // non-null comment.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isCurrent(); if (p5) consumer.accept("Current", PropertyConverter.export(p5));
    boolean p6 = isVisible(); if (p6) consumer.accept("Visible", PropertyConverter.export(p6));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Current", "Visible");
  }
}
