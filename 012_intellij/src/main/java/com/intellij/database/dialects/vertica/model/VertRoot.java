/*
 * Describes the root of a Vertica model tree, which holds a single family of databases and uses
 * mixed casing as its default. Its property export writes only non-default values: a server
 * version when one is known, and a DBMS only when it is set and differs from VERTICA, under the
 * same names that getPropertyNames lists.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMultiDatabaseRoot;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface VertRoot extends BasicMultiDatabaseRoot {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends VertDatabase> getDatabases();

  @Override
  @NotNull
  default List<@NotNull ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.DATABASE);
  }

  /**
   * Returns one family, which matches the single DATABASE kind that getFamilyKinds gives at the
   * same index.
   */
  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getDatabases());
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<@NotNull String> consumer) {
    Version vval = getServerVersion();
    if (vval != null) consumer.accept("ServerVersion", PropertyConverter.export(vval));
    Dbms dval = getDbms();
    // A null or VERTICA value means nothing is written, so a root of this dialect alone exports
    // only its version.
    if (dval != null && dval != Dbms.VERTICA) consumer.accept("Dbms", PropertyConverter.export(dval));
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    return Arrays.asList("ServerVersion", "Dbms");
  }

  @Override
  default Casing getDefaultCasing() {
    return BasicNamespace.MIXED_CASING;
  }
}
