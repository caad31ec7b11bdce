package com.intellij.database.model;

/**
 * What the size of a data type counts: nothing (no size), characters, bytes or digits.
 */
public enum LengthUnit {
  NONE, CHAR, BYTE, DIGIT
}
