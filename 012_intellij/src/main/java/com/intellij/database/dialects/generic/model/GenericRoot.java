package com.intellij.database.dialects.generic.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMultiDatabaseRoot;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The root of the model (generic).
 */
public interface GenericRoot extends BasicMultiDatabaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @NotNull NamingFamily<? extends GenericDatabase> getDatabases();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // The root holds one family, databases, matching getFamilies.
    return Arrays.asList(ObjectKind.DATABASE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getDatabases());
  }

  /**
   * UNKNOWN_CASING is the no-value marker. exportProperties omits DefaultCasing when it has this
   * value.
   */
  default @NotNull Casing getDefaultCasing() {
    return BasicNamespace.UNKNOWN_CASING;
  }


  /**
   * Dbms.UNKNOWN, UNKNOWN_CASING and a null version are left out. These match the defaults
   * GenericModRoot.importProperties sets for absent keys, so an export and import round trip keeps
   * the root unchanged.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    Dbms p0 = getDbms(); if (p0 != null && p0 != Dbms.UNKNOWN) consumer.accept("Dbms", PropertyConverter.export(p0));
    Casing p1 = getDefaultCasing(); if (p1 != null && p1 != BasicNamespace.UNKNOWN_CASING) consumer.accept("DefaultCasing", PropertyConverter.export(p1));
    Version p2 = getServerVersion(); if (p2 != null) consumer.accept("ServerVersion", PropertyConverter.export(p2));
  }

  /**
   * Names every property exportProperties may write, in the same order.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Dbms", "DefaultCasing", "ServerVersion");
  }
}
