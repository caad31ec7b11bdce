/*
 * Models the root of a PostgreSQL database model, which owns two child families: databases and
 * then roles. getFamilyKinds and getFamilies return parallel lists in that order, so the kind at
 * each index describes the family at the same index. exportProperties writes the server version
 * whenever it is known, and writes the DBMS only when it is set to something other than POSTGRES.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PgRoot extends PgGPlumBaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends PgDatabase> getDatabases();

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends PgRole> getRoles();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // This order must match getFamilies: index 0 is the databases family and index 1 is the roles
    // family.
    return Arrays.asList(ObjectKind.DATABASE, ObjectKind.ROLE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getDatabases(), getRoles());
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    Version serverVersion = getServerVersion();
    if (serverVersion != null) {
      consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
    }
    Dbms dbms = getDbms();
    // POSTGRES is treated as the default for this root, so a null DBMS or POSTGRES writes nothing,
    // while any other Dbms value is exported as "Dbms".
    if (dbms != null && dbms != Dbms.POSTGRES) {
      consumer.accept("Dbms", PropertyConverter.export(dbms));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ServerVersion", "Dbms");
  }
}
