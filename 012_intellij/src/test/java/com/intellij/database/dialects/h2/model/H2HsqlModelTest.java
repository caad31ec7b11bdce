package com.intellij.database.dialects.h2.model;

import com.intellij.database.dialects.hsql.model.HsqlDefType;
import com.intellij.database.dialects.hsql.model.HsqlImplModel;
import com.intellij.database.dialects.hsql.model.HsqlModDatabase;
import com.intellij.database.dialects.hsql.model.HsqlModDefType;
import com.intellij.database.dialects.hsql.model.HsqlModRoot;
import com.intellij.database.dialects.hsql.model.HsqlModRoutine;
import com.intellij.database.dialects.hsql.model.HsqlModSchema;
import com.intellij.database.dialects.hsql.model.HsqlModSynonym;
import com.intellij.database.dialects.hsql.model.HsqlModView;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.DataTypeFactory;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class H2HsqlModelTest {
  @Test
  void h2DatabaseFindsItsViewsAndIndicesById() {
    H2ImplModel model = new H2ImplModel();
    H2ModRoot[] root = new H2ModRoot[1];
    model.modify(r -> root[0] = r);
    H2ModDatabase db = root[0].getDatabases().createOrGet("SHOP");
    H2ModSchema pub = db.getSchemas().createOrGet("PUBLIC");
    H2ModTable customers = pub.getTables().createOrGet("CUSTOMERS");
    H2ModTableColumn id = customers.getColumns().createOrGet("ID");
    id.setDataType(DataTypeFactory.of("bigint"));
    // Compared below by its specification text, not as an object.
    id.setSequenceIdentity(SequenceIdentity.of(1L, null, 1L, null));
    customers.getKeys().createOrGet("PK_CUSTOMERS").setColNames("ID");
    customers.getKeys().get("PK_CUSTOMERS").setPrimary(true);
    H2ModIndex index = customers.getIndices().createOrGet("PK_INDEX");
    index.setObjectId(40);
    H2ModTable orders = pub.getTables().createOrGet("ORDERS");
    H2ModForeignKey fk = orders.getForeignKeys().createOrGet("FK_CUSTOMER");
    // Only the table name is set. getRefTable finds CUSTOMERS in the foreign key's own schema.
    fk.setRefTableName("CUSTOMERS");
    fk.setOnDelete(CascadeRule.cascade);
    H2ModTrigger trigger = orders.getTriggers().createOrGet("T_ORDERS");
    trigger.setTurn(TrigTurn.AFTER_ROW);
    trigger.setEvents(EnumSet.of(TrigEvent.INSERT, TrigEvent.UPDATE));
    H2ModView view = pub.getViews().createOrGet("BIG_ORDERS");
    view.setObjectId(41);
    H2ModRoutine routine = pub.getRoutines().createOrGet("TOTAL");
    routine.setRoutineKind(DasRoutine.Kind.FUNCTION);
    routine.getArguments().createOrGet("X");

    assertSame(index, db.findIdentifiedElement(40));
    assertSame(view, db.findIdentifiedElement(41));
    // Changing an object id moves the element in the database lookup. The old id then finds
    // nothing.
    view.setObjectId(42);
    assertNull(db.findIdentifiedElement(41));
    assertSame(view, db.findIdentifiedElement(42));

    assertSame(view, pub.findChild(ObjectKind.VIEW, "BIG_ORDERS", H2View.class));
    assertSame(customers, fk.getRefTable());
    assertSame(customers.getKeys().get("PK_CUSTOMERS"), customers.getPrimaryKey());
    assertSame(pub, trigger.getSchema());
    assertSame(pub, routine.getArguments().get("X").getSchema());
    assertEquals(DasRoutine.Kind.FUNCTION, routine.getRoutineKind());
    // H2 schemas have no synonyms or alias types, unlike the HSQLDB schema below.
    assertEquals(List.of(ObjectKind.SEQUENCE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE), pub.getFamilyKinds());

    // what a column, a trigger and a foreign key write reads back the same
    Map<String, String> props = new HashMap<>();
    id.exportProperties(props::put);
    // createNewOne adds an unnamed element, and importing the exported map turns it into a copy of
    // ID.
    H2ModTableColumn idCopy = orders.getColumns().createNewOne();
    idCopy.importProperties(props);
    assertEquals(SequenceIdentity.of(1L, null, 1L, null).getSpecification(), idCopy.getSequenceIdentity().getSpecification());
    assertEquals(DataTypeFactory.of("bigint"), idCopy.getDataType());
    props.clear();
    trigger.exportProperties(props::put);
    H2ModTrigger triggerCopy = orders.getTriggers().createNewOne();
    triggerCopy.importProperties(props);
    assertEquals(TrigTurn.AFTER_ROW, triggerCopy.getTurn());
    assertEquals(EnumSet.of(TrigEvent.INSERT, TrigEvent.UPDATE), triggerCopy.getEvents());
    props.clear();
    fk.exportProperties(props::put);
    // Only the properties that were set are written. The column lists were never set, so they are
    // absent.
    assertEquals(Map.of("Name", "FK_CUSTOMER", "RefTableName", "CUSTOMERS", "OnDelete", "cascade"), props);
  }

  @Test
  void hsqlDatabaseFindsItsTypesAndSynonymsNameTheirTarget() {
    HsqlImplModel model = new HsqlImplModel();
    HsqlModRoot[] root = new HsqlModRoot[1];
    model.modify(r -> root[0] = r);
    HsqlModDatabase db = root[0].getDatabases().createOrGet("PUBLIC");
    HsqlModSchema pub = db.getSchemas().createOrGet("PUBLIC");
    HsqlModDefType money = pub.getDefTypes().createOrGet("MONEY");
    money.setObjectId(50);
    HsqlModView view = pub.getViews().createOrGet("V");
    view.setObjectId(51);
    HsqlModSynonym syn = pub.getSynonyms().createOrGet("S");
    syn.setTargetSchemaName("OTHER");
    syn.setTargetObjectName("T");
    syn.setTargetObjectKind(ObjectKind.TABLE);
    HsqlModRoutine routine = pub.getRoutines().createOrGet("F");
    routine.setSpecificName("F_10042");

    assertSame(money, db.findIdentifiedElement(50));
    assertSame(view, db.findIdentifiedElement(51));
    // User-defined types are of kind ALIAS_TYPE and are found under that kind.
    assertEquals(ObjectKind.ALIAS_TYPE, money.getKind());
    assertSame(money, pub.findChild(ObjectKind.ALIAS_TYPE, "MONEY", HsqlDefType.class));
    assertEquals(List.of(ObjectKind.SEQUENCE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SYNONYM, ObjectKind.ALIAS_TYPE),
                 pub.getFamilyKinds());

    Map<String, String> props = new HashMap<>();
    syn.exportProperties(props::put);
    // The copy gets the target schema, object and kind back from the exported map.
    HsqlModSynonym copy = pub.getSynonyms().createNewOne();
    copy.importProperties(props);
    assertEquals("OTHER", copy.getTargetSchemaName());
    assertEquals("T", copy.getTargetObjectName());
    assertEquals(ObjectKind.TABLE, copy.getTargetObjectKind());
    props.clear();
    routine.exportProperties(props::put);
    // The specific name is written alongside the plain name.
    assertEquals(Map.of("Name", "F", "SpecificName", "F_10042"), props);
  }
}
