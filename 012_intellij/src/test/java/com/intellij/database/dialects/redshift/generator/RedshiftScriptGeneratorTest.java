package com.intellij.database.dialects.redshift.generator;

import com.intellij.database.dialects.redshift.model.*;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.RsExternalTableStorageType;
import com.intellij.database.model.properties.RsTableBackupMode;
import com.intellij.database.model.properties.RsTableDistStyle;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Redshift's DDL through the generator helper registered for it: distribution and sort keys, encodings, late-binding
 * views, external tables and users.
 */
class RedshiftScriptGeneratorTest {
  /**
   * Builds a task for one element in the given category, so each assertion sees only the script
   * for that element.
   */
  private static String script(BasicModel model, ScriptCategory category, BasicElement element) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, category);
    task.getElements().add(element);
    return ScriptGenerators.INSTANCE.makeScript(ProjectManager.getInstance().openProject("redshift", null), task.build()).getScript();
  }

  @Test
  void createScripts() {
    RsImplModel model = new RsImplModel();
    // Everything is created inside one modification of the root. "dev" holds both the ordinary
    // schema and the external schema scripted below.
    model.modify(RsModRoot.class, root -> {
      RsModDatabase dev = root.getDatabases().createOrGet("dev");
      RsModSchema sales = dev.getSchemas().createOrGet("sales");
      RsModTable events = sales.getTables().createOrGet("events");
      events.setDistStyle(RsTableDistStyle.KEY);
      events.setBackupMode(RsTableBackupMode.OFF);
      RsModTableColumn id = events.getColumns().createOrGet("id");
      id.setPosition((short)1);
      id.setDataType(DataTypeFactory.of("bigint"));
      id.setNotNull(true);
      id.setDistKey(true);
      id.setEncoding("az64");
      RsModTableColumn at = events.getColumns().createOrGet("created_at");
      at.setPosition((short)2);
      at.setDataType(DataTypeFactory.of("timestamp"));
      // With sort key order 1, created_at is the first and only sort key column, which gives
      // "sortkey (created_at)".
      at.setSortKeyOrder(1);
      RsModView recent = sales.getViews().createOrGet("recent");
      // A boundless view is expected to be scripted with "with no schema binding".
      recent.setBoundless(true);
      recent.getColumns().createOrGet("id").setPosition((short)1);
      recent.setSourceText(new SimpleCompositeText("select id from sales.events", CompositeText.Kind.ORIGINAL_TEXT));
      RsModExternalTable clicks = dev.getExternalSchemas().createOrGet("spectrum").getExternalTables().createOrGet("clicks");
      clicks.setStorageType(RsExternalTableStorageType.PARQUET);
      clicks.setLocation("s3://bucket/clicks/");
      RsModExternalTableColumn url = clicks.getColumns().createOrGet("url");
      url.setPosition((short)1);
      url.setDataType(DataTypeFactory.of("varchar(256)"));
      RsModExternalTableColumn day = clicks.getColumns().createOrGet("day");
      day.setPosition((short)2);
      day.setDataType(DataTypeFactory.of("date"));
      // Partition key order 1 takes day out of the column list and puts it into "partitioned by
      // (day date)". Only url stays in the body.
      day.setPartitionKeyOrder(1);
      RsModUser analyst = root.getUsers().createOrGet("analyst");
      analyst.setCreateDb(true);
      analyst.setConnectionLimit(5);
    });
    RsDatabase dev = model.getRoot().getDatabases().get("dev");
    // Scripting the schema with CREATE_COMPLETE also emits its table and view. The external table
    // lives in another schema, so it is checked on its own.
    assertEquals("""
                   create schema sales;
                   create table sales.events
                   (
                     id bigint encode az64 not null,
                     created_at timestamp
                   )
                   backup no diststyle key distkey (id) sortkey (created_at);
                   create view sales.recent(id) as
                   select id from sales.events
                   with no schema binding;
                   """, script(model, ScriptCategory.CREATE_COMPLETE, dev.getSchemas().get("sales")));
    assertEquals("""
                   create external table spectrum.clicks
                   (
                     url varchar(256)
                   )
                   partitioned by (day date)
                   stored as parquet
                   location 's3://bucket/clicks/';
                   """, script(model, ScriptCategory.CREATE_COMPLETE, dev.getExternalSchemas().get("spectrum").getExternalTables().get("clicks")));
    // No password is set on this user, and the expected script reads "password disable".
    assertEquals("create user analyst password disable createdb connection limit 5;\n", script(model, ScriptCategory.CREATE_COMPLETE, model.getRoot().getUsers().get("analyst")));
    assertEquals("drop user analyst;\n", script(model, ScriptCategory.DROP, model.getRoot().getUsers().get("analyst")));
  }
}
