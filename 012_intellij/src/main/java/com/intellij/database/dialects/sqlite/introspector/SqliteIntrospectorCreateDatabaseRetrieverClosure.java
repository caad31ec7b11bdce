/*
 * Collects a SQLite introspector, a transaction and a root model element into a database
 * retriever, while a second transaction and element go to the inherited retriever base, with the
 * introspector as its outer instance. Its process step has an empty body, so running it reads
 * nothing and builds nothing.
 */
package com.intellij.database.dialects.sqlite.introspector;

import com.intellij.database.dialects.base.introspector.BaseIntrospector;
import com.intellij.database.dialects.sqlite.model.SqliteModRoot;
import com.intellij.database.dialects.sqlite.model.SqliteRoot;
import com.intellij.database.dialects.sqlite.model.SqliteSchema;
import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.dekaf.core.DBTransaction;

public final class SqliteIntrospectorCreateDatabaseRetrieverClosure
  extends BaseIntrospector<SqliteModRoot, SqliteRoot, SqliteSchema>.AbstractDatabaseRetriever<SqliteRoot, SqliteModRoot> {
  final SqliteIntrospector introspector;
  final DBTransaction transaction;
  final SqliteRoot database;

  /**
   * The first three arguments are kept in fields; the super-prefixed pair goes only to the base
   * constructor, so the two pairs may hold different objects.
   */
  SqliteIntrospectorCreateDatabaseRetrieverClosure(SqliteIntrospector introspector,
                                                   DBTransaction transaction,
                                                   SqliteRoot database,
                                                   DBTransaction superTransaction,
                                                   BasicElement superDatabase) {
    // the retriever is an inner class of the introspector, so the outer instance is passed explicitly
    introspector.super(superTransaction, superDatabase);
    this.introspector = introspector;
    this.transaction = transaction;
    this.database = database;
  }

  /**
   * Empty on purpose of the shown code: calling it performs no queries and leaves the database
   * element as it was.
   */
  @Override
  public void process() {}
}
