package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The check of the model (derby).
 */
public interface DerbyCheck extends DerbyConstraint, BasicCheck, BasicLeaf, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  @Nullable DerbyTable getParent();

  @Override
  default @Nullable NamingFamily<? extends DerbyCheck> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable DerbySchema getSchema() {
    DerbyTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable DerbyTable getTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getPredicate() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getPredicate(); if (p6 != null) consumer.accept("Predicate", PropertyConverter.export(p6));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Predicate");
  }
}
