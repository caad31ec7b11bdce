package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.LogicalType;

import org.jetbrains.annotations.NotNull;

/**
 * How values of one domain fit into another: fully (every value), partly (some values, e.g. a wider number range into a
 * narrower one) or not at all, with the cardinality of the receiving domain and both logical types.
 */
public final class Compatibility {
  public enum Level {NONE, PARTIAL, FULL}

  private final Level myLevel;
  private final int myCardinality;
  private final LogicalType myFrom;
  private final LogicalType myTo;

  /**
   * Private, so values are made only through full, partial and none.
   */
  private Compatibility(@NotNull Level level, int cardinality, @NotNull LogicalType from, @NotNull LogicalType to) {
    myLevel = level;
    myCardinality = cardinality;
    myFrom = from;
    myTo = to;
  }

  public static @NotNull Compatibility full(int cardinality, @NotNull LogicalType from, @NotNull LogicalType to) {
    return new Compatibility(Level.FULL, cardinality, from, to);
  }

  public static @NotNull Compatibility partial(int cardinality, @NotNull LogicalType from, @NotNull LogicalType to) {
    return new Compatibility(Level.PARTIAL, cardinality, from, to);
  }

  public static @NotNull Compatibility none(@NotNull LogicalType from, @NotNull LogicalType to) {
    // NONE always carries cardinality 0.
    return new Compatibility(Level.NONE, 0, from, to);
  }

  public @NotNull Level getLevel() {
    return myLevel;
  }

  public int getCardinality() {
    return myCardinality;
  }

  public @NotNull LogicalType getFrom() {
    return myFrom;
  }

  public @NotNull LogicalType getTo() {
    return myTo;
  }

  @Override
  public String toString() {
    // For example, "FULL NUMBER -> TEXT (32)".
    return myLevel + " " + myFrom + " -> " + myTo + " (" + myCardinality + ")";
  }
}
