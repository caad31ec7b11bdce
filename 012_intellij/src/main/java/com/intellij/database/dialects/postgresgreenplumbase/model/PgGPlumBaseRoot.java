/*
 * Narrows the root's database family to PgGPlumBaseDatabase and adds a role family. Its kind is
 * fixed to ROOT, and it uses plain lower casing for names.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseRoot;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;

public interface PgGPlumBaseRoot extends PgBaseRoot {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ROOT;
  }


  // Extend and specialize to PgGPlumBaseDatabase
  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseDatabase> getDatabases();

  // Extend and specialize to PgGPlumBaseRole
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRole> getRoles();


  /**
   * BasicNamespace.PLAIN_LOWER_CASING replaces any inherited default casing for every object under
   * this root.
   */
  @Override
  default Casing getDefaultCasing() {
    return BasicNamespace.PLAIN_LOWER_CASING;
  }
}
