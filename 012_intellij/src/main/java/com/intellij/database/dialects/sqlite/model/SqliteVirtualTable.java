package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The virtual table of the model (sqlite).
 */
public interface SqliteVirtualTable extends BasicTableOrView, BasicNamedElement, BasicMajorObject {
  /**
   * Not a SqliteLikeTable, so it has no trigger family and does not inherit the LikeTable
   * defaults.
   */
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIRTUAL_TABLE;
  }

  /**
   * Null while the table is not attached to a schema. getSchema then returns null too.
   */
  @Override
  @Nullable SqliteSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends SqliteVirtualTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable SqliteSchema getSchema() {
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends SqliteVirtualTableColumn> getColumns();

  /**
   * Columns are the only family. This list must match getFamilies.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns());
  }

  /**
   * An empty list, not null, is the unset value. The exporter calls isEmpty on it.
   */
  default @NotNull List<String> getArguments() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * Null means no module is set, and nothing is exported for it.
   */
  default @Nullable String getModule() {
    return null;
  }

  default boolean isTemporary() {
    return false;
  }


  /**
   * Writes only non-default properties, in getPropertyNames order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // This is a reference comparison, so only the shared NO_NAME constant is skipped.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    // The list uses its own converter and is skipped when empty.
    List<String> p4 = getArguments(); if (!p4.isEmpty()) consumer.accept("Arguments", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getModule(); if (p6 != null) consumer.accept("Module", PropertyConverter.export(p6));
    boolean p7 = isTemporary(); if (p7) consumer.accept("Temporary", PropertyConverter.export(p7));
  }

  /**
   * Must list the same names, in the same order, as exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Arguments", "Comment", "Module", "Temporary");
  }
}
