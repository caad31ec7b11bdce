package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of the model (sybase).
 */
public interface AseIndex extends BasicNamedElement, BasicIndex, BasicArrangedElement, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  @Nullable AseTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends AseIndex> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable AseSchema getSchema() {
    AseTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable AseDatabase getDatabase() {
    AseTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable AseTable getTable() {
    return getParent();
  }

  default boolean isClustering() {
    return false;
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default short getPosition() {
    return (short) 0;
  }

  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default boolean isUnique() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isClustering(); if (p4) consumer.accept("Clustering", PropertyConverter.export(p4));
    List<String> p5 = getColNames(); if (!p5.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    short p7 = getPosition(); if (p7 != (short) 0) consumer.accept("Position", PropertyConverter.export(p7));
    Set<String> p8 = getReverseColNames(); if (!p8.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(p8));
    boolean p9 = isUnique(); if (p9) consumer.accept("Unique", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Clustering", "ColNames", "Comment", "Position", "ReverseColNames", "Unique");
  }
}
