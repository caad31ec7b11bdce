package com.intellij.database.model.properties;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysql.model.MysqlMetaModel;
import com.intellij.database.dialects.sqlite.model.SqliteMetaModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.Version;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PropertyConverterTest {
  @Test
  void dataTypesReadBackFromTheirSerializedForm() {
    for (String spec : List.of("numeric(10,2)", "varchar(max)", "enum('a','it''s')", "pg_catalog.int4[]", "double precision",
                               "timestamp(6) with time zone", "int unsigned")) {
      DataType type = PropertyConverter.importDataType(spec);
      assertEquals(spec, PropertyConverter.export(type), spec);
      assertEquals(type, PropertyConverter.importDataType(PropertyConverter.export(type)), spec);
    }
    DataType numeric = DataTypeFactory.of("numeric(10,2)");
    assertEquals(10, numeric.size);
    assertEquals(2, numeric.getScale());
    assertEquals(java.sql.Types.NUMERIC, numeric.jdbcType);
    assertEquals(List.of("a", "it's"), DataTypeFactory.of("enum('a','it''s')").enumValues);
    assertEquals("pg_catalog", DataTypeFactory.of("pg_catalog.int4[]").schemaName);
    assertNull(PropertyConverter.importDataType(""));
  }

  @Test
  void listsSetsAndScalarsSurviveExportAndImport() {
    List<String> names = List.of("a,b", "line\nbreak", "back\\slash");
    assertEquals(names, PropertyConverter.importListOfString(PropertyConverter.exportListOfString(names)));
    assertEquals(List.of(1L, 3L), PropertyConverter.importListOfLong("1,x,3"));
    assertEquals(List.of((short)1, (short)-3), PropertyConverter.importListOfShort("1,70000,-3"));
    assertEquals(Set.of("x", "y"), PropertyConverter.importSetOfString(PropertyConverter.exportSetOfString(Set.of("y", "x"))));
    assertEquals(Set.copyOf(names), PropertyConverter.importSetOfString(PropertyConverter.exportSetOfString(Set.copyOf(names))));

    EnumSet<TrigEvent> events = EnumSet.of(TrigEvent.INSERT, TrigEvent.DELETE);
    assertEquals(events, PropertyConverter.importSetOfTrigEvent(PropertyConverter.exportSetOfTrigEvent(events)));

    assertTrue(PropertyConverter.importBoolean(PropertyConverter.export(true)));
    assertFalse(PropertyConverter.importBoolean(PropertyConverter.export(false)));
    assertEquals(CascadeRule.set_null, PropertyConverter.importCascadeRule(PropertyConverter.export(CascadeRule.set_null)));
    assertEquals("set-null", PropertyConverter.export(CascadeRule.set_null));
    assertEquals(PgVolatilityKind.STABLE, PropertyConverter.importPgVolatilityKind(PropertyConverter.export(PgVolatilityKind.STABLE)));
    assertEquals(OraTablespaceContentCategory.UNDO, PropertyConverter.importEnumByCode(OraTablespaceContentCategory.class, "U"));
    assertEquals(Version.of(10, 3, 12), PropertyConverter.importVersion("10.3.12"));
    assertNull(PropertyConverter.importVersion("not a version"));
    assertSame(Dbms.MARIADB, PropertyConverter.importDbms(PropertyConverter.export(Dbms.MARIADB)));
    assertSame(ObjectKind.FOREIGN_KEY, PropertyConverter.importObjectKind(" Foreign Key "));

    SequenceIdentity si = SequenceIdentity.of(2L, 42L, 2L, 50L);
    assertEquals(si.getSpecification(), PropertyConverter.importSequenceIdentity(PropertyConverter.export(si)).getSpecification());

    GPlumPartitionTree tree = new GPlumPartitionTree();
    tree.addEdge(0, 10);
    tree.addEdge(10, 11);
    GPlumPartitionTree back = PropertyConverter.importGPlumPartitionTree(PropertyConverter.export(tree));
    assertEquals(10, back.getParent(11));
    assertArrayEquals(new long[]{11}, back.getChildrenAsArray(10));

    List<CassKeyColumn> key = List.of(new CassKeyColumn("a", null), CassKeyColumn.read("b\tDESC"));
    assertEquals(key, PropertyConverter.importListOfCassKeyColumn(PropertyConverter.exportListOfCassKeyColumn(key)));
    Set<PgRelation> relations = Set.of(new PgRelation("r", 5, "t", 6, 2));
    assertEquals(relations, PropertyConverter.importSetOfPgRelation(PropertyConverter.exportSetOfPgRelation(relations)));
  }

  @Test
  void metaModelsPlaceKindsInTheirTree() {
    assertEquals(List.of(List.of(ObjectKind.COLUMN, ObjectKind.TABLE, ObjectKind.SCHEMA, ObjectKind.ROOT)),
                 SqliteMetaModel.MODEL.getPathsToRoot(ObjectKind.COLUMN).filter(p -> p.get(1) == ObjectKind.TABLE).toList());
    assertEquals(Set.of(ObjectKind.SCHEMA), MysqlMetaModel.MODEL.getNamespaces());
    assertNull(SqliteMetaModel.MODEL.findKind("routine"));
    assertSame(ObjectKind.ROUTINE, MysqlMetaModel.MODEL.findKind("routine"));
    BasicMetaObject viewTrigger = SqliteMetaModel.MODEL.findMetaObjects(ObjectKind.TRIGGER).filter(o -> o.getParent().kind == ObjectKind.VIEW).first();
    assertSame(viewTrigger, SqliteMetaModel.MODEL.findBestMetaObject(viewTrigger));
    assertEquals("SQLite: root.schema.view.trigger", viewTrigger.toString());
  }
}
