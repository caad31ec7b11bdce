package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * A domain whose values are edited as text though they mean something else (intervals, ranges, geometries...).
 */
public class TextLikeDomain extends SimpleDomain {
  public TextLikeDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType) {
    // Adds nothing to SimpleDomain: name matching and cardinality 1 are inherited.
    super(name, conversionPoint, physicalType);
  }
}
