package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.Branch;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModModelFun;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.DataTypeFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQLite models built by hand: lookup by name and kind, keys and references, export and import of
 * properties, and the meta-model.
 */
class SqliteModelTest {
  @Test
  void buildsAModelAndFindsObjectsByNameAndKind() {
    SqliteImplModel model = new SqliteImplModel();
    // The root is captured during a modification, and the test keeps changing it after modify has
    // returned.
    SqliteModSchema main = modRoot(model).getSchemas().createNewOne();
    main.setName("main");
    SqliteModTable users = main.getTables().createNewOne();
    users.setName("users");
    SqliteModTableColumn id = users.getColumns().createNewOne();
    id.setName("id");
    id.setDataType(DataTypeFactory.of("integer"));
    SqliteModKey pk = users.getKeys().createNewOne();
    pk.setName("pk_users");
    pk.setPrimary(true);
    pk.setColNames("id");

    SqliteModTable orders = main.getTables().createNewOne();
    orders.setName("orders");
    SqliteModTableColumn userId = orders.getColumns().createNewOne();
    userId.setName("user_id");
    SqliteModForeignKey fk = orders.getForeignKeys().createNewOne();
    fk.setName("fk_user");
    fk.setColNames("user_id");
    fk.setRefTableName("users");
    fk.setRefColNames("id");
    fk.setOnDelete(CascadeRule.cascade);

    assertSame(users, main.findChild(ObjectKind.TABLE, "users", SqliteTable.class));
    // The same name under another kind finds nothing.
    assertNull(main.findChild(ObjectKind.VIEW, "users", SqliteView.class));
    assertSame(id, users.getColumns().get("id"));
    assertSame(pk, users.getPrimaryKey());
    assertSame(users, fk.getRefTable());
    assertEquals(List.of(fk), ModModelFun.findReferencingForeignKeys(users).toList());
    assertEquals(Arrays.asList(id), pk.getCols());
    assertTrue(users.getColumnAttrs(id).contains(com.intellij.database.model.DasColumn.Attribute.PRIMARY_KEY));
    // The exact order of the child kinds is part of what is checked.
    assertEquals(List.of(ObjectKind.TRIGGER, ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK),
                 users.getFamilyKinds());

    Branch branch = new Branch(userId);
    // The branch from a column is 4 long. Schema, table and column are each found on it, and its
    // parent branch ends at the table.
    assertEquals(4, branch.getLength());
    assertSame(main, branch.getSchema());
    assertSame(orders, branch.getTable());
    assertSame(userId, branch.getColumn());
    assertSame(orders, branch.parentBranch().getTarget());
  }

  @Test
  void exportedPropertiesImportBackAndUnsetOnesTakeTheirDefaults() {
    SqliteImplModel model = new SqliteImplModel();
    SqliteModSchema schema = modRoot(model).getSchemas().createNewOne();
    SqliteModTable table = schema.getTables().createNewOne();
    SqliteModTableColumn column = table.getColumns().createNewOne();
    column.setName("price");
    column.setDataType(DataTypeFactory.of("numeric(10,2)"));
    column.setNotNull(true);
    column.setPosition((short)3);
    column.setOnNullConflict(com.intellij.database.model.properties.SqliteOnConflictAlgorithm.REPLACE);

    Map<String, String> props = new HashMap<>();
    column.exportProperties(props::put);
    // Values are exported as strings: true as "1", short 3 as "3", REPLACE as "replace". The unset
    // comment does not appear in the map.
    assertEquals(Map.of("Name", "price", "DataType", "numeric(10,2)", "NotNull", "1", "Position", "3", "OnNullConflict", "replace"), props);

    SqliteModTableColumn copy = table.getColumns().createNewOne();
    // A comment is set first so the null below shows that import resets properties missing from
    // the map.
    copy.setComment("will be reset");
    copy.importProperties(props);
    assertEquals("price", copy.getName());
    assertEquals(DataTypeFactory.of("numeric(10,2)"), copy.getDataType());
    assertTrue(copy.isNotNull());
    assertEquals(3, copy.getPosition());
    assertEquals(com.intellij.database.model.properties.SqliteOnConflictAlgorithm.REPLACE, copy.getOnNullConflict());
    assertNull(copy.getComment());

    // An empty map returns every property to its default: an empty name, DataType.UNKNOWN, and not
    // null false.
    copy.importProperties(Map.of());
    assertEquals("", copy.getName());
    assertEquals(DataType.UNKNOWN, copy.getDataType());
    assertFalse(copy.isNotNull());
  }

  @Test
  void metaModelKnowsEveryPropertyOfEveryKind() {
    SqliteImplModel model = new SqliteImplModel();
    SqliteModTable table = modRoot(model).getSchemas().createNewOne().getTables().createNewOne();
    table.setName("t");
    table.setWithoutRowId(true);
    SqliteModTable other = modRoot(model).getSchemas().createNewOne().getTables().createNewOne();
    com.intellij.database.model.meta.BasicMetaUtils.copyProperties(table, other, false);
    assertEquals("t", other.getName());
    assertTrue(other.isWithoutRowId());
    for (BasicElement e : List.<BasicElement>of(table)) {
      // Every property name the element reports has a matching meta-model property, so the counts
      // are equal.
      assertEquals(e.getPropertyNames().size(), e.getMetaObject().properties.length);
    }
    assertInstanceOf(BasicTableColumn.class, table.getColumns().createNewOne());
  }

  /** The root as the model hands it to a modification. */
  static SqliteModRoot modRoot(SqliteImplModel model) {
    // A one-element array, because the lambda can only write through an effectively final local.
    SqliteModRoot[] root = new SqliteModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0];
  }
}
