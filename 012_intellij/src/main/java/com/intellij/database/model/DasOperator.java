package com.intellij.database.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An operator: its argument types (one for a prefix or postfix operator, two for an infix one) and its result type.
 */
public interface DasOperator extends DasObject {
  /**
   * Where the operator stands relative to its arguments.
   */
  enum OperatorNotation { PREFIX, INFIX, POSTFIX }

  @NotNull List<DataType> getArgumentTypes();

  @NotNull DataType getResultType();

  @NotNull OperatorNotation getOperatorNotation();
}
