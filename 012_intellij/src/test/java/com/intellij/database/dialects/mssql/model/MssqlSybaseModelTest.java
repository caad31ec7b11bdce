package com.intellij.database.dialects.mssql.model;

import com.intellij.database.dialects.sybase.model.AseFunction;
import com.intellij.database.dialects.sybase.model.AseImplModel;
import com.intellij.database.dialects.sybase.model.AseModDatabase;
import com.intellij.database.dialects.sybase.model.AseModKey;
import com.intellij.database.dialects.sybase.model.AseModProcedure;
import com.intellij.database.dialects.sybase.model.AseModProcedureGroup;
import com.intellij.database.dialects.sybase.model.AseModRoot;
import com.intellij.database.dialects.sybase.model.AseModSchema;
import com.intellij.database.dialects.sybase.model.AseModTable;
import com.intellij.database.dialects.sybase.model.AseProcedureGroup;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.MsRoutineType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Lookup by kind and by object id, parents, and copying in the SQL Server and Sybase models.
 */
class MssqlSybaseModelTest {
  /**
   * The root escapes the modify lambda through the array. shop() builds the whole model through it
   * after modify has returned.
   */
  static MsModRoot msRoot(MsImplModel model) {
    MsModRoot[] root = new MsModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0];
  }

  /**
   * shop (id 5) . dbo (id 1): customers(id); orders(id, customer_id, status default df_status) with pk, index, fk, check
   * and a trigger; the table type order_lines with an index; the function total(@x) returning (amount).
   */
  static MsImplModel shop() {
    MsImplModel model = new MsImplModel();
    MsModDatabase shop = msRoot(model).getDatabases().createOrGet("shop");
    // Ids used by the lookups below: database 5, schema 1, customers 99, orders 100, pk 101,
    // trigger 102, table type 103, function 104.
    shop.setObjectId(5);
    MsModSchema dbo = shop.getSchemas().createOrGet("dbo");
    dbo.setObjectId(1);
    MsModTable customers = dbo.getTables().createOrGet("customers");
    customers.setObjectId(99);
    customers.getColumns().createOrGet("id");
    MsModTable orders = dbo.getTables().createOrGet("orders");
    orders.setObjectId(100);
    orders.getColumns().createOrGet("id").setDataType(DataTypeFactory.of("int"));
    orders.getColumns().createOrGet("customer_id");
    MsModTableColumn status = orders.getColumns().createOrGet("status");
    status.setDefaultConstraintName("df_status");
    MsModDefaultConstraint df = orders.getDefaultConstraints().createOrGet("df_status");
    df.setColNames("status");
    df.setDefaultExpression("'new'");
    MsModKey pk = orders.getKeys().createOrGet("pk_orders");
    pk.setObjectId(101);
    pk.setPrimary(true);
    pk.setColNames("id");
    MsModIndex index = orders.getIndices().createOrGet("ix_customer");
    index.setColNames("customer_id");
    index.setIncludeColNames("status");
    index.setCondition("status <> 'gone'");
    index.setClustering(true);
    MsModForeignKey fk = orders.getForeignKeys().createOrGet("fk_customer");
    fk.setColNames("customer_id");
    fk.setRefTableName("customers");
    // This matches customers' id 99. The copy test checks that the value is carried over.
    fk.setRefTableId(99);
    fk.setRefColNames("id");
    orders.getChecks().createOrGet("ck_status").setPredicate("status in ('new', 'gone')");
    MsModTrigger trigger = orders.getTriggers().createOrGet("tr_orders");
    trigger.setObjectId(102);
    trigger.setEvents(EnumSet.of(TrigEvent.INSERT));
    // Table types form their own family, so a lookup of kind TABLE never finds order_lines.
    MsModTableType lines = dbo.getTableTypes().createOrGet("order_lines");
    lines.setObjectId(103);
    lines.getColumns().createOrGet("qty");
    lines.getIndices().createOrGet("ix_qty").setColNames("qty");
    MsModRoutine total = dbo.getRoutines().createOrGet("total");
    total.setObjectId(104);
    total.setRoutineKind(DasRoutine.Kind.FUNCTION);
    // A table-valued function, which is why it has result columns next to its arguments.
    total.setRoutineType(MsRoutineType.TAB_FUN);
    total.getArguments().createOrGet("@x");
    total.getColumns().createOrGet("amount");
    dbo.getAliasTypes().createOrGet("phone").setDataType(DataTypeFactory.of("varchar(20)"));
    return model;
  }

  @Test
  void mssqlFindsObjectsByIdWithinTheirDatabaseAndKeepsItsOwnKinds() {
    MsImplModel model = shop();
    MsModDatabase shop = msRoot(model).getDatabases().get("shop");
    MsModSchema dbo = shop.getSchemas().get("dbo");
    MsModTable orders = dbo.getTables().get("orders");

    assertSame(orders, dbo.findChild(ObjectKind.TABLE, "orders", MsTable.class));
    MsTableType lines = dbo.findChild(ObjectKind.TABLE_TYPE, "order_lines", MsTableType.class);
    assertNotNull(lines);
    assertNull(dbo.findChild(ObjectKind.TABLE, "order_lines", MsTable.class));
    assertSame(dbo.getAliasTypes(), dbo.familyOf(ObjectKind.ALIAS_TYPE));
    // This compares the whole list, so the order of a table's family kinds is fixed.
    assertEquals(List.of(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.DEFAULT,
                         ObjectKind.TRIGGER), orders.getFamilyKinds());

    // object ids are looked up in the database that holds the element, and follow a change of id
    assertSame(orders, shop.findIdentifiedElement(100));
    assertSame(orders.getKeys().get("pk_orders"), shop.findIdentifiedElement(101));
    assertSame(orders.getTriggers().get("tr_orders"), shop.findIdentifiedElement(102));
    assertSame(lines, shop.findIdentifiedElement(103));
    assertSame(dbo, shop.findIdentifiedElement(1));
    // Changing the id moves the registration: the old id finds nothing, and the new one finds the
    // table.
    orders.setObjectId(200);
    assertNull(shop.findIdentifiedElement(100));
    assertSame(orders, shop.findIdentifiedElement(200));
    // Ids are registered per database, so another database in the same root does not see 200.
    MsModDatabase other = msRoot(model).getDatabases().createOrGet("other");
    assertNull(other.findIdentifiedElement(200));

    // parents: a trigger's schema through its table, an index of a table type, a routine's result columns
    MsModTrigger trigger = orders.getTriggers().get("tr_orders");
    assertSame(orders, trigger.getTable());
    assertSame(dbo, trigger.getSchema());
    MsIndex typeIndex = lines.getIndices().get("ix_qty");
    assertSame(lines, typeIndex.getLikeTable());
    assertSame(dbo, typeIndex.getSchema());
    MsModRoutine total = dbo.getRoutines().get("total");
    assertSame(total, total.getColumns().get("amount").getParent());
    assertEquals(List.of(ObjectKind.ARGUMENT, ObjectKind.COLUMN), total.getFamilyKinds());
    assertSame(dbo.getTables().get("customers"), orders.getForeignKeys().get("fk_customer").getRefTable());
    assertSame(orders.getKeys().get("pk_orders"), orders.getPrimaryKey());

    // a column names its default constraint
    assertSame(orders.getDefaultConstraints().get("df_status"), MsModModelFunKt.getDefaultConstraint(orders.getColumns().get("status")));
    // Id names no default constraint, so the lookup gives null.
    assertNull(MsModModelFunKt.getDefaultConstraint(orders.getColumns().get("id")));
  }

  @Test
  void copyingAnMssqlModelRegistersTheCopiesUnderTheirIdsInTheCopy() {
    MsImplModel source = shop();
    MsImplModel copy = new MsImplModel();
    // The copy gets its own registrations. Id 100 finds the copied table in the copy, while the
    // source still finds its own.
    copyTree(source.getRoot(), msRoot(copy));

    MsDatabase shop = copy.getRoot().getDatabases().get("shop");
    MsDatabase sourceShop = source.getRoot().getDatabases().get("shop");
    MsTable orders = shop.getSchemas().get("dbo").getTables().get("orders");
    assertNotSame(sourceShop.findIdentifiedElement(100), orders);
    assertSame(orders, shop.findIdentifiedElement(100));
    assertSame(orders.getTriggers().get("tr_orders"), shop.findIdentifiedElement(102));
    assertSame(sourceShop.getSchemas().get("dbo").getTables().get("orders"), sourceShop.findIdentifiedElement(100));
    // A database is registered under its own id too.
    assertSame(shop, shop.findIdentifiedElement(5));

    MsIndex index = orders.getIndices().get("ix_customer");
    assertTrue(index.isClustering());
    assertEquals(List.of("status"), index.getIncludeColNames());
    assertEquals("status <> 'gone'", index.getCondition());
    assertEquals(99, orders.getForeignKeys().get("fk_customer").getRefTableId());
    assertEquals(MsRoutineType.TAB_FUN, shop.getSchemas().get("dbo").getRoutines().get("total").getRoutineType());
    assertEquals(DataTypeFactory.of("varchar(20)"), shop.getSchemas().get("dbo").getAliasTypes().get("phone").getDataType());

    // the serialized form leaves out what has its default
    Map<String, String> props = new HashMap<>();
    // On-delete and other unset properties are left out. Only the five that were set appear, and
    // the id is written as the text "99".
    orders.getForeignKeys().get("fk_customer").exportProperties(props::put);
    assertEquals(Map.of("Name", "fk_customer", "ColNames", "customer_id", "RefTableName", "customers", "RefTableId", "99", "RefColNames", "id"),
                 props);
  }

  @Test
  void sybaseGroupsProceduresUnderAPackageAndItsDatabaseFindsItself() {
    AseImplModel model = new AseImplModel();
    AseModRoot[] root = new AseModRoot[1];
    model.modify(r -> root[0] = r);
    AseModDatabase master = root[0].getDatabases().createOrGet("master");
    master.setObjectId(4);
    AseModSchema dbo = master.getSchemas().createOrGet("dbo");
    // A procedure group is of kind PACKAGE. Its members are routines named with a ";number"
    // suffix.
    AseModProcedureGroup group = dbo.getProcedureGroups().createOrGet("sp_report");
    AseModProcedure first = group.getProcedures().createOrGet("sp_report;1");
    first.getArguments().createOrGet("@from");
    AseModTable t = dbo.getTables().createOrGet("t");
    AseModKey key = t.getKeys().createOrGet("pk_t");
    key.setObjectId(11);
    dbo.getFunctions().createOrGet("f");

    assertSame(master, master.findIdentifiedElement(4));
    assertSame(key, master.findIdentifiedElement(11));
    assertEquals(ObjectKind.PACKAGE, group.getKind());
    assertSame(group, dbo.findChild(ObjectKind.PACKAGE, "sp_report", AseProcedureGroup.class));
    assertEquals(ObjectKind.ROUTINE, first.getKind());
    assertSame(group, first.getProcedureGroup());
    assertSame(dbo, first.getSchema());
    assertSame(first, first.getArguments().get("@from").getParent());
    assertNotNull(dbo.findChild(ObjectKind.ROUTINE, "f", AseFunction.class));
    // The state number is -1 when unset, and it is not exported.
    assertEquals(-1, group.getStateNumber());
    Map<String, String> props = new HashMap<>();
    group.exportProperties(props::put);
    assertEquals(Map.of("Name", "sp_report"), props);
  }

  /**
   * Properties are copied before children. createNewOne makes an unnamed child, which gets its
   * name when the recursive call copies its properties.
   */
  @SuppressWarnings("unchecked")
  static void copyTree(BasicElement from, BasicModElement to) {
    BasicMetaUtils.copyProperties(from, to, true);
    for (ObjectKind kind : from.getFamilyKinds()) {
      Family<? extends BasicElement> source = from.familyOf(kind);
      ModFamily<? extends BasicModElement> target = (ModFamily<? extends BasicModElement>)to.familyOf(kind);
      for (BasicElement e : source) copyTree(e, target.createNewOne());
    }
  }
}
