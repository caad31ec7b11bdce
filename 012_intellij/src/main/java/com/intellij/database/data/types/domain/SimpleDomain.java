package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * A domain known by its name: a column is of it when its type name (without arguments) is the domain's name, in any
 * case. Values of a domain of the same logical type fit fully when this one holds as many values, else partly.
 */
public class SimpleDomain implements Domain {
  private final String myName;
  private final ConversionPoint myConversionPoint;
  private final PhysicalDomainType myPhysicalType;

  public SimpleDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType) {
    myName = name;
    myConversionPoint = conversionPoint;
    myPhysicalType = physicalType;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull ConversionPoint getConversionPoint() {
    return myConversionPoint;
  }

  @Override
  public @NotNull PhysicalDomainType getPhysicalType() {
    return myPhysicalType;
  }

  @Override
  public int cardinality() {
    // A named domain counts as one value kind; TextDomain overrides this with its length, and
    // getCompatibility compares these counts.
    return 1;
  }

  @Override
  public @NotNull Compatibility getCompatibility(@NotNull Domain domain) {
    // Different logical types never fit, whatever the cardinalities.
    if (domain.getLogicType() != getLogicType()) return Compatibility.none(domain.getLogicType(), getLogicType());
    // Example: a domain of cardinality 1 takes another of cardinality 1 fully, but one of
    // cardinality 100 only partly.
    return domain.cardinality() <= cardinality()
           ? Compatibility.full(cardinality(), domain.getLogicType(), getLogicType())
           : Compatibility.partial(cardinality(), domain.getLogicType(), getLogicType());
  }

  @Override
  public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
    String typeName = descriptor.getTypeName();
    // A column without a type name matches no domain.
    if (typeName == null) return false;
    int paren = typeName.indexOf('(');
    // Only the part before the first '(' is compared, after trimming: "VARCHAR(20)" and " varchar
    // " both match a domain named "varchar".
    return (paren < 0 ? typeName : typeName.substring(0, paren)).trim().equalsIgnoreCase(myName);
  }

  @Override
  public String toString() {
    return myName;
  }
}
