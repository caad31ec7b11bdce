package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMateDatabase;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Database kinds share.
 */
public interface PgBaseDatabase extends BasicMateDatabase, PgBaseObjectWithOwner, BasicIdentifiedElement {
  @Override
  @Nullable PgBaseRoot getParent();

  /**
   * The root is the parent itself, so a database with no parent has no root.
   */
  default @Nullable PgBaseRoot getRoot() {
    return getParent();
  }

  /**
   * Narrowed to Postgres-family schemas so that callers need no cast.
   */
  @Override
  @NotNull NamingIdentifyingFamily<? extends PgBaseSchema> getSchemas();

  /**
   * The element of this database that has the given object id, or null.
   */
  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);
}
