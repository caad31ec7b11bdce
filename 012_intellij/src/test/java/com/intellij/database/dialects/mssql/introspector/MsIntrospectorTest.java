package com.intellij.database.dialects.mssql.introspector;

import com.intellij.database.dialects.mssql.model.MsImplModel;
import com.intellij.database.dialects.mssql.model.MsModRoot;
import com.intellij.database.dialects.mssql.model.MsModSchema;
import com.intellij.database.dialects.mssql.model.MsModTable;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQL Server's introspector (no server here): how it writes the data types the catalog gives.
 */
class MsIntrospectorTest {
  @Test
  void catalogSizesBecomeTheTypesAsWritten() {
    // national types count bytes, two a character; -1 is the unbounded form
    assertEquals("nvarchar(50)", MsIntrospectorKt.makeDataType("nvarchar", 100, 0, (byte)0).getSpecification());
    assertEquals("varchar(max)", MsIntrospectorKt.makeDataType("varchar", -1, 0, (byte)0).getSpecification());
    // a precision wins over the byte length
    assertEquals("decimal(10,2)", MsIntrospectorKt.makeDataType("decimal", 9, 10, (byte)2).getSpecification());
    // time types keep fractional digits 0 to 6 only
    assertEquals("time(3)", MsIntrospectorKt.makeDataType("time", 5, 12, (byte)3).getSpecification());
    assertEquals("datetime2", MsIntrospectorKt.makeDataType("datetime2", 8, 27, (byte)7).getSpecification());
    assertEquals("int", MsIntrospectorKt.makeDataType("int", 4, 10, (byte)0).getSpecification());
  }

  @Test
  void aDroppedDefaultConstraintLeavesTheModel() {
    MsImplModel model = new MsImplModel();
    MsModTable[] orders = new MsModTable[1];
    model.modify(MsModRoot.class, root -> {
      MsModSchema dbo = root.getDatabases().createOrGet("shop").getSchemas().createOrGet("dbo");
      orders[0] = dbo.getTables().createOrGet("orders");
      orders[0].setObjectId(7);
      orders[0].getDefaultConstraints().renew(8, "df_status");
      // introspected again: the column is there, its default constraint is gone
      MsIntroQueries.OneColumn status = new MsIntroQueries.OneColumn();
      status.object_id = 7;
      status.column_position = 1;
      status.name = "status";
      status.type_name = "int";
      status.max_length = 4;
      status.precision = 10;
      new MsIntrospectorMsSchemaRetrieverProcessColumnsClosure(List.of(status), new HashSet<>()).invoke(dbo);
    });
    assertNotNull(orders[0].getColumns().get("status"));
    assertTrue(orders[0].getDefaultConstraints().isEmpty());
  }
}
