package com.intellij.database.dialects.mssql.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mssql.model.*;
import com.intellij.database.dialects.sybase.model.*;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.properties.CascadeRule;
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
 * SQL Server's and Sybase ASE's scripts, through the generators registered for them.
 */
class MsSybaseScriptGeneratorTest {
  private final Project project = ProjectManager.getInstance().openProject("mssql", null);

  /** shop.dbo: customers(id identity pk, name not null, commented), orders(id, customer_id -> customers, status default), index, sequence. */
  static MsImplModel shop(boolean changed) {
    // The changed model renames name to "full name" and widens it to 200, drops the default on
    // status, and renames the index. Everything else must match the unchanged model, or the alter
    // script gains statements the test does not expect.
    MsImplModel model = new MsImplModel();
    model.modify(MsModRoot.class, root -> {
      MsModSchema dbo = root.getDatabases().createOrGet("shop").getSchemas().createOrGet("dbo");
      MsModTable customers = dbo.getTables().createOrGet("customers");
      MsModTableColumn id = column(customers, "id", 1, "int", true);
      // The identity here starts at 1 and steps by 1, and the expected script writes it as a bare
      // "identity".
      id.setSequenceIdentity(SequenceIdentity.of(1L, 1L, 1L, null));
      // A column comment is not part of create table. It goes out afterwards as its own
      // sp_addextendedproperty call, between go separators.
      column(customers, changed ? "full name" : "name", 2, changed ? "nvarchar(200)" : "nvarchar(100)", true).setComment("who buys");
      MsModKey pk = customers.getKeys().createOrGet("pk_customers");
      pk.setPrimary(true);
      pk.setColNames("id");
      MsModTable orders = dbo.getTables().createOrGet("orders");
      column(orders, "id", 1, "int", true);
      column(orders, "customer_id", 2, "int", false);
      MsModTableColumn status = column(orders, "status", 3, "varchar(10)", false);
      // A default is kept in two places: the column's constraint name and expression, and the
      // default-constraint family. The changed model sets neither, so the alter script drops
      // df_status.
      if (!changed) {
        status.setDefaultConstraintName("df_status");
        status.setDefaultExpression("'new'");
        MsModDefaultConstraint df = orders.getDefaultConstraints().createOrGet("df_status");
        df.setColNames("status");
        df.setDefaultExpression("'new'");
      }
      MsModForeignKey fk = orders.getForeignKeys().createOrGet("fk_customer");
      fk.setColNames("customer_id");
      fk.setRefTableName("customers");
      fk.setRefColNames("id");
      fk.setOnDelete(CascadeRule.cascade);
      MsModIndex index = orders.getIndices().createOrGet(changed ? "ix_orders_customer" : "ix_customer");
      index.setColNames("customer_id");
      index.setIncludeColNames("status");
      // This gives "start with 1000" and "increment by 10" in the script.
      MsModSequence sequence = dbo.getSequences().createOrGet("order_numbers");
      sequence.setDataType(DataTypeFactory.of("bigint"));
      sequence.setIdentity(SequenceIdentity.of(null, 1000L, 10L, null));
    });
    return model;
  }

  /**
   * Nullable columns are written without "null" in the SQL Server script (customer_id int).
   * Position is stored as a short.
   */
  private static MsModTableColumn column(MsModTable table, String name, int position, String type, boolean notNull) {
    MsModTableColumn column = table.getColumns().createOrGet(name);
    column.setPosition((short)position);
    column.setDataType(DataTypeFactory.of(type));
    column.setNotNull(notNull);
    return column;
  }

