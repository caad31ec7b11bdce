package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The role of the model (cassandra).
 */
public interface CassRole extends BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROLE;
  }

  @Override
  @Nullable CassRoot getParent();

  @Override
  default @Nullable NamingFamily<? extends CassRole> getParentFamily() {
    return null;
  }

  default @Nullable CassRoot getRoot() {
    return getParent();
  }

  default boolean isCanLogin() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isSuperRole() {
    return false;
  }


  /**
   * Each property is passed on only when it differs from its getter's default above (false, null
   * or no name). Changing a default means changing its check here too.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // NO_NAME is compared by reference, so only that very instance is skipped. An equal string
    // made elsewhere is still exported.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isCanLogin(); if (p4) consumer.accept("CanLogin", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isSuperRole(); if (p6) consumer.accept("SuperRole", PropertyConverter.export(p6));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every name exportProperties may emit, in the same order. A new property goes in both
    // places.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CanLogin", "Comment", "SuperRole");
  }
}
