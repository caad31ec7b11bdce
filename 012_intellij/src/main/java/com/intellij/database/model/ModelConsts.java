package com.intellij.database.model;

/**
 * Shared default values of model properties. They are compared by identity: a property holding
 * {@link #NO_NAME} has no name (an equal string read from elsewhere is a name).
 */
public interface ModelConsts {
  /**
   * new String makes an instance that no literal shares, so == tells this one apart.
   */
  @SuppressWarnings("StringOperationCanBeSimplified")
  String NO_NAME = new String("");

  DataType NO_DATA_TYPE = DataType.UNKNOWN;
}
