package com.intellij.database.dialects.exasol.generator;

import com.intellij.database.dialects.exasol.model.*;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Exasol's DDL through the generator helper registered for it: statements end with a slash on its own line, renames
 * are "rename KIND a to b", distribution keys are set after the table.
 */
class ExaScriptGeneratorTest {
  private final Project project = ProjectManager.getInstance().openProject("exasol", null);

  /**
   * Builds the same database in one of two states. With changed set, the table SALES becomes
   * ORDERS and the column AMOUNT becomes TOTAL. Everything else is equal, including the key name
   * SALES_PK, so an alter script between the two states holds only the two renames.
   */
  static ExaImplModel model(boolean changed) {
    ExaImplModel model = new ExaImplModel();
    model.modify(ExaModRoot.class, root -> {
      ExaModSchema retail = root.getDatabases().createOrGet("EXA_DB").getSchemas().createOrGet("RETAIL");
      ExaModTable sales = retail.getTables().createOrGet(changed ? "ORDERS" : "SALES");
      ExaModTableColumn id = sales.getColumns().createOrGet("ID");
      id.setPosition((short)1);
      id.setDataType(DataTypeFactory.of("DECIMAL(18,0)"));
      id.setNotNull(true);
      // The distribution key is what produces the separate "alter table ... distribute by ID"
      // statement after the create table.
      id.setDistKey(true);
      ExaModTableColumn amount = sales.getColumns().createOrGet(changed ? "TOTAL" : "AMOUNT");
      amount.setPosition((short)2);
      amount.setDataType(DataTypeFactory.of("DECIMAL(9,2)"));
      ExaModKey pk = sales.getKeys().createOrGet("SALES_PK");
      pk.setPrimary(true);
      pk.setColNames("ID");
      ExaModConnection s3 = root.getConnections().createOrGet("S3");
      s3.setConnectionString("https://bucket.s3.amazonaws.com");
      s3.setUser("reader");
    });
    return model;
  }

  /**
   * Generates a script of one category for one element, using the generator that ScriptGenerators
   * picks for the model.
   */
  private String script(BasicModel model, ScriptCategory category, BasicElement element) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, category);
    task.getElements().add(element);
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  @Test
  void createAlterAndDrop() {
    ExaImplModel model = model(false);
    ExaSchema retail = model.getRoot().getDatabases().get("EXA_DB").getSchemas().get("RETAIL");
    // DECIMAL(18,0) is written as DECIMAL(18), and the unnamed primary key is written as a column
    // constraint carrying the key's name.
    assertEquals("""
                   create schema RETAIL
                   /
                   create table RETAIL.SALES
                   (
                     ID DECIMAL(18) not null constraint SALES_PK
                       primary key,
                     AMOUNT DECIMAL(9,2)
                   )
                   /
                   alter table RETAIL.SALES distribute by ID
                   /
                   """, script(model, ScriptCategory.CREATE_COMPLETE, retail));
    assertEquals("create connection S3 to 'https://bucket.s3.amazonaws.com' user 'reader'\n/\n",
                 script(model, ScriptCategory.CREATE_COMPLETE, model.getRoot().getConnections().get("S3")));
    assertEquals("drop schema RETAIL cascade\n/\n", script(model, ScriptCategory.DROP, retail));

    ExaSchema changed = model(true).getRoot().getDatabases().get("EXA_DB").getSchemas().get("RETAIL");
    ExaTable sales = retail.getTables().get("SALES");
    ExaTable orders = changed.getTables().get("ORDERS");
    // The old model comes first and the new one second. The correspond calls pair the old and new
    // objects whose names differ, so each pair is read as a rename of one object.
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(model, changed.getModel());
    task.correspond(sales, orders);
    task.correspond(sales.getColumns().get("AMOUNT"), orders.getColumns().get("TOTAL"));
    // The column rename names the table by its old name, so it has to run before the table rename.
    assertEquals("""
                   alter table RETAIL.SALES rename column AMOUNT to TOTAL
                   /
                   rename table RETAIL.SALES to ORDERS
                   /
                   """, ScriptGenerators.INSTANCE.forDbms(model.getDbms()).makeScript(project, task.build()).getScript());
  }
}
