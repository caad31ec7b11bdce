package com.intellij.database.model.properties;

/**
 * The sort of an Exasol script.
 */
public enum ExaScriptType {
  /**
   * Declaration order fixes ordinal(); new constants belong at the end.
   */
  SCRIPTING, UDF, ADAPTER
}
