package com.intellij.database.dialects.db2.model;

import com.intellij.database.dialects.derby.model.DerbyImplModel;
import com.intellij.database.dialects.derby.model.DerbyModRoot;
import com.intellij.database.dialects.derby.model.DerbyModSchema;
import com.intellij.database.dialects.derby.model.DerbyModSequence;
import com.intellij.database.dialects.derby.model.DerbyModSynonym;
import com.intellij.database.dialects.derby.model.DerbyModTable;
import com.intellij.database.dialects.derby.model.DerbyRole;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class Db2DerbyModelTest {
  @Test
  void db2ModulesAndTypesHoldTheirOwnMembersAndTheRootFindsThemById() {
    Db2ImplModel model = new Db2ImplModel();
    Db2ModRoot[] root = new Db2ModRoot[1];
    model.modify(r -> root[0] = r);
    Db2ModSchema app = root[0].getSchemas().createOrGet("APP");
    Db2ModModule billing = app.getModules().createOrGet("BILLING");
    billing.setObjectId(10);
    Db2ModModuleRoutine charge = billing.getRoutines().createOrGet("CHARGE");
    charge.setObjectId(11);
    // A module routine carries its own id, kind and arguments like a schema routine.
    charge.setRoutineKind(DasRoutine.Kind.PROCEDURE);
    charge.getArguments().createOrGet("AMOUNT");
    Db2ModModuleVariable rate = billing.getVariables().createOrGet("RATE");
    Db2ModCondition overdrawn = billing.getConditions().createOrGet("OVERDRAWN");
    overdrawn.setSqlState("75001");
    Db2ModDefType money = app.getDefTypes().createOrGet("MONEY");
    Db2ModMethod round = money.getMethods().createOrGet("ROUND");
    round.setObjectId(12);
    Db2ModArgument digits = round.getArguments().createOrGet("DIGITS");
    Db2ModRole admin = root[0].getRoles().createOrGet("ADMIN");
    admin.setObjectId(13);

    // DB2 folds unquoted names to upper case, from the root down
    assertSame(BasicNamespace.UPPER_CASING, root[0].getDefaultCasing());
    assertSame(BasicNamespace.UPPER_CASING, app.getCasing(ObjectKind.TABLE, null));

    // the root keeps the ids of every kind that has one, schema objects and roles alike
    assertSame(billing, root[0].findIdentifiedElement(10));
    // The root finds a routine nested in a module, and a method nested in a type, by id just as it
    // finds the module.
    assertSame(charge, root[0].findIdentifiedElement(11));
    assertSame(round, root[0].findIdentifiedElement(12));
    assertSame(admin, root[0].findIdentifiedElement(13));
    charge.setObjectId(21);
    // Changing the id drops the old one from the lookup.
    assertNull(root[0].findIdentifiedElement(11));
    assertSame(charge, root[0].findIdentifiedElement(21));

    // a module's members reach the schema through the module; a method's arguments belong to the method
    assertEquals(ObjectKind.PACKAGE, billing.getKind());
    assertSame(billing, app.findChild(ObjectKind.PACKAGE, "BILLING", Db2Module.class));
    // Module members have no schema of their own; it is the module's schema.
    assertSame(app, rate.getSchema());
    assertSame(billing, overdrawn.getModule());
    assertSame(app, overdrawn.getSchema());
    assertSame(app, charge.getSchema());
    // A method's argument points to the method as its routine.
    assertSame(round, digits.getLikeRoutine());
    assertSame(app, round.getSchema());
    assertEquals(ObjectKind.METHOD, round.getKind());
    // A type holds attributes and methods.
    assertEquals(List.of(ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.METHOD), money.getFamilyKinds());
    // A module holds its own types, variables, routines and conditions (EXCEPTION) in this order.
    assertEquals(List.of(ObjectKind.OBJECT_TYPE, ObjectKind.VARIABLE, ObjectKind.ROUTINE, ObjectKind.EXCEPTION), billing.getFamilyKinds());

    // a trigger names its own schema, which need not be its table's
    Db2ModTrigger audit = app.getTables().createOrGet("ORDERS").getTriggers().createOrGet("AUDIT_ORDERS");
    assertNull(audit.getSchemaName());
    audit.setSchemaName("AUDIT");
    assertEquals("AUDIT", audit.getSchemaName());
    // The schema name is unset until set. Setting it leaves getSchema as the table's schema.
    assertSame(app, audit.getSchema());

    Map<String, String> props = new HashMap<>();
    overdrawn.exportProperties(props::put);
    // Only set properties are exported; unset ones such as ObjectId are left out.
    assertEquals(Map.of("Name", "OVERDRAWN", "SqlState", "75001"), props);
    Db2ModSynonym alias = app.getSynonyms().createOrGet("ORD");
    alias.setTargetObjectKind(ObjectKind.TABLE);
    props.clear();
    alias.exportProperties(props::put);
    Db2ModSynonym copy = app.getSynonyms().createNewOne();
    copy.importProperties(props);
    assertEquals(ObjectKind.TABLE, copy.getTargetObjectKind());
    copy.importProperties(Map.of());
    // An empty import resets the target kind to NONE, not null.
    assertEquals(ObjectKind.NONE, copy.getTargetObjectKind());
  }

  @Test
  void derbyKeepsIdsAndRolesAtTheRoot() {
    DerbyImplModel model = new DerbyImplModel();
    DerbyModRoot[] root = new DerbyModRoot[1];
    model.modify(r -> root[0] = r);
    DerbyModSchema app = root[0].getSchemas().createOrGet("APP");
    DerbyModSequence seq = app.getSequences().createOrGet("ORDER_SEQ");
    seq.setObjectId(30);
    DerbyModSynonym syn = app.getSynonyms().createOrGet("ORD");
    syn.setObjectId(31);
    syn.setTargetSchemaName("SALES");
    syn.setTargetObjectName("ORDERS");
    DerbyModTable orders = app.getTables().createOrGet("ORDERS");
    orders.getColumns().createOrGet("ID");
    // The key names its column; no column object is handed over.
    orders.getKeys().createOrGet("PK").setColNames("ID");
    root[0].getRoles().createOrGet("READER");

    assertSame(seq, root[0].findIdentifiedElement(30));
    assertSame(syn, root[0].findIdentifiedElement(31));
    // An id no element holds finds nothing.
    assertNull(root[0].findIdentifiedElement(32));
    assertNotNull(root[0].findChild(ObjectKind.ROLE, "READER", DerbyRole.class));
    assertEquals(List.of(ObjectKind.SCHEMA, ObjectKind.ROLE), root[0].getFamilyKinds());
    // The schema lists its families in this fixed order.
    assertEquals(List.of(ObjectKind.SEQUENCE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SYNONYM, ObjectKind.ALIAS_TYPE),
                 app.getFamilyKinds());
    // A key reaches its schema through its table.
    assertSame(app, orders.getKeys().get("PK").getSchema());

    Map<String, String> props = new HashMap<>();
    syn.exportProperties(props::put);
    // A Derby synonym writes its id and its target schema and object by name.
    assertEquals(Map.of("Name", "ORD", "ObjectId", "31", "TargetSchemaName", "SALES", "TargetObjectName", "ORDERS"), props);
  }
}
