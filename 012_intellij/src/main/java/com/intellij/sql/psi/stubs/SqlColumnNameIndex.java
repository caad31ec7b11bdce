package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.sql.psi.SqlDefinition;

import org.jetbrains.annotations.NotNull;

/**
 * The column aliases of views, by name (keys as in SqlAllNameIndex).
 */
public class SqlColumnNameIndex extends StringStubIndexExtension<SqlDefinition> {
  public static final StubIndexKey<String, SqlDefinition> KEY = StubIndexKey.createIndexKey("sql.column.name");

  @Override
  public @NotNull StubIndexKey<String, SqlDefinition> getKey() {
    return KEY;
  }
}
