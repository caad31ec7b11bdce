package com.intellij.database.dialects.mysql.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.maria.model.MariaImplModel;
import com.intellij.database.dialects.maria.model.MariaModRoot;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.Branch;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.MemoryTextStorageKt;
import com.intellij.database.model.ModModelFun;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Copying, renaming, removal, source texts, casing and serialization in the MySQL and MariaDB
 * models.
 */
class MysqlModelTest {
  /**
   * The root outlives the modify lambda through the array, and shop() keeps using it afterwards.
   */
  static MysqlModRoot modRoot(MysqlImplModel model) {
    MysqlModRoot[] root = new MysqlModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0];
  }

  /** shop.customers(id, name), shop.orders(id, customer_id -> customers.id), shop.total(in x int) */
  static MysqlImplModel shop() {
    MysqlImplModel model = new MysqlImplModel();
    MysqlModRoot root = modRoot(model);
    // The copy test checks that this version comes through as "8.0.32".
    root.setServerVersion(com.intellij.database.util.Version.of("8.0.32"));
    // The element is created unnamed. setName updates the family's name lookup, as the rename
    // below relies on.
    MysqlModSchema shop = root.getSchemas().createNewOne();
    shop.setName("shop");
    MysqlModTable customers = shop.getTables().createNewOne();
    customers.setName("customers");
    customers.getColumns().createOrGet("id").setDataType(DataTypeFactory.of("int"));
    customers.getColumns().createOrGet("name").setDataType(DataTypeFactory.of("varchar(100)"));
    MysqlModKey pk = customers.getKeys().createOrGet("PRIMARY");
    pk.setPrimary(true);
    pk.setColNames("id");
    MysqlModTable orders = shop.getTables().createNewOne();
    orders.setName("orders");
    orders.getColumns().createOrGet("id");
    orders.getColumns().createOrGet("customer_id");
    MysqlModForeignKey fk = orders.getForeignKeys().createOrGet("orders_customers");
    fk.setColNames("customer_id");
    fk.setRefTableName("customers");
    fk.setRefColNames("id");
    MysqlModRoutine total = shop.getRoutines().createOrGet("total");
    total.setRoutineKind(DasRoutine.Kind.FUNCTION);
    MysqlModArgument x = total.getArguments().createOrGet("x");
    x.setDataType(DataTypeFactory.of("int"));
    x.setPosition((short)1);
    return model;
  }

  @Test
  void copiesAModelWithFamiliesAndParentsKeptConsistent() {
    MysqlImplModel source = shop();
    MysqlImplModel copy = new MysqlImplModel();
    copyTree(source.getRoot(), modRoot(copy));

    MysqlSchema shop = copy.getRoot().getSchemas().get("shop");
    assertNotNull(shop);
    MysqlTable orders = shop.getTables().get("orders");
    MysqlTable customers = shop.getTables().get("customers");
    assertNotSame(source.getRoot().getSchemas().get("shop").getTables().get("orders"), orders);
    assertSame(shop, orders.getParent());
    assertSame(copy, orders.getModel());
    // Columns keep the order in which they were created in the source.
    assertEquals(List.of("id", "customer_id"), orders.getColumns().jbi().map(BasicElement::getName).toList());
    assertSame(customers, orders.getForeignKeys().get("orders_customers").getRefTable());
    // The foreign key is found from customers through its referenced table name.
    assertEquals(List.of(orders.getForeignKeys().get("orders_customers")), ModModelFun.findReferencingForeignKeys(customers).toList());
    assertEquals("8.0.32", copy.getRoot().getServerVersion().toString());

    // a rename in the copy leaves the source as it was and the name index follows it
    MysqlModTable modOrders = (MysqlModTable)orders;
    modOrders.setName("purchases");
    assertSame(orders, shop.getTables().get("purchases"));
    assertNull(shop.getTables().get("orders"));
    assertNotNull(source.getRoot().getSchemas().get("shop").getTables().get("orders"));

    // removing an element takes it out of its family
    long count = ((BaseModel)copy).getModificationCount();
    assertTrue(((MysqlModSchema)shop).getTables().remove(modOrders));
    assertNull(shop.getTables().get("purchases"));
    assertTrue(((BaseModel)copy).getModificationCount() > count);
    // Once orders is removed, no foreign key refers to customers.
    assertTrue(ModModelFun.findReferencingForeignKeys(customers).isEmpty());

    Branch branch = new Branch(shop.getRoutines().get("total").getArguments().get("x"));
    // The path is root, shop, total, x, so the length is 4. An argument has no table.
    assertEquals(4, branch.getLength());
    assertSame(shop, branch.getSchema());
    assertEquals(ObjectKind.ARGUMENT, branch.getKind());
    assertNull(branch.getTable());
  }

  @SuppressWarnings("unchecked")
  static void copyTree(BasicElement from, BasicModElement to) {
    BasicMetaUtils.copyProperties(from, to, true);
    for (ObjectKind kind : from.getFamilyKinds()) {
      Family<? extends BasicElement> source = from.familyOf(kind);
      ModFamily<? extends BasicModElement> target = (ModFamily<? extends BasicModElement>)to.familyOf(kind);
      for (BasicElement e : source) copyTree(e, target.createNewOne());
    }
  }

  @Test
  void storesSourceTextsByPathAndForgetsThemWhenTheElementGoes() {
    MysqlImplModel model = shop();
    MysqlModSchema shop = modRoot(model).getSchemas().get("shop");
    MysqlModRoutine total = shop.getRoutines().get("total");
    SimpleCompositeText text = new SimpleCompositeText("begin return x * 2; end", CompositeText.Kind.ORIGINAL_TEXT);
    // Source texts are set inside writeSources.
    model.writeSources(() -> total.setSourceText(text));

    assertEquals(List.of("shop{schema}", "total{routine}"), MemoryTextStorageKt.getDbPath(total));
    assertEquals("begin return x * 2; end", total.getSourceText().getText());
    // "begin return x * 2; end" has 23 characters.
    assertEquals(23, total.getSourceTextLength());
    // The stored text does not follow later changes to the object that was passed in.
    text.getFragments().clear();
    assertEquals("begin return x * 2; end", total.getSourceText().getText());

    ModelTextStorage storage = model.getTextStorage();
    assertTrue(storage.hasExistingSources(total));
    assertTrue(storage.hasExistingSources(shop));  // not source-aware
    storage.setVersion(total, 7L);
    assertEquals(7L, storage.getVersion(total));

    // Removing the routine also removes its stored text.
    shop.getRoutines().remove(total);
    assertNull(storage.load(total));
    assertFalse(storage.hasExistingSources(total));
  }

  @Test
  void mysqlCasesSchemasAndTablesByTheRootButNotColumns() {
    MysqlImplModel model = shop();
    MysqlModRoot root = modRoot(model);
    MysqlSchema shop = root.getSchemas().get("shop");
    // Table casing stays unknown until the root gets a default. Columns are always mixed, and so
    // are the tables of INFORMATION_SCHEMA.
    assertSame(BasicNamespace.UNKNOWN_CASING, shop.getCasing(ObjectKind.TABLE, null));
    root.setDefaultCasing(BasicNamespace.LOWER_CASING);
    assertSame(BasicNamespace.LOWER_CASING, shop.getCasing(ObjectKind.TABLE, null));
    assertSame(BasicNamespace.MIXED_CASING, shop.getCasing(ObjectKind.COLUMN, null));
    MysqlModSchema info = root.getSchemas().createOrGet("INFORMATION_SCHEMA");
    assertSame(BasicNamespace.MIXED_CASING, info.getCasing(ObjectKind.TABLE, null));

    Map<String, String> props = new HashMap<>();
    root.exportProperties(props::put);
    // The default casing is serialized as "lower/lower".
    assertEquals(Map.of("ServerVersion", "8.0.32", "DefaultCasing", "lower/lower"), props);
    // Importing resets whatever the map leaves out: the server version becomes null and the casing
    // becomes unknown.
    root.importProperties(Map.of("Dbms", "MEMSQL"));
    assertEquals(Dbms.MEMSQL, root.getDbms());
    assertNull(root.getServerVersion());
    assertSame(BasicNamespace.UNKNOWN_CASING, root.getDefaultCasing());

    MysqlModTableColumn name = root.getSchemas().get("shop").getTables().get("customers").getColumns().get("name");
    assertFalse(name.isComputed());
    // A generated virtual column counts as computed.
    name.setColumnKind(MysqlColumnKind.GENERATED_VIRTUAL);
    assertTrue(name.isComputed());
  }

  @Test
  void mariaRootWritesItsOwnDbmsOnlyWhenItDiffers() {
    MariaImplModel model = new MariaImplModel();
    MariaModRoot[] root = new MariaModRoot[1];
    model.modify(r -> root[0] = r);
    assertEquals(Dbms.MARIADB, root[0].getDbms());
    Map<String, String> props = new HashMap<>();
    root[0].exportProperties(props::put);
    // MariaDB is this root's own Dbms, so nothing is exported until it changes to MYSQL.
    assertEquals(Map.of(), props);
    root[0].setDbms(Dbms.MYSQL);
    root[0].exportProperties(props::put);
    assertEquals(Map.of("Dbms", "MYSQL"), props);

    MysqlImplModel mysql = shop();
    MysqlModArgument x = modRoot(mysql).getSchemas().get("shop").getRoutines().get("total").getArguments().get("x");
    assertEquals(DasArgument.Direction.IN, x.getArgumentDirection());
    props.clear();
    x.setArgumentDirection(DasArgument.Direction.INOUT);
    x.exportProperties(props::put);
    // INOUT is exported as "B".
    assertEquals("B", props.get("ArgumentDirection"));
  }
}
