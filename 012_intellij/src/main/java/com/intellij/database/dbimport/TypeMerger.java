package com.intellij.database.dbimport;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the column type for imported values of one kind: a column whose values all are of that kind gets the merger's type,
 * else the import manager's fallback type.
 */
public abstract class TypeMerger {
  private final String myTypeName;

  protected TypeMerger(@NotNull String typeName) {
    myTypeName = typeName;
  }

  /**
   * The column type of the DBMS for values of the kind.
   */
  public @NotNull String getTypeName() {
    return myTypeName;
  }

  /**
   * Whether the text value is of the kind.
   */
  public abstract boolean accepts(@NotNull String value);

  /**
   * Whole numbers.
   */
  public static class IntegerMerger extends TypeMerger {
    public IntegerMerger(@NotNull String typeName) {
      super(typeName);
    }

    @Override
    public boolean accepts(@NotNull String value) {
      try {
        // Whitespace around the value is ignored. Blank text fails, and so do values past the int
        // range such as "3000000000".
        Integer.parseInt(value.trim());
        return true;
      }
      catch (NumberFormatException e) {
        return false;
      }
    }
  }

  /**
   * Numbers with a fraction (whole numbers too).
   */
  public static class DoubleMerger extends TypeMerger {
    public DoubleMerger(@NotNull String typeName) {
      super(typeName);
    }

    @Override
    public boolean accepts(@NotNull String value) {
      try {
        // parseDouble also takes "NaN", "Infinity" and a trailing "f" or "d", so text like that
        // counts as a number here.
        Double.parseDouble(value.trim());
        return true;
      }
      catch (NumberFormatException e) {
        return false;
      }
    }
  }
}
