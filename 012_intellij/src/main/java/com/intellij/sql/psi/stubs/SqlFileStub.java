package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.PsiFileStubImpl;
import com.intellij.sql.psi.SqlFile;

/**
 * The root stub of an SQL file.
 */
public class SqlFileStub extends PsiFileStubImpl<SqlFile> {
  public SqlFileStub(SqlFile file) {
    super(file);
  }
}
