package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

/**
 * A call of a routine with '?' parameters; the out parameters are registered by position with their SQL type.
 */
public class CallableStatementData extends ParameterizedStatementData {
  /**
   * Maps each parameter position (from 1) to its java.sql.Types code. It is empty unless the
   * package-private constructor was used.
   */
  private final Map<Integer, Integer> myOutParameters;

  public CallableStatementData(@NotNull Basis basis, @NotNull Decoration decoration) {
    this(basis, decoration, Collections.emptyMap());
  }

  CallableStatementData(@NotNull Basis basis, @NotNull Decoration decoration, @NotNull Map<Integer, Integer> outParameters) {
    super(basis, decoration);
    myOutParameters = outParameters;
  }

  /**
   * Runs after bind and before execution, as in call().
   */
  void registerOut(@NotNull CallableStatement statement) throws SQLException {
    for (Map.Entry<Integer, Integer> e : myOutParameters.entrySet()) {
      statement.registerOutParameter(e.getKey(), e.getValue());
    }
  }
}
