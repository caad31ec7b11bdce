/*
 * Registers the Hive column types the type system knows, each as a domain that pairs a type name
 * with a conversion point and limits. The constructor adds them in a fixed order, grouped as
 * integers, floating point, decimals, date-time and intervals, text, boolean, binary and complex
 * types. The class constants supply the caps for varchar, char and decimal.
 */
package com.intellij.database.dialects.hive;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.DomainRegistry;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.BooleanDomain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.FractionDomain;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.Number2Domain;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.data.types.domain.TextLikeDomain;

public class HiveDomains extends DomainRegistry {
  private static final int VARCHAR_MAX_LENGTH = 65535;
  private static final int CHAR_MAX_LENGTH = 255;
  private static final int DECIMAL_MAX_SCALE = 38;
  private static final int DECIMAL_MAX_PRECISION = 38;

  public HiveDomains() {
    // Each integer type takes its range from the Java primitive of the same width, e.g. tinyint
    // spans -128 to 127 from Byte; int and integer are two names registered with the same range.
    add(new IntegerDomain("tinyint", ConversionPoint.NUMBER, Byte.MIN_VALUE, Byte.MAX_VALUE));
    add(new IntegerDomain("smallint", ConversionPoint.NUMBER, Short.MIN_VALUE, Short.MAX_VALUE));
    add(new IntegerDomain("int", ConversionPoint.NUMBER, Integer.MIN_VALUE, Integer.MAX_VALUE));
    add(new IntegerDomain("integer", ConversionPoint.NUMBER, Integer.MIN_VALUE, Integer.MAX_VALUE));
    add(new IntegerDomain("bigint", ConversionPoint.NUMBER, Long.MIN_VALUE, Long.MAX_VALUE));

    add(new FloatDomain("float", ConversionPoint.SINGLE_PRECISION, Float.MIN_VALUE, Float.MAX_VALUE));
    add(new FloatDomain("double", ConversionPoint.DOUBLE_PRECISION, Double.MIN_VALUE, Double.MAX_VALUE));
    add(new FloatDomain("double precision", ConversionPoint.DOUBLE_PRECISION, Double.MIN_VALUE, Double.MAX_VALUE));

    // decimal and numeric are registered identically, with precision and scale both capped at 38
    // by the class constants.
    add(new Number2Domain("decimal", ConversionPoint.NUMBER, DECIMAL_MAX_PRECISION, DECIMAL_MAX_SCALE, true));
    add(new Number2Domain("numeric", ConversionPoint.NUMBER, DECIMAL_MAX_PRECISION, DECIMAL_MAX_SCALE, true));

    // The three timestamp variants differ only in name; each converts at TIMESTAMP, maps to the
    // TIMESTAMP physical type and passes Integer.MAX_VALUE as its last argument.
    add(new FractionDomain("timestamp", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP, Integer.MAX_VALUE));
    add(new FractionDomain("timestamp with local time zone", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP, Integer.MAX_VALUE));
    add(new FractionDomain("timestamplocaltz", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP, Integer.MAX_VALUE)); // Same as "timestamp with local time zone"
    add(new SimpleDomain("date", ConversionPoint.DATE, PhysicalDomainType.DATE));
    // Interval types convert at INTERVAL but use the TEXT physical type.
    add(new TextLikeDomain("interval_year_month", ConversionPoint.INTERVAL, PhysicalDomainType.TEXT));
    add(new TextLikeDomain("interval_day_time", ConversionPoint.INTERVAL, PhysicalDomainType.TEXT));

    // string uses Integer.MAX_VALUE as its length cap, while varchar and char pass their constant
    // cap (65535 and 255) both as the maximum and into TextDomain.Length.mandatory.
    add(new TextDomain("string", ConversionPoint.TEXT, Integer.MAX_VALUE));
    add(new TextDomain("varchar", ConversionPoint.VARCHAR, VARCHAR_MAX_LENGTH, TextDomain.Length.mandatory(VARCHAR_MAX_LENGTH)));
    add(new TextDomain("char", ConversionPoint.CHAR, CHAR_MAX_LENGTH, TextDomain.Length.mandatory(CHAR_MAX_LENGTH)));
    add(new BooleanDomain("boolean", ConversionPoint.BOOLEAN));

    add(new BinaryDomain("binary", ConversionPoint.VARBINARY, Integer.MAX_VALUE));

    // Complex types array, map, struct and uniontype are registered with UNKNOWN for both the
    // conversion point and the physical type.
    add(new SimpleDomain("array", ConversionPoint.UNKNOWN, PhysicalDomainType.UNKNOWN));
    add(new SimpleDomain("map", ConversionPoint.UNKNOWN, PhysicalDomainType.UNKNOWN));
    add(new SimpleDomain("struct", ConversionPoint.UNKNOWN, PhysicalDomainType.UNKNOWN));
    add(new SimpleDomain("uniontype", ConversionPoint.UNKNOWN, PhysicalDomainType.UNKNOWN));
  }
}
