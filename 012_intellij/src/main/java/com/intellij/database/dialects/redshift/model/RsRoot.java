package com.intellij.database.dialects.redshift.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.PgBaseRoot;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMultiDatabaseRoot;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The root of the model (redshift).
 */
public interface RsRoot extends PgBaseRoot, BasicMultiDatabaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @NotNull NamingIdentifyingFamily<? extends RsDatabase> getDatabases();

  @NotNull NamingIdentifyingFamily<? extends RsUser> getUsers();

  /**
   * Kind order matches getFamilies: databases first, then users.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.DATABASE, ObjectKind.USER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getDatabases(), getUsers());
  }

  /**
   * Dbms is written only when it is not REDSHIFT, the default for this root. A null server version
   * is omitted.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    Dbms p0 = getDbms(); if (p0 != null && p0 != Dbms.REDSHIFT) consumer.accept("Dbms", PropertyConverter.export(p0));
    Version p1 = getServerVersion(); if (p1 != null) consumer.accept("ServerVersion", PropertyConverter.export(p1));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Dbms", "ServerVersion");
  }
}
