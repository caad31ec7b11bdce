package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Truth values, held as PhysicalDomainType.BOOLEAN while edited.
 */
public class BooleanDomain extends SimpleDomain {
  public BooleanDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint) {
    super(name, conversionPoint, PhysicalDomainType.BOOLEAN);
  }
}
