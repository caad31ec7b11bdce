package com.intellij.database.dialects.clickhouse.generator;

import com.intellij.database.dialects.clickhouse.model.*;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * ClickHouse's DDL through the generator helper registered for it: a database with a table of an engine and a view.
 */
class CHouseScriptGeneratorTest {
  /**
   * One project serves every script made in this test instance.
   */
  private final Project project = ProjectManager.getInstance().openProject("chouse", null);

  /**
   * Unchanged, the model has stats.hits with id UInt64 and url String. Changed, the table is
   * visits, url becomes LowCardinality(String) and a third column day Date is added. The view is
   * the same in both.
   */
  static CHouseImplModel model(boolean changed) {
    CHouseImplModel model = new CHouseImplModel();
    model.modify(CHouseModRoot.class, root -> {
      CHouseModSchema stats = root.getSchemas().createOrGet("stats");
      CHouseModTable hits = stats.getTables().createOrGet(changed ? "visits" : "hits");
      hits.setEngine("MergeTree");
      hits.setEngineParams("order by id");
      CHouseModTableColumn id = hits.getColumns().createOrGet("id");
      // Positions give the column order in the create script.
      id.setPosition((short)1);
      id.setDataType(DataTypeFactory.of("UInt64"));
      CHouseModTableColumn url = hits.getColumns().createOrGet("url");
      url.setPosition((short)2);
      url.setDataType(DataTypeFactory.of(changed ? "LowCardinality(String)" : "String"));
      if (changed) {
        CHouseModTableColumn day = hits.getColumns().createOrGet("day");
        day.setPosition((short)3);
        day.setDataType(DataTypeFactory.of("Date"));
      }
      CHouseModView top = stats.getViews().createOrGet("top");
      // The view's original text is written as is, with a semicolon added.
      top.setSourceText(new SimpleCompositeText("create view stats.top as select url from stats.hits", CompositeText.Kind.ORIGINAL_TEXT));
    });
    return model;
  }

  /**
   * Makes the script of one element and the given category, through the generator found for the
   * model.
   */
  private String script(BasicModel model, ScriptCategory category, BasicElement element) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, category);
    task.getElements().add(element);
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  @Test
  void createAlterAndDrop() {
    CHouseImplModel model = model(false);
    CHouseSchema stats = model.getRoot().getSchemas().get("stats");
    // A complete create of the database includes its table and view.
    assertEquals("""
                   create database stats;
                   create table stats.hits
                   (
                     id UInt64,
                     url String
                   )
                   engine = MergeTree order by id;
                   create view stats.top as select url from stats.hits;
                   """, script(model, ScriptCategory.CREATE_COMPLETE, stats));
    // Dropping the database drops its contents too, so a single statement.
    assertEquals("drop database stats;\n", script(model, ScriptCategory.DROP, stats));

    CHouseSchema changed = model(true).getRoot().getSchemas().get("stats");
    CHouseTable hits = stats.getTables().get("hits");
    CHouseTable visits = changed.getTables().get("visits");
    // The table and both old columns are paired with their new selves, so url is altered and the
    // table renamed; day has no pair and is added.
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(model, changed.getModel());
    task.correspond(hits, visits);
    task.correspond(hits.getColumns().get("url"), visits.getColumns().get("url"));
    task.correspond(hits.getColumns().get("id"), visits.getColumns().get("id"));
    // The column change comes before the rename and uses the old name; the added column comes
    // after it and uses visits.
    assertEquals("""
                   alter table stats.hits modify column url LowCardinality(String);
                   rename table stats.hits to visits;
                   alter table stats.visits add column day Date;
                   """, ScriptGenerators.INSTANCE.forDbms(model.getDbms()).makeScript(project, task.build()).getScript());
  }
}
