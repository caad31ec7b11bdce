package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.spark.model.SparkImplModel;
import com.intellij.database.dialects.spark.model.SparkModRoot;
import com.intellij.database.dialects.spark.model.SparkModSchema;
import com.intellij.database.dialects.spark.model.SparkModTable;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HiveFamilyModelTest {
  /**
   * Returns the root of a new, empty Hive model.
   */
  static HiveModRoot hiveRoot() {
    HiveModRoot[] root = new HiveModRoot[1];
    new HiveImplModel().modify(r -> root[0] = r);
    return root[0];
  }

  @Test
  void describesStorageClausesColumnRolesAndOnlyTheLastingProperties() {
    DescriptionService service = new HiveBaseDescriptionService();
    DescriptionService.Context context = new DescriptionService.Context(false);
    HiveModSchema web = hiveRoot().getSchemas().createOrGet("web");
    HiveModTable logs = web.getTables().createOrGet("logs");
    // A table with nothing set is described by its kind alone.
    assertEquals("table", service.content(logs, context));
    logs.setBucketsNum(4);
    logs.setRowFormatSerde("org.apache.hadoop.hive.serde2.OpenCSVSerde");
    logs.setSerdeProperties(new NameValue("separatorChar", ","));
    logs.setInputFormat("TextInputFormat");
    // The description and getNonIgnoredProperties both leave out transient_lastDdlTime and
    // numFiles. getProperties still holds all three.
    logs.setProperties(new NameValue("transient_lastDdlTime", "1700000000"), new NameValue("numFiles", "3"),
                       new NameValue("orc.compress", "ZLIB"));
    // The parts follow this fixed order: buckets, serde, serde properties, input format,
    // properties.
    assertEquals("table buckets: 4 serde: org.apache.hadoop.hive.serde2.OpenCSVSerde serdeproperties: separatorChar = ,"
                 + " inputformat: TextInputFormat properties: orc.compress = ZLIB", service.content(logs, context));
    assertEquals(List.of(new NameValue("orc.compress", "ZLIB")), logs.getNonIgnoredProperties());
    assertEquals(3, logs.getProperties().size());

    HiveModTableColumn day = logs.getColumns().createOrGet("day");
    day.setDataType(DataTypeFactory.of("string"));
    assertEquals("string", service.content(day, context));
    day.setType(HiveTableColumnType.PARTITIONING);
    day.setSorting(HiveTableColumnSortingOrder.DESC);
    // The column role and the sort order follow the data type.
    assertEquals("string PARTITIONING DESC", service.content(day, context));

    // a view with only volatile properties shows none; Spark's tables are described the same way
    HiveModView recent = web.getViews().createOrGet("recent");
    // last_modified_by is ignored as well, so the view shows no properties at all.
    recent.setProperties(new NameValue("last_modified_by", "hive"));
    assertEquals("view", service.content(recent, context));
    SparkModRoot[] spark = new SparkModRoot[1];
    new SparkImplModel().modify(r -> spark[0] = r);
    SparkModTable events = spark[0].getSchemas().createOrGet("default").getTables().createOrGet("events");
    events.setBucketsNum(8);
    // The Hive description service also describes Spark tables.
    assertEquals("table buckets: 8", service.content(events, context));
  }

  @Test
  void rootHoldsMacrosAndTemporaryFunctionsAndSchemasHoldPersistentOnes() {
    HiveModRoot root = hiveRoot();
    HiveModSchema web = root.getSchemas().createOrGet("web");
    // Macros and temporary functions belong to the root, and persistent functions belong to a
    // schema.
    HiveModMacro sq = root.getMacros().createOrGet("sq");
    sq.getArguments().createOrGet("x").setDataType(DataTypeFactory.of("int"));
    HiveModFunction tmp = root.getFunctions().createOrGet("to_upper");
    tmp.setTemporary(true);
    HiveModPersistentFunction geo = web.getFunctions().createOrGet("geo_hash");
    geo.setClassName("com.example.GeoHash");
    HiveModRole admin = root.getRoles().createOrGet("admin");

    assertEquals(List.of(ObjectKind.SCHEMA, ObjectKind.ROLE, ObjectKind.MACRO, ObjectKind.ROUTINE), root.getFamilyKinds());
    assertSame(sq, root.findChild(ObjectKind.MACRO, "sq", HiveMacro.class));
    assertSame(tmp, root.findChild(ObjectKind.ROUTINE, "to_upper", HiveFunction.class));
    assertSame(geo, web.findChild(ObjectKind.ROUTINE, "geo_hash", HivePersistentFunction.class));
    assertSame(root, sq.getRoot());
    assertSame(web, geo.getSchema());
    assertSame(sq, sq.getArguments().get("x").getParent());

    Map<String, String> props = new HashMap<>();
    admin.setCanLogin(true);
    admin.exportProperties(props::put);
    // Booleans are written as "1".
    assertEquals(Map.of("Name", "admin", "CanLogin", "1"), props);

    // schema properties go out and come back as a list of pairs
    web.setProperties(new NameValue("owner", "etl"), new NameValue("purpose", "clicks"));
    props.clear();
    web.exportProperties(props::put);
    SparkModRoot[] spark = new SparkModRoot[1];
    new SparkImplModel().modify(r -> spark[0] = r);
    // A Spark schema reads what a Hive schema writes, so both use the same property names.
    SparkModSchema copy = spark[0].getSchemas().createNewOne();
    copy.importProperties(props);
    assertEquals("web", copy.getName());
    assertEquals(List.of(new NameValue("owner", "etl"), new NameValue("purpose", "clicks")), copy.getProperties());
    // Importing an empty map clears the property list rather than keeping the old one.
    copy.importProperties(Map.of());
    assertEquals(List.of(), copy.getProperties());
  }
}
