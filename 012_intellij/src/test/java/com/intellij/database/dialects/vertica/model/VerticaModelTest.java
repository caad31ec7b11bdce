package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.VerticaRoutineType;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VerticaModelTest {
  /**
   * The model hands its root only to the modify callback, so the one-element array carries it out
   * of the lambda. createOrGet returns the same "vmart" database on every call.
   */
  static VertModDatabase database(VertImplModel model) {
    VertModRoot[] root = new VertModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0].getDatabases().createOrGet("vmart");
  }

  @Test
  void foreignKeysFindTheirTableByIdInAnySchemaBeforeByName() {
    VertModDatabase db = database(new VertImplModel());
    VertModSchema store = db.getSchemas().createOrGet("store");
    VertModSchema sales = db.getSchemas().createOrGet("sales");
    VertModTable customers = sales.getTables().createOrGet("customers");
    customers.setObjectId(20);
    VertModTable orders = store.getTables().createOrGet("orders");
    VertModTable localCustomers = store.getTables().createOrGet("customers");
    VertModForeignKey fk = orders.getForeignKeys().createOrGet("orders_customers");
    fk.setRefTableName("customers");

    // without an id the name is looked up in the key's own schema
    assertSame(localCustomers, fk.getRefTable());
    // Id 20 belongs to the customers table in sales. An id match is found in any schema and wins
    // over the same-named table in the key's own schema.
    fk.setRefTableId(20);
    assertSame(customers, fk.getRefTable());
    assertSame(sales, fk.getRefSchema());
    // No table has id 99, so the lookup falls back to the name in the key's own schema.
    fk.setRefTableId(99);
    assertSame(localCustomers, fk.getRefTable());

    // sequences owned by a table and super projections are made by the database
    VertModSequence seq = store.getSequences().createOrGet("orders_id_seq");
    assertFalse(seq.isElementSurrogate());
    // Setting any owner table id makes the sequence surrogate, even 31, which no table here has.
    seq.setOwnerTableId(31);
    assertTrue(seq.isElementSurrogate());
    VertModProjection superProjection = orders.getProjections().createOrGet("orders_super");
    superProjection.setSuperProjection(true);
    assertTrue(superProjection.isElementSurrogate());
    // A projection not flagged as super stays a real element.
    assertFalse(orders.getProjections().createOrGet("orders_b0").isElementSurrogate());

    // The family kinds come in this order.
    assertEquals(List.of(ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA, ObjectKind.USER, ObjectKind.ROLE), db.getFamilyKinds());
    // The search stays inside the sales schema, so store's table of the same name is never
    // returned.
    assertSame(customers, sales.findChild(ObjectKind.TABLE, "customers", VertTable.class));
  }

  @Test
  void describesUsersFlexTablesRoutinesAndHidesSequenceOids() {
    VertModDatabase db = database(new VertImplModel());
    DescriptionService service = new VertDescriptionService();
    DescriptionService.Context context = new DescriptionService.Context(false);

    VertModUser analyst = db.getUsers().createOrGet("analyst");
    analyst.setProfile("default");
    analyst.setLocked(true);
    analyst.setSearchPath("store, public");
    assertEquals("user profile default isLocked true searchPath store, public", service.content(analyst, context));
    analyst.setLocked(false);
    assertEquals("user profile default searchPath store, public", service.content(analyst, context));

    VertModSchema store = db.getSchemas().createOrGet("store");
    VertModTable events = store.getTables().createOrGet("events");
    assertEquals("table", service.content(events, context));
    events.setFlex(true);
    assertEquals("flex table", service.content(events, context));

    VertModTableColumn id = events.getColumns().createOrGet("id");
    id.setDataType(DataTypeFactory.of("int"));
    id.setDefaultExpression("nextval('store.events_seq') + _nextval_oid('store.o''s', 45035996273704980)");
    assertEquals("int default nextval('store.events_seq') + _nextval_oid('store.o''s', **)", service.content(id, context));

    VertModRoutine parse = store.getRoutines().createOrGet("parse_json");
    parse.setRoutineType(VerticaRoutineType.PARSER);
    parse.setLanguage("C++");
    parse.setLibraryName("flexlib");
    assertEquals("parser language C++ library flexlib", service.content(parse, context));
  }
}
