/*
 * Describes the top of a Greenplum model tree, which holds two child families, databases and
 * roles, whose concrete types implementations must supply. getFamilyKinds and getFamilies report
 * these families in the same order. exportProperties writes the server version and, when it is
 * anything other than Greenplum, the DBMS.
 */
package com.intellij.database.dialects.greenplum.model;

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
import org.jetbrains.annotations.Nullable;

public interface GPlumRoot extends PgGPlumBaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends GPlumDatabase> getDatabases();

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends GPlumRole> getRoles();

  /**
   * Positions must line up with getFamilies: DATABASE pairs with getDatabases and ROLE pairs with
   * getRoles.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.DATABASE, ObjectKind.ROLE);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getDatabases(), getRoles());
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    @Nullable Version serverVersion = getServerVersion();
    if (serverVersion != null) consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
    @Nullable Dbms dbms = getDbms();
    // The DBMS is written only when it is set and is not GREENPLUM, so a plain Greenplum root
    // exports just ServerVersion.
    if (dbms != null && dbms != Dbms.GREENPLUM) consumer.accept("Dbms", PropertyConverter.export(dbms));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ServerVersion", "Dbms");
  }
}
