package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.MysqlColumnKind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ClickHouseModelTest {
  @Test
  void describesEnginesTemporaryTablesAndMaterializedColumns() {
    CHouseModRoot[] root = new CHouseModRoot[1];
    new CHouseImplModel().modify(r -> root[0] = r);
    CHouseModSchema stats = root[0].getSchemas().createOrGet("stats");
    CHouseModTable hits = stats.getTables().createOrGet("hits");
    DescriptionService service = new CHouseDescriptionService();
    DescriptionService.Context context = new DescriptionService.Context(false);

    // With no engine the description is just "table".
    assertEquals("table", service.content(hits, context));
    hits.setEngine("MergeTree");
    hits.setEngineParams("()");
    // Engine parameters follow the name as given: "()" joins it directly, while other text gets a
    // space.
    assertEquals("table engine MergeTree()", service.content(hits, context));
    hits.setEngine("Kafka");
    hits.setEngineParams("SETTINGS kafka_broker_list = 'kafka:9092'");
    assertEquals("table engine Kafka SETTINGS kafka_broker_list = 'kafka:9092'", service.content(hits, context));

    // Temporary is known or not: unset it is left out, false and true are written
    Map<String, String> props = new HashMap<>();
    hits.exportProperties(props::put);
    // An unset Temporary is left out of the export.
    assertFalse(props.containsKey("Temporary"));
    hits.setTemporary(false);
    // A false Temporary adds nothing to the description.
    assertEquals("table engine Kafka SETTINGS kafka_broker_list = 'kafka:9092'", service.content(hits, context));
    hits.exportProperties(props::put);
    assertEquals("0", props.get("Temporary"));
    hits.setTemporary(true);
    hits.setEngine(null);
    // A temporary table with no engine is described as "temporary table T".
    assertEquals("temporary table T", service.content(hits, context));
    hits.importProperties(Map.of("Name", "hits"));
    // Importing without Temporary resets it to unset, not to false.
    assertNull(hits.getTemporary());

    CHouseModTableColumn day = hits.getColumns().createOrGet("day");
    day.setDataType(DataTypeFactory.of("Date"));
    day.setDefaultExpression("toDate(ts)");
    assertEquals("Date default toDate(ts)", service.content(day, context));
    day.setColumnKind(MysqlColumnKind.GENERATED_STORED);
    // A GENERATED_STORED column gets "M" after its default.
    assertEquals("Date default toDate(ts) M", service.content(day, context));

    CHouseModMatView daily = stats.getMatViews().createOrGet("daily");
    daily.getColumns().createOrGet("day");
    CHouseModRoutine uniq = root[0].getRoutines().createOrGet("uniq");
    uniq.setAggregate(true);
    // The root holds only schemas and routines; an aggregate is a routine and adds no family.
    assertEquals(List.of(ObjectKind.SCHEMA, ObjectKind.ROUTINE), root[0].getFamilyKinds());
    assertSame(daily, stats.findChild(ObjectKind.MAT_VIEW, "daily", CHouseMatView.class));
    // A materialized view is not found as a plain view.
    assertNull(stats.findChild(ObjectKind.VIEW, "daily", CHouseView.class));
    assertSame(uniq, root[0].findChild(ObjectKind.ROUTINE, "uniq", CHouseRoutine.class));
  }
}
