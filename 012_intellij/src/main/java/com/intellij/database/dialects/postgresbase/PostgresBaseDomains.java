package com.intellij.database.dialects.postgresbase;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.DomainRegistry;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.BooleanDomain;
import com.intellij.database.data.types.domain.Compatibility;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.FractionDomain;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.Number2Domain;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.data.types.domain.TextLikeDomain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * The types the PostgreSQL family shares (PostgreSQL, Greenplum, Redshift, Vertica), with the limits of the DBMS:
 * numeric precision and scale, char and varchar lengths.
 */
public class PostgresBaseDomains extends DomainRegistry {
  /**
   * Defaults: precision and scale up to 1000, char and varchar lengths up to 10485760. DBMSs of
   * the family with other limits pass their own values to the four-argument constructor.
   */
  public PostgresBaseDomains() {
    this(1000, 1000, 10485760, 10485760);
  }

  public PostgresBaseDomains(int maxPrecision, int maxScale, int maxChar, int maxVarchar) {
    add(new IntegerDomain("smallint", ConversionPoint.NUMBER, Short.MIN_VALUE, Short.MAX_VALUE));
    add(new IntegerDomain("integer", ConversionPoint.NUMBER, Integer.MIN_VALUE, Integer.MAX_VALUE));
    add(new IntegerDomain("bigint", ConversionPoint.NUMBER, Long.MIN_VALUE, Long.MAX_VALUE));
    // Serial types start at 1, so 0 and negative values fall outside their range. Unlike the plain
    // integers, they use the SERIAL_NUMBER conversion point.
    add(new IntegerDomain("serial", ConversionPoint.SERIAL_NUMBER, 1, Integer.MAX_VALUE));
    add(new IntegerDomain("bigserial", ConversionPoint.SERIAL_NUMBER, 1, Long.MAX_VALUE));
    add(new Number2Domain("numeric", ConversionPoint.BIG_DECIMAL, maxPrecision, maxScale, true));
    // The lower bound is -MAX_VALUE, not MIN_VALUE. In Java, MIN_VALUE is the smallest positive
    // value, not the most negative one.
    add(new FloatDomain("real", ConversionPoint.SINGLE_PRECISION, -Float.MAX_VALUE, Float.MAX_VALUE));
    add(new FloatDomain("double precision", ConversionPoint.DOUBLE_PRECISION, -Double.MAX_VALUE, Double.MAX_VALUE));
    // A char column without a length is char(1). Varchar's default length is -1, the same value
    // text and bytea pass.
    add(new TextDomain("char", ConversionPoint.CHAR, maxChar, TextDomain.Length.optional(1)));
    add(new TextDomain("varchar", ConversionPoint.VARCHAR, maxVarchar, TextDomain.Length.optional(-1)));
    add(new TextDomain("text", ConversionPoint.TEXT, Integer.MAX_VALUE, -1, false));
    add(new BooleanDomain("boolean", ConversionPoint.BOOLEAN));
    add(new SimpleDomain("date", ConversionPoint.DATE, PhysicalDomainType.DATE));
    // The time types keep 6 fractional-second digits, the microsecond resolution of PostgreSQL's
    // time types.
    add(new FractionDomain("time", ConversionPoint.TIME, PhysicalDomainType.TIME, 6, 6, true));
    add(new FractionDomain("timetz", ConversionPoint.TIME_WITH_TIMEZONE, PhysicalDomainType.TIME, 6, 6, true));
    add(new FractionDomain("timestamp", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP, 6, 6, true));
    add(new FractionDomain("timestamptz", ConversionPoint.TIMESTAMP_WITH_TIMEZONE, PhysicalDomainType.TIMESTAMP, 6, 6, true));
    // Intervals have no numeric or date form here; they are edited and compared as text.
    add(new MyTextLikeDomain("interval", ConversionPoint.INTERVAL, PhysicalDomainType.TEXT));
    add(new BinaryDomain("bytea", ConversionPoint.VARBINARY, Integer.MAX_VALUE, -1, false));
  }

  /**
   * A type whose values are edited as their text (intervals, ranges, geometries, uuids...).
   */
  public static class MyTextLikeDomain extends TextLikeDomain {
    public MyTextLikeDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType) {
      super(name, conversionPoint, physicalType);
    }
  }

  /**
   * A type with a time zone that is the given domain, whose columns may also be reported by the name of the type
   * without the zone.
   */
  public static class MyZonedDomain implements Domain {
    /**
     * Everything except isSuitable is the delegate's. So the name, conversion point and
     * compatibility are those of the zoned type.
     */
    private final Domain myDelegate;
    private final String myPlainName;

    /**
     * plainName only widens which columns match; it is never reported as the domain's name.
     */
    public MyZonedDomain(@NotNull Domain delegate, @NotNull String plainName) {
      myDelegate = delegate;
      myPlainName = plainName;
    }

    @Override
    public @NotNull String getName() {
      return myDelegate.getName();
    }

    @Override
    public @NotNull ConversionPoint getConversionPoint() {
      return myDelegate.getConversionPoint();
    }

    @Override
    public @NotNull PhysicalDomainType getPhysicalType() {
      return myDelegate.getPhysicalType();
    }

    @Override
    public int cardinality() {
      return myDelegate.cardinality();
    }

    @Override
    public @NotNull Compatibility getCompatibility(@NotNull Domain domain) {
      return myDelegate.getCompatibility(domain);
    }

    @Override
    public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
      // The comparison ignores case. With plainName "timestamp", a column reported as "TIMESTAMP"
      // also matches.
      return myDelegate.isSuitable(descriptor) || myPlainName.equalsIgnoreCase(descriptor.getTypeName());
    }
  }
}
