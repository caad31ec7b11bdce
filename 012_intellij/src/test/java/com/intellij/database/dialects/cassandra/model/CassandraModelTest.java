package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.CassIndexColumn;
import com.intellij.database.model.properties.CassKeyColumn;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.intellij.database.model.properties.CassKeyColumn.Companion.ClusteringOrder.DESC;
import static org.junit.jupiter.api.Assertions.*;

class CassandraModelTest {
  /**
   * Returns the root caught in the callback; callers go on changing it after modify has returned.
   */
  static CassModRoot modRoot(CassImplModel model) {
    CassModRoot[] root = new CassModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0];
  }

  @Test
  void theKeyOfATableIsItsPrimaryKeyAndNamesItsColumnsInOrder() {
    CassModSchema shop = modRoot(new CassImplModel()).getSchemas().createOrGet("shop");
    CassModTable orders = shop.getTables().createOrGet("orders");
    orders.getColumns().createOrGet("customer");
    orders.getColumns().createOrGet("placed");
    orders.getColumns().createOrGet("total");
    CassModKey key = orders.getKeys().createOrGet("primary key");
    // Key columns keep the order given, not the table's: placed comes before customer.
    key.setColumns(new CassKeyColumn("placed", DESC), new CassKeyColumn("customer", null));
    CassModIndex byTotal = orders.getIndices().createOrGet("orders_total");
    byTotal.setColumns(new CassIndexColumn("total", "values"));

    // The table's one key is its primary key.
    assertSame(key, orders.getPrimaryKey());
    assertEquals(List.of("placed", "customer"), key.getColNames());
    assertEquals(List.of(orders.getColumns().get("placed"), orders.getColumns().get("customer")), key.getCols());
    // Being in the key marks customer PRIMARY_KEY; being in the index marks total INDEX.
    assertEquals(EnumSet.of(DasColumn.Attribute.PRIMARY_KEY), orders.getColumnAttrs(orders.getColumns().get("customer")));
    assertEquals(EnumSet.of(DasColumn.Attribute.INDEX), orders.getColumnAttrs(orders.getColumns().get("total")));
    // The description lists names only and drops the clustering order.
    assertEquals("primary key (placed, customer)", new DescriptionService().content(key, new DescriptionService.Context(false)));

    // the columns go out with their clustering order and modifier and come back the same
    Map<String, String> props = new HashMap<>();
    key.exportProperties(props::put);
    // The copy is made under a materialized view and unnamed, so its name and columns come only
    // from the exported properties.
    CassModKey copy = shop.getMatViews().createOrGet("orders_by_total").getKeys().createNewOne();
    copy.importProperties(props);
    assertEquals(key.getColumns(), copy.getColumns());
    assertEquals("primary key", copy.getName());
    props.clear();
    byTotal.exportProperties(props::put);
    CassModIndex indexCopy = orders.getIndices().createNewOne();
    indexCopy.importProperties(props);
    assertEquals(List.of(new CassIndexColumn("total", "values")), indexCopy.getColumns());
  }

  @Test
  void theRootFindsFunctionsAggregatesAndTypesById() {
    CassModRoot root = modRoot(new CassImplModel());
    CassModSchema shop = root.getSchemas().createOrGet("shop");
    CassModFunction tax = shop.getFunctions().createOrGet("tax");
    tax.setObjectId(7);
    CassModAggregate sum = shop.getAggregates().createOrGet("sum_tax");
    sum.setObjectId(8);
    CassModDefType address = shop.getDefTypes().createOrGet("address");
    address.setObjectId(9);
    address.getAttributes().createOrGet("street");

    assertSame(tax, root.findIdentifiedElement(7));
    assertSame(sum, root.findIdentifiedElement(8));
    assertSame(address, root.findIdentifiedElement(9));
    // A new id replaces the old one in the root's lookup: 7 finds nothing and 70 finds tax.
    tax.setObjectId(70);
    assertNull(root.findIdentifiedElement(7));
    assertSame(tax, root.findIdentifiedElement(70));
    assertTrue(shop.getFunctions().remove(tax));

    // The schema lists its families in this fixed order.
    assertEquals(List.of(ObjectKind.TABLE, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OBJECT_TYPE),
                 shop.getFamilyKinds());
    // User-defined types are found under OBJECT_TYPE as CassDefType.
    assertSame(address, shop.findChild(ObjectKind.OBJECT_TYPE, "address", CassDefType.class));
  }
}
