package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.ExaScriptType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExasolModelTest {
  /**
   * modify hands the root to the lambda. The one-element array carries the root out, because a
   * lambda cannot assign a local variable.
   */
  static ExaModDatabase database(ExaImplModel model) {
    ExaModRoot[] root = new ExaModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0].getDatabases().createOrGet("EXA_DB");
  }

  @Test
  void theDatabaseFindsItsSchemasAndVirtualSchemasByTheirIds() {
    ExaModDatabase db = database(new ExaImplModel());
    ExaModSchema retail = db.getSchemas().createOrGet("RETAIL");
    retail.setObjectId(100);
    ExaModVirtualSchema lake = db.getVirtualSchemas().createOrGet("LAKE");
    lake.setObjectId(200);
    lake.getTables().createOrGet("EVENTS");

    assertSame(retail, db.findIdentifiedElement(100));
    assertSame(lake, db.findIdentifiedElement(200));
    assertSame(retail, db.getSchemas().getByObjectId(100));
    // No element has this id, so the lookup must come back empty rather than fail.
    assertNull(db.findIdentifiedElement(Long.MIN_VALUE));

    // a new id replaces the old one in the lookup
    retail.setObjectId(101);
    assertNull(db.findIdentifiedElement(100));
    assertSame(retail, db.findIdentifiedElement(101));

    // Virtual schemas are of kind EXTERNAL_SCHEMA. Looking one up under SCHEMA finds nothing, even
    // by its own name.
    assertEquals(List.of(ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA), db.getFamilyKinds());
    assertSame(lake, db.findChild(ObjectKind.EXTERNAL_SCHEMA, "LAKE", ExaVirtualSchema.class));
    assertNull(db.findChild(ObjectKind.SCHEMA, "LAKE", ExaSchema.class));
    // A table in a virtual schema still reaches the database that holds the schema.
    assertSame(db, lake.getTables().get("EVENTS").getDatabase());
  }

  @Test
  void routineAndScriptArgumentsReachTheirSchemaAndReadBackTheirDefaults() {
    ExaModSchema retail = database(new ExaImplModel()).getSchemas().createOrGet("RETAIL");
    ExaModRoutine price = retail.getRoutines().createOrGet("PRICE");
    ExaModRoutineArgument qty = price.getArguments().createOrGet("QTY");
    qty.setDataType(DataTypeFactory.of("decimal(18,0)"));
    qty.setArgumentDirection(DasArgument.Direction.OUT);
    assertSame(price, qty.getRoutine());
    assertSame(retail, qty.getSchema());

    Map<String, String> props = new HashMap<>();
    qty.exportProperties(props::put);
    // Import replaces all properties rather than merging. Anything the map leaves out goes back to
    // its default: the direction to IN and the type to UNKNOWN.
    qty.importProperties(Map.of("Name", "QTY"));
    assertEquals(DasArgument.Direction.IN, qty.getArgumentDirection());
    assertEquals(DataType.UNKNOWN, qty.getDataType());
    qty.importProperties(props);
    assertEquals(DasArgument.Direction.OUT, qty.getArgumentDirection());
    assertEquals(DataTypeFactory.of("decimal(18,0)"), qty.getDataType());

    ExaModScript load = retail.getScripts().createOrGet("LOAD");
    load.setScriptType(ExaScriptType.UDF);
    ExaModScriptArgument path = load.getArguments().createOrGet("PATH");
    assertSame(load, path.getScript());
    assertSame(retail, path.getSchema());
    props.clear();
    load.exportProperties(props::put);
    // Only the name and the properties that were set are written. The script type is written in
    // lower case, and the arguments are not part of the map.
    assertEquals(Map.of("Name", "LOAD", "ScriptType", "udf"), props);
    load.setScriptType(null);
    load.importProperties(props);
    assertEquals(ExaScriptType.UDF, load.getScriptType());
    assertEquals(List.of(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SCRIPT), retail.getFamilyKinds());
  }
}
