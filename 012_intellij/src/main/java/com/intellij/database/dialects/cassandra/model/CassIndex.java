package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.CassIndexColumn;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of the model (cassandra).
 */
public interface CassIndex extends BasicNamedElement, BasicIndex, CassMixinIndex, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  @Nullable CassTable getParent();

  @Override
  default @Nullable NamingFamily<? extends CassIndex> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable CassSchema getSchema() {
    CassTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable CassTable getTable() {
    return getParent();
  }

  default @Nullable String getClassName() {
    return null;
  }

  default @NotNull List<CassIndexColumn> getColumns() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCustom() {
    return false;
  }

  default @Nullable String getOptions() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getClassName(); if (p4 != null) consumer.accept("ClassName", PropertyConverter.export(p4));
    List<CassIndexColumn> p5 = getColumns(); if (!p5.isEmpty()) consumer.accept("Columns", PropertyConverter.exportListOfCassIndexColumn(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    boolean p7 = isCustom(); if (p7) consumer.accept("Custom", PropertyConverter.export(p7));
    String p8 = getOptions(); if (p8 != null) consumer.accept("Options", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ClassName", "Columns", "Comment", "Custom", "Options");
  }
}