  /**
   * The elements are added in the order given, but the generator may reorder them; see the create
   * test.
   */
  private String create(BasicModel model, com.intellij.database.model.basic.BasicNamespace currentSchema, BasicElement... elements) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE);
    for (BasicElement element : elements) task.getElements().add(element);
    task.setCurrentNamespace(currentSchema);
    // The generator is picked from the model here, while the alter tests name the Dbms explicitly.
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  @Test
  void createScriptOfSqlServer() {
    MsImplModel model = shop(false);
    MsSchema dbo = model.getRoot().getDatabases().get("shop").getSchemas().get("dbo");
    // Orders is passed before customers, yet customers is created first, because the script puts
    // fk_customer's referenced table ahead of it.
    String script = create(model, dbo, dbo.getTables().get("orders"), dbo.getTables().get("customers"), dbo.getSequences().get("order_numbers"));
    assertEquals("""
                   create table customers
                   (
                     id int not null identity constraint pk_customers
                       primary key,
                     name nvarchar(100) not null
                   )
                   go
                   exec sp_addextendedproperty 'MS_Description', 'who buys', 'SCHEMA', 'dbo', 'TABLE', 'customers', 'COLUMN', 'name'
                   go
                   create table orders
                   (
                     id int not null,
                     customer_id int constraint fk_customer
                       references customers
                         on delete cascade,
                     status varchar(10) constraint df_status default 'new'
                   )
                   go
                   create index ix_customer
                     on orders (customer_id) include (status)
                   go
                   create sequence order_numbers
                     as bigint
                     start with 1000
                     increment by 10
                   go
                   """, script);
  }

  @Test
  void alterScriptOfSqlServerRenamesWithSpRename() {
    MsImplModel source = shop(false);
    MsImplModel target = shop(true);
    MsSchema dbo = source.getRoot().getDatabases().get("shop").getSchemas().get("dbo");
    MsSchema newDbo = target.getRoot().getDatabases().get("shop").getSchemas().get("dbo");
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    // Pairing the old and new column marks them as the same object renamed. The expected script
    // then renames them with sp_rename.
    task.correspond(dbo.getTables().get("customers").getColumns().get("name"), newDbo.getTables().get("customers").getColumns().get("full name"));
    task.correspond(dbo.getTables().get("orders").getIndices().get("ix_customer"), newDbo.getTables().get("orders").getIndices().get("ix_orders_customer"));
    task.setCurrentSchema(newDbo);
    String script = ScriptGenerators.INSTANCE.forDbms(Dbms.MSSQL).makeScript(project, task.build()).getScript();
    // The rename comes first, so the alter column already uses the new name. A name with a space
    // is bracketed.
    assertEquals("""
                   exec sp_rename 'customers.name', [full name], 'COLUMN'
                   go
                   alter table customers alter column [full name] nvarchar(200) not null
                   go
                   alter table orders drop constraint df_status
                   go
                   exec sp_rename 'orders.ix_customer', ix_orders_customer, 'INDEX'
                   go
                   """, script);
  }

  /** pubs.dbo: titles(id identity pk, title nullable, price), index on title; the procedure group report;1 and report;2. */
  static AseImplModel pubs(boolean changed) {
    // In the changed model the column title becomes name and is widened to 200. The index keeps
    // its name but now covers name.
    AseImplModel model = new AseImplModel();
    model.modify(AseModRoot.class, root -> {
      AseModSchema dbo = root.getDatabases().createOrGet("pubs").getSchemas().createOrGet("dbo");
      AseModTable titles = dbo.getTables().createOrGet("titles");
      AseModTableColumn id = titles.getColumns().createOrGet("id");
      id.setPosition((short)1);
      id.setDataType(DataTypeFactory.of("int"));
      id.setSequenceIdentity(SequenceIdentity.of(1L, 1L, 1L, null));
      // Left nullable; the Sybase script writes an explicit "null" for it.
      AseModTableColumn title = titles.getColumns().createOrGet(changed ? "name" : "title");
      title.setPosition((short)2);
      title.setDataType(DataTypeFactory.of(changed ? "varchar(200)" : "varchar(80)"));
      AseModTableColumn price = titles.getColumns().createOrGet("price");
      price.setPosition((short)3);
      price.setDataType(DataTypeFactory.of("money"));
      price.setNotNull(true);
      // In Sybase output the default is written before "not null".
      price.setDefaultExpression("0");
      AseModKey pk = titles.getKeys().createOrGet("pk_titles");
      pk.setPrimary(true);
      pk.setColNames("id");
      AseModIndex index = titles.getIndices().createOrGet("ix_title");
      index.setColNames(changed ? "name" : "title");
    });
    return model;
  }

  @Test
  void createAndAlterScriptsOfSybase() {
    AseImplModel source = pubs(false);
    AseSchema dbo = source.getRoot().getDatabases().get("pubs").getSchemas().get("dbo");
    assertEquals("""
                   create table titles
                   (
                     id int identity constraint pk_titles
                       primary key,
                     title varchar(80) null,
                     price money default 0 not null
                   )
                   go
                   create index ix_title
                     on titles (title)
                   go
                   """, create(source, dbo, dbo.getTables().get("titles")));
    AseImplModel target = pubs(true);
    AseSchema newDbo = target.getRoot().getDatabases().get("pubs").getSchemas().get("dbo");
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    // Only the column is paired. The index keeps its name but its column changed, so it is dropped
    // as titles.ix_title and created again.
    task.correspond(dbo.getTables().get("titles").getColumns().get("title"), newDbo.getTables().get("titles").getColumns().get("name"));
    task.setCurrentSchema(newDbo);
    // Sybase quotes the new name, uses 'column' in lower case, and writes modify rather than alter
    // column.
    assertEquals("""
                   exec sp_rename 'titles.title', 'name', 'column'
                   go
                   alter table titles modify name varchar(200)
                   go
                   drop index titles.ix_title
                   go
                   create index ix_title
                     on titles (name)
                   go
                   """, ScriptGenerators.INSTANCE.forDbms(Dbms.SYBASE).makeScript(project, task.build()).getScript());
  }
}
