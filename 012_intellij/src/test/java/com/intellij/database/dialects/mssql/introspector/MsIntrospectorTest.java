package com.intellij.database.dialects.mssql.introspector;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQL Server's introspector (no server here): how it writes the data types the catalog gives.
 */
class MsIntrospectorTest {
  /**
   * The arguments are the type name, the catalog's byte length, the precision and the scale.
   */
  @Test
  void catalogSizesBecomeTheTypesAsWritten() {
    // national types count bytes, two a character; -1 is the unbounded form
    assertEquals("nvarchar(50)", MsIntrospectorKt.makeDataType("nvarchar", 100, 0, (byte)0).getSpecification());
    assertEquals("varchar(max)", MsIntrospectorKt.makeDataType("varchar", -1, 0, (byte)0).getSpecification());
    // a precision wins over the byte length
    assertEquals("decimal(10,2)", MsIntrospectorKt.makeDataType("decimal", 9, 10, (byte)2).getSpecification());
    // time types keep fractional digits 0 to 6 only
    assertEquals("time(3)", MsIntrospectorKt.makeDataType("time", 5, 12, (byte)3).getSpecification());
    // Scale 7 is outside 0 to 6, so datetime2 is written bare.
    assertEquals("datetime2", MsIntrospectorKt.makeDataType("datetime2", 8, 27, (byte)7).getSpecification());
    // Plain int ignores its length 4 and precision 10.
    assertEquals("int", MsIntrospectorKt.makeDataType("int", 4, 10, (byte)0).getSpecification());
  }
}
