package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Whole numbers from min to max; its cardinality is the bits the range takes.
 */
public class IntegerDomain extends SimpleDomain {
  private final double myMin;
  private final double myMax;

  public IntegerDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, double min, double max) {
    super(name, conversionPoint, PhysicalDomainType.NUMBER);
    myMin = min;
    myMax = max;
  }

  public double getMin() {
    return myMin;
  }

  public double getMax() {
    return myMax;
  }

  @Override
  public int cardinality() {
    // Bits needed for the range's count of values: 0 to 99 is 100 values, and log2(100) of about
    // 6.64 rounds up to 7.
    return (int)Math.ceil(Math.log(myMax - myMin + 1) / Math.log(2));
  }
}
