package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Exact numbers of a precision and a scale (up to the maximums); the flag tells whether both may be left out.
 */
public class Number2Domain extends SimpleDomain {
  private final int myMaxPrecision;
  private final int myMaxScale;
  private final boolean myArgumentsOptional;

  public Number2Domain(@NotNull String name, @NotNull ConversionPoint conversionPoint, int maxPrecision, int maxScale, boolean argumentsOptional) {
    super(name, conversionPoint, PhysicalDomainType.NUMBER);
    myMaxPrecision = maxPrecision;
    myMaxScale = maxScale;
    myArgumentsOptional = argumentsOptional;
  }

  public int getMaxPrecision() {
    return myMaxPrecision;
  }

  public int getMaxScale() {
    return myMaxScale;
  }

  public boolean isArgumentsOptional() {
    return myArgumentsOptional;
  }

  @Override
  public int cardinality() {
    // Decimal digits turned into bits; the scale is not counted. Precision 10 gives 10 × 3.32 ≈
    // 33.2, rounded up to 34.
    return (int)Math.ceil(myMaxPrecision * Math.log(10) / Math.log(2));
  }
}
