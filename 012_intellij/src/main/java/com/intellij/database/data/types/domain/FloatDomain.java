package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Floating point numbers between min and max; a double precision one holds more than a single precision one.
 */
public class FloatDomain extends SimpleDomain {
  private final double myMin;
  private final double myMax;

  public FloatDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, double min, double max) {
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
    // Only the conversion point counts: DOUBLE_PRECISION is 64, any other is 32, whatever min and
    // max are.
    return getConversionPoint() == ConversionPoint.DOUBLE_PRECISION ? 64 : 32;
  }
}
