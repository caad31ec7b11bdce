package com.intellij.database.schemaEditor.model;

import com.intellij.database.dialects.sqlite.model.SqliteImplModel;
import com.intellij.database.dialects.sqlite.model.SqliteModRoot;
import com.intellij.database.dialects.sqlite.model.SqliteModTable;
import com.intellij.database.model.properties.DataTypeFactory;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The schema editor's table model: a copy made for editing refers to its own columns and keys, and is altered only where the
 * user changed it (the columns in order, the other children in any order, the ignored ones left out).
 */
class DeTableTest {
  @Test
  void editedCopyIsAlteredWhereChanged() {
    DeModel model = DeModel.STUB;
    DeTable orders = new DeTable("orders", null, model);
    DeColumn id = new DeColumn("id", orders, model);
    id.flags.add(DeColumn.Flag.NOT_NULL);
    DeColumn total = new DeColumn("total", orders, model);
    total.dataType = "numeric(10,2)";
    orders.columns.addAll(List.of(id, total));
    DeTableKey pk = new DeTableKey("orders_pk", orders, model);
    pk.columns.add(id);
    orders.keys.setPrimaryKey(pk);

    DeTable copy = new DeCopier(model).copy(orders, true);
    assertFalse(copy.isAltered(orders));
    DeTableKey copiedPk = copy.keys.getPrimaryKey();
    assertTrue(copiedPk.isPrimary());
    assertSame(copy.columns.get(0), copiedPk.columns.get(0));
    assertSame(copy, copy.columns.get(1).table);

    copy.columns.get(1).dataType = "money";
    assertTrue(copy.isAltered(orders));
    assertFalse(copy.isAlteredIgnoringChild(orders, List.of(copy.columns.get(1)), Collections.emptyList()));

    copy.columns.get(1).dataType = "numeric(10,2)";
    DeColumn added = new DeColumn("note", copy, model);
    copy.columns.add(added);
    assertFalse(copy.isAlteredIgnoringChild(orders, List.of(added), Collections.emptyList()), "an ignored column added last");
    copy.columns.remove(added);
    Collections.reverse(copy.columns);
    assertTrue(copy.isAltered(orders), "columns keep their order");
    Collections.reverse(copy.columns);
    copy.keys.remove(copiedPk);
    assertTrue(copy.isAltered(orders), "the primary key dropped");
  }

  @Test
  void layeredExportOfATableAskedAgainWithChildrenCopiesTheInnerOnes() {
    SqliteImplModel db = new SqliteImplModel();
    SqliteModRoot[] root = new SqliteModRoot[1];
    db.modify(r -> root[0] = r);
    SqliteModTable orders = root[0].getSchemas().createNewOne().getTables().createNewOne();
    orders.setName("orders");
    orders.getColumns().createNewOne().setName("id");
    orders.getColumns().get("id").setDataType(DataTypeFactory.of("integer"));

    DeModel inner = new DeModel(DeModel.STUB);
    DeModel layer = new DeModel(inner);
    layer.getExportHelper().export(orders, false);
    DeTable table = (DeTable)layer.getExportHelper().export(orders, true);
    DeTable innerTable = (DeTable)inner.getExportHelper().export(orders, false);
    assertSame(innerTable, table.getEditedObject());
    assertSame(innerTable.columns.get(0), table.columns.get(0).getEditedObject());
    assertFalse(table.isAltered(innerTable));
  }
}
