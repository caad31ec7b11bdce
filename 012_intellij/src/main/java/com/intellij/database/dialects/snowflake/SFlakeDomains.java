/*
 * Registers the Snowflake column types with the domain registry, tying each to a conversion point
 * and, for sized types, to the limits in the constants. All of it happens in the constructor
 * through add: numeric types first, then text and binary, boolean, date and time, and
 * semi-structured types.
 */
package com.intellij.database.dialects.snowflake;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.DomainRegistry;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.BooleanDomain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.FractionDomain;
import com.intellij.database.data.types.domain.Number2Domain;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;

public class SFlakeDomains extends DomainRegistry {
  /**
   * These are the upper bounds passed to the domain constructors: 38 for NUMBER, 9 fractional
   * digits for TIME and the timestamps, and the VARCHAR and BINARY sizes.
   */
  private static final int MAX_PRECISION = 38;
  private static final int MAX_FRACTION = 9;
  private static final int MAX_VARCHAR = 16777216;
  private static final int MAX_BINARY = 8388608;

  public SFlakeDomains() {
    add(new Number2Domain("NUMBER", ConversionPoint.BIG_DECIMAL, MAX_PRECISION, MAX_PRECISION, true));
    add(new FloatDomain("FLOAT", ConversionPoint.DOUBLE_PRECISION, Double.MIN_VALUE, Double.MAX_VALUE));
    // FLOAT and DOUBLE are registered the same way, with the same conversion and range.
    add(new FloatDomain("DOUBLE", ConversionPoint.DOUBLE_PRECISION, Double.MIN_VALUE, Double.MAX_VALUE));
    add(new TextDomain("VARCHAR", ConversionPoint.VARCHAR, MAX_VARCHAR, TextDomain.Length.optional(MAX_VARCHAR)));
    // Length.optional is given the maximum for VARCHAR but 1 for BINARY.
    add(new BinaryDomain("BINARY", ConversionPoint.BINARY, MAX_BINARY, TextDomain.Length.optional(1L)));
    add(new BooleanDomain("BOOLEAN", ConversionPoint.BOOLEAN));

    add(new SimpleDomain("DATE", ConversionPoint.DATE, PhysicalDomainType.DATE));
    add(new FractionDomain("TIME", ConversionPoint.TIME, PhysicalDomainType.TIME, MAX_FRACTION, MAX_FRACTION, true));
    add(new FractionDomain("TIMESTAMPNTZ", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP, MAX_FRACTION, MAX_FRACTION, true));
    // LTZ and TZ both map to a zoned timestamp conversion, while NTZ maps to plain TIMESTAMP. All
    // three share the TIMESTAMP physical type.
    add(new FractionDomain("TIMESTAMPLTZ", ConversionPoint.TIMESTAMP_WITH_TIMEZONE, PhysicalDomainType.TIMESTAMP, MAX_FRACTION, MAX_FRACTION, true));
    add(new FractionDomain("TIMESTAMPTZ", ConversionPoint.TIMESTAMP_WITH_TIMEZONE, PhysicalDomainType.TIMESTAMP, MAX_FRACTION, MAX_FRACTION, true));

    // The semi-structured types convert as JSON and are stored physically as text.
    add(new SimpleDomain("VARIANT", ConversionPoint.JSON, PhysicalDomainType.TEXT));
    add(new SimpleDomain("OBJECT", ConversionPoint.JSON, PhysicalDomainType.TEXT));
    add(new SimpleDomain("ARRAY", ConversionPoint.JSON, PhysicalDomainType.TEXT));
  }

}
