package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Times and timestamps with fractional seconds: up to maxFraction digits, defaultFraction when the type does not say
 * (and the flag tells whether it may leave it out).
 */
public class FractionDomain extends SimpleDomain {
  private final int myMaxFraction;
  private final int myDefaultFraction;
  private final boolean myFractionOptional;

  public FractionDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType, int maxFraction) {
    // The default fraction is the maximum, and the fraction may be left out.
    this(name, conversionPoint, physicalType, maxFraction, maxFraction, true);
  }

  public FractionDomain(@NotNull String name,
                        @NotNull ConversionPoint conversionPoint,
                        @NotNull PhysicalDomainType physicalType,
                        int maxFraction,
                        int defaultFraction,
                        boolean fractionOptional) {
    super(name, conversionPoint, physicalType);
    myMaxFraction = maxFraction;
    myDefaultFraction = defaultFraction;
    myFractionOptional = fractionOptional;
  }

  public int getMaxFraction() {
    return myMaxFraction;
  }

  public int getDefaultFraction() {
    return myDefaultFraction;
  }

  public boolean isFractionOptional() {
    return myFractionOptional;
  }

  @Override
  public int cardinality() {
    // Capped at 18: maxFraction 6 gives 6, while 24 gives 18.
    return Math.min(myMaxFraction, 18);
  }
}
