package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * A type of a DBMS as far as its values go: its name, the form its values convert through, how they are held while
 * edited, and how many values it has.
 */
public interface Domain {
  /**
   * DomainRegistry keys domains by this name, trimmed and lower-cased.
   */
  @NotNull String getName();

  @NotNull ConversionPoint getConversionPoint();

  @NotNull PhysicalDomainType getPhysicalType();

  /**
   * Derived from the conversion point: VARCHAR gives TEXT, SERIAL_NUMBER gives NUMBER.
   */
  default @NotNull LogicalType getLogicType() {
    return getConversionPoint().getLogicalType();
  }

  /**
   * A measure of how many values the domain has (bits of a number's range, a text's length...); larger holds more.
   */
  int cardinality();

  /**
   * How values of the other domain fit into this one.
   */
  @NotNull Compatibility getCompatibility(@NotNull Domain domain);

  /**
   * Whether the column is of this domain.
   */
  boolean isSuitable(@NotNull ColumnDescriptor descriptor);
}
