package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlCreateViewStatement extends SqlCreateStatement {
  @Nullable SqlQueryExpression getQueryExpression();
}
