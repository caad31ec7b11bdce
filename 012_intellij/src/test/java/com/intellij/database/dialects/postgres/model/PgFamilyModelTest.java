package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.greenplum.model.GPlumImplModel;
import com.intellij.database.dialects.greenplum.model.GPlumModLocalTable;
import com.intellij.database.dialects.greenplum.model.GPlumModPartition;
import com.intellij.database.dialects.greenplum.model.GPlumModRoot;
import com.intellij.database.dialects.postgresbase.model.PgBaseModTable;
import com.intellij.database.dialects.redshift.model.RsImplModel;
import com.intellij.database.dialects.redshift.model.RsModDatabase;
import com.intellij.database.dialects.redshift.model.RsModRoot;
import com.intellij.database.dialects.redshift.model.RsModTable;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.RsTableDistStyle;
import com.intellij.database.util.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PgFamilyModelTest {
  /**
   * The root leaves the modify callback through a one-element array, because a lambda can capture
   * only effectively final locals. The tests then keep changing the model through this root.
   */
  static PgModRoot modRoot(PgImplModel model) {
    PgModRoot[] root = new PgModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0];
  }

  /**
   * shop.public: customers(id pk) #100, orders(customer_id -> customers) #101 with a trigger calling audit() #300,
   * old_orders #200 inheriting orders, the foreign table remote_orders #101, the sequence orders_seq;
   * shop.archive: orders_2019 #201, audit() #300.
   */
  static PgImplModel shop() {
    PgImplModel model = new PgImplModel();
    PgModRoot root = modRoot(model);
    // The copy test checks that this version survives as "15.4".
    root.setServerVersion(Version.of("15.4"));
    PgModDatabase shop = root.getDatabases().createOrGet("shop");
    PgModSchema pub = shop.getSchemas().createOrGet("public");
    PgModLocalTable customers = pub.getTables().createOrGet("customers");
    customers.setObjectId(100);
    PgModLocalTableColumn id = customers.getColumns().createOrGet("id");
    id.setPosition((short)1);
    id.setDataType(DataTypeFactory.of("integer"));
    PgModKey pk = customers.getKeys().createOrGet("customers_pk");
    pk.setPrimary(true);
    pk.setColNames("id");
    PgModLocalTable orders = pub.getTables().createOrGet("orders");
    orders.setObjectId(101);
    orders.getColumns().createOrGet("customer_id").setPosition((short)1);
    orders.getIndices().createOrGet("orders_customer").setColNames("customer_id");
    PgModForeignKey fk = orders.getForeignKeys().createOrGet("orders_customers");
    fk.setColNames("customer_id");
    fk.setRefTableId(100);
    // Position 7 matches no column of customers, whose only column id is at position 1, so
    // resolveReference keeps only id.
    fk.setRefColPositions((short)1, (short)7);
    orders.getChecks().createOrGet("orders_positive").setPredicate("customer_id > 0");
    orders.getTriggers().createOrGet("orders_audit").setCallRoutineId(300);
    PgModForeignTable remote = pub.getForeignTables().createOrGet("remote_orders");
    // remote_orders deliberately shares id 101 with orders, to show that a local table wins a
    // lookup by id.
    remote.setObjectId(101);
    remote.setServer("warehouse");
    PgModSequence seq = pub.getSequences().createOrGet("orders_seq");
    // An owned sequence is described as "private sequence"; clearing the flag makes it "shared".
    seq.setOwnedByColumn(true);
    PgModLocalTable oldOrders = pub.getTables().createOrGet("old_orders");
    oldOrders.setObjectId(200);
    // The inheritance link is set in both directions: old_orders names ancestor 101, and orders
    // gets successor 200.
    oldOrders.setAncestorIds(101L);
    PgModModelFun.addSuccessor(orders, 200);
    PgModSchema archive = shop.getSchemas().createOrGet("archive");
    PgModRoutine audit = archive.getRoutines().createOrGet("audit");
    audit.setObjectId(300);
    audit.setRoutineKind(DasRoutine.Kind.FUNCTION);
    // This table sits in archive so that lookups by id must search another schema to find it.
    archive.getTables().createOrGet("orders_2019").setObjectId(201);
    PgModForeignDataWrapper fdw = shop.getForeignDataWrappers().createOrGet("postgres_fdw");
    fdw.getForeignServers().createOrGet("warehouse").getUserMappings().createOrGet("app").setUser("app");
    return model;
  }

  @Test
  void buildsAPostgresModelAndFindsItsObjectsByNameKindAndId() {
    PgImplModel model = shop();
    PgRoot root = model.getRoot();
    assertEquals(Dbms.POSTGRES, root.getDbms());
    PgDatabase shop = root.getDatabases().get("shop");
    PgSchema pub = shop.getSchemas().get("public");
    PgLocalTable orders = pub.getTables().get("orders");
    // This is the order in which a database lists its families.
    assertEquals(List.of(ObjectKind.SCHEMA, ObjectKind.FOREIGN_DATA_WRAPPER, ObjectKind.ACCESS_METHOD, ObjectKind.EXTENSION),
                 shop.getFamilyKinds());
    assertSame(pub.getSequences(), pub.familyOf(ObjectKind.SEQUENCE));
    assertSame(orders.getForeignKeys(), orders.familyOf(ObjectKind.FOREIGN_KEY));
    assertSame(pub, orders.getTriggers().get("orders_audit").getSchema());
    assertSame(orders, orders.getIndices().get("orders_customer").getTable());
    assertSame(shop, orders.getColumns().get("customer_id").getDatabase());
    PgForeignServer warehouse = shop.getForeignDataWrappers().get("postgres_fdw").getForeignServers().get("warehouse");
    assertEquals("app", warehouse.getUserMappings().get("app").getUser());

    // object ids: the database keeps an index, which follows id changes
    assertSame(pub.getTables().get("customers"), shop.findIdentifiedElement(100));
    PgModLocalTable customers = (PgModLocalTable)pub.getTables().get("customers");
    customers.setObjectId(102);
    assertNull(shop.findIdentifiedElement(100));
    assertSame(customers, pub.getTables().getByObjectId(102));
    // a local table wins over a foreign table of the same id; another schema is searched after the preferred one
    assertSame(orders, PgModelFunKt.findTableByObjectId(pub, 101));
    assertSame(pub.getForeignTables().get("remote_orders"), pub.getForeignTables().getByObjectId(101));
    PgSchema archive = shop.getSchemas().get("archive");
    // pub is searched first and has no 201, so the lookup continues into archive.
    assertSame(archive.getTables().get("orders_2019"), PgModelFunKt.findTableByObjectId(shop, 201, pub));
    // A null preferred schema is accepted, and an id held by no table gives null.
    assertNull(PgModelFunKt.findTableByObjectId(shop, 999, null));
  }

  @Test
  void postgresRulesForForeignKeysInheritanceTriggersAndDescriptions() {
    PgImplModel model = shop();
    PgModSchema pub = modRoot(model).getDatabases().get("shop").getSchemas().get("public");
    PgModLocalTable orders = pub.getTables().get("orders");
    PgModForeignKey fk = orders.getForeignKeys().get("orders_customers");
    // Names are filled in from RefTableId and the reference positions.
    PgModModelFun.resolveReference(fk);
    assertNull(fk.getRefSchemaName());  // same schema: left unqualified
    assertEquals("customers", fk.getRefTableName());
    assertEquals(List.of("id"), fk.getRefColNames());  // position 7 matches no column
    assertEquals("customers_pk", fk.getRefKeyName());
    // The reference now points to a table in archive that has no columns or keys, so no column
    // names or key name resolve.
    fk.setRefTableId(201);
    PgModModelFun.resolveReference(fk);
    assertEquals("archive", fk.getRefSchemaName());
    assertEquals("orders_2019", fk.getRefTableName());
    assertEquals(List.of(), fk.getRefColNames());
    assertNull(fk.getRefKeyName());

    // successors are added once; ancestors are looked up in the table's own schema only
    PgModModelFun.addSuccessor(orders, 200);
    assertEquals(Set.of(200L), orders.getSuccessorIds());
    PgModLocalTable oldOrders = pub.getTables().get("old_orders");
    assertEquals(List.of(orders), PgModelFunKt.getAncestors((PgTable)oldOrders));
    PgModLocalTable orders2019 = pub.getDatabase().getSchemas().get("archive").getTables().get("orders_2019");
    // orders_2019 is in archive, while 101 is in public, so no ancestor is found.
    orders2019.setAncestorIds(101L);
    assertEquals(List.of(), PgModelFunKt.getAncestors((PgTable)orders2019));
    PgBaseModTable found = PgModModelFun.findModTableByObjectId(pub, 101);
    assertSame(orders, found);

    // the trigger's routine is looked up in its own schema first, then in the others
    PgModTrigger trigger = orders.getTriggers().get("orders_audit");
    // audit is in archive, not in the trigger's schema public, so it is found only by searching
    // the other schemas.
    assertEquals("audit", PgModelFunKt.getCallRoutineName(trigger));

    PgDescriptionService service = new PgDescriptionService();
    DescriptionService.Context plain = new DescriptionService.Context(false);
    // Successors are shown in braces and ancestors in parentheses.
    assertEquals("table {old_orders}", service.content(orders, plain));
    assertEquals("table (orders)", service.content(oldOrders, plain));
    // The routine is schema-qualified because it is outside the trigger's schema.
    assertEquals("trigger -> archive.audit()", service.content(trigger, plain));
    PgModSequence seq = pub.getSequences().get("orders_seq");
    assertEquals("private sequence", service.content(seq, plain));
    seq.setOwnedByColumn(false);
    seq.setDataType("integer");
    seq.setCacheSize(20);
    assertEquals("shared sequence data type: integer cache size: 20", service.content(seq, plain));

    PgModRoutine audit = pub.getDatabase().getSchemas().get("archive").getRoutines().get("audit");
    audit.setLanguageName("plpgsql");
    audit.setCost(100);
    audit.setRows(1000);
    // Cost 100 and rows 1000 are PostgreSQL's defaults for a non-C function, so no attributes are
    // listed. Under language C, cost 100 no longer matches the default and is shown.
    assertFalse(service.content(audit, plain).contains("attributes"));
    audit.setLanguageName("C");
    audit.setConcurrencyKind(PgRoutineConcurrencyKind.SAFE);
    audit.setWindow(true);
    audit.setRows(10);
    assertTrue(service.content(audit, plain).endsWith(" attributes: cost 100, parallel safe, window, rows 10"));
  }

  @Test
  void copiesAndModifiesAModelThroughItsSerializedForm() {
    PgImplModel source = shop();
    PgImplModel copy = new PgImplModel();
    // Only properties are copied, element by element, so the copy shares no element with the
    // source.
    copyTree(source.getRoot(), modRoot(copy));

    PgDatabase shop = copy.getRoot().getDatabases().get("shop");
    PgLocalTable orders = shop.getSchemas().get("public").getTables().get("orders");
    assertNotSame(source.getRoot().getDatabases().get("shop"), shop);
    assertSame(copy, orders.getModel());
    assertEquals(Set.of(200L), orders.getSuccessorIds());
    assertEquals(List.of((short)1, (short)7), orders.getForeignKeys().get("orders_customers").getRefColPositions());
    // The copy's database builds its own id index while the elements are created.
    assertSame(shop.getSchemas().get("archive").getRoutines().get("audit"), shop.findIdentifiedElement(300));
    assertEquals("15.4", copy.getRoot().getServerVersion().toString());

    Map<String, String> props = new HashMap<>();
    orders.getTriggers().get("orders_audit").exportProperties(props::put);
    // Only values that differ from their defaults are exported.
    assertEquals(Map.of("Name", "orders_audit", "CallRoutineId", "300"), props);
    PgModTrigger trigger = (PgModTrigger)orders.getTriggers().get("orders_audit");
    trigger.importProperties(Map.of("Name", "orders_audit", "Comment", "logs every change"));
    assertEquals(0, trigger.getCallRoutineId());  // absent keys go back to their defaults
    assertEquals("logs every change", trigger.getComment());
    // Importing into the copy leaves the source trigger's routine id at 300.
    assertEquals(300, source.getRoot().getDatabases().get("shop").getSchemas().get("public").getTables().get("orders")
      .getTriggers().get("orders_audit").getCallRoutineId());
  }

  @SuppressWarnings("unchecked")
  static void copyTree(BasicElement from, BasicModElement to) {
    BasicMetaUtils.copyProperties(from, to, true);
    for (ObjectKind kind : from.getFamilyKinds()) {
      Family<? extends BasicElement> source = from.familyOf(kind);
      ModFamily<? extends BasicModElement> target = (ModFamily<? extends BasicModElement>)to.familyOf(kind);
      // Each child is created as a new element and then filled recursively from its source, in the
      // family's iteration order.
      for (BasicElement e : source) copyTree(e, target.createNewOne());
    }
  }

  @Test
  void greenplumPartitionsAndRedshiftTablesFollowTheirOwnRules() {
    GPlumImplModel gplum = new GPlumImplModel();
    GPlumModRoot[] groot = new GPlumModRoot[1];
    gplum.modify(r -> groot[0] = r);
    assertEquals(Dbms.GREENPLUM, groot[0].getDbms());
    GPlumModLocalTable sales = groot[0].getDatabases().createOrGet("dw").getSchemas().createOrGet("public")
      .getTables().createOrGet("sales");
    GPlumModPartition year = sales.getPartitions().createOrGet("y2024");
    year.setObjectId(1);
    year.setOrder(2);
    year.setLevel(0);
    // This partition has an empty name, and identity then falls back to its order.
    GPlumModPartition month = sales.getPartitions().createOrGet("");
    month.setObjectId(2);
    month.setOrder(11);
    month.setLevel(1);
    GPlumPartitionTree tree = new GPlumPartitionTree();
    // The edge joins object ids 1 and 2, which makes y2024 the parent of the unnamed partition.
    tree.addEdge(1, 2);
    sales.setPartitionsTree(tree);
    assertSame(year, month.getParentPartition());
    // The parent's name comes first, followed by the child's order 11.
    assertEquals("y2024.11", month.identity(false));  // an unnamed partition goes by its order
    assertTrue(year.getDisplayOrder().compareTo(month.getDisplayOrder()) < 0);

    RsImplModel redshift = new RsImplModel();
    RsModRoot[] rroot = new RsModRoot[1];
    redshift.modify(r -> rroot[0] = r);
    RsModDatabase dev = rroot[0].getDatabases().createOrGet("dev");
    RsModTable events = dev.getSchemas().createOrGet("public").getTables().createOrGet("events");
    events.setObjectId(7);
    events.getColumns().createOrGet("id").setDistKey(true);
    Map<String, String> props = new HashMap<>();
    events.exportProperties(props::put);
    assertEquals(Map.of("Name", "events", "ObjectId", "7"), props);  // EVEN is the default dist style
    events.setDistStyle(RsTableDistStyle.KEY);
    // Exporting again into the same map overwrites keys already present and adds DistStyle.
    events.exportProperties(props::put);
    assertEquals("key", props.get("DistStyle"));
    assertSame(events, dev.findIdentifiedElement(7));
    assertEquals(ObjectKind.EXTERNAL_SCHEMA, dev.getExternalSchemas().createOrGet("spectrum").getKind());
  }
}
