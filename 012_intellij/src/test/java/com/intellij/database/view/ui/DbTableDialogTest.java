package com.intellij.database.view.ui;

import backend.start.Start;
import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.database.view.models.builder.TableModelBuilder;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import static com.intellij.database.dialects.DbServer.query;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The table dialog on a refreshed PostgreSQL data source (its elements from the registered element facade): the code it makes
 * for a new table and for a modified, renamed one, run in the database by the dialog's result processor.
 */
class DbTableDialogTest {
  /**
   * One PostgreSQL server serves every test of the class; it is started once and closed after all
   * of them.
   */
  private static DbServer server;
  @TempDir Path dir;

  @BeforeAll
  static void start() throws Exception {
    server = DbServer.postgres();
  }

  @AfterAll
  static void stop() throws Exception {
    server.close();
  }

  /** The data source after a refresh (which reads the tables of the default schema, public). */
  private DbDataSource refreshed() throws Exception {
    try (Connection c = server.connect()) {
      // Dropping and recreating public with cascade removes tables and views left by earlier
      // tests, such as orders or clients, so each test starts from customers and names only.
      DbServer.run(c, "drop schema if exists public cascade;\ncreate schema public;\n" +
                      "create table public.customers (id integer primary key, name varchar(40));\n" +
                      "create view public.names as select name from public.customers;\n");
    }
    // The refresh writes the project into dir before boot reads it.
    new RefreshFixture(dir, server.url, DbServer.USER, DbServer.PASSWORD, "user_sources").refresh();
    Project project = Start.boot(dir);
    // The fixture sets up one data source, so index 0 is it.
    DbDataSource dataSource = DbPsiFacade.getInstance(project).getDataSources().get(0);
    // The dialog's OK action connects to run its script, so the password is also put in the
    // credentials store.
    DatabaseCredentials.getInstance().setPassword((LocalDataSource)DbImplUtil.unwrapDS(dataSource), new OneTimeString(DbServer.PASSWORD));
    return dataSource;
  }

  /**
   * Exact, case-sensitive name match, so PostgreSQL's lower-case names are used; null when nothing
   * matches.
   */
  private static <T> T find(DbDataSource dataSource, Class<T> kind, String name) {
    return dataSource.getModel().traverser().traverse().filter(kind).find(o -> ((DasObject)o).getName().equals(name));
  }

  @Test
  void newTableIsCreated() throws Exception {
    DbDataSource dataSource = refreshed();
    BasicSchema schema = find(dataSource, BasicSchema.class, "public");
    DbElement dbSchema = dataSource.findElement(schema);
    DatabaseEditorContext context = DbRefactoringHelper.createContext(dbSchema, null, false);
    // id and customer_id come from the name list and total from the builder; the expected script
    // shows all three as int.
    DbTableDialog dialog = DbRefactoringDialogHelper.newAddTableDialog(context, schema, "orders", List.of("id", "customer_id"));
    TableModelBuilder.modify(dialog.getEditor().getModel()).withColumn("total").add();
    // getScript reads from the result processor, so it must be set first.
    dialog.setResultProcessor(DbRefactoringHelper.getResultProcessor(schema, dialog, null));

    String ddl = dialog.getResultProcessor().getScript();
    assertTrue(ddl.contains("create table public.orders\n(\n  id int,\n  customer_id int,\n  total int\n);"), ddl);
    // OK runs the script in the database; the query then checks the columns by ordinal position.
    dialog.doOKAction();
    assertTrue(dialog.isOK());
    try (Connection c = server.connect()) {
      assertEquals(List.of("id", "customer_id", "total"),
                   query(c, "select column_name from information_schema.columns where table_schema = 'public' " +
                            "and table_name = 'orders' order by ordinal_position"));
    }
  }

  /** Where an object is and what the dialogs may do with it: a table of the database, its column, a view; an empty table. */
  @Test
  void rulesOfDatabaseObjects() throws Exception {
    DbDataSource dataSource = refreshed();
    BasicTable customers = find(dataSource, BasicTable.class, "customers");
    DasObject view = find(dataSource, DasObject.class, "names");
    DbElement dbCustomers = dataSource.findElement(customers);
    DatabaseEditorContext context = DbRefactoringHelper.createContext(dbCustomers, null, false);
    assertEquals(DbRefactoringHelper.ObjectLocation.DATABASE, DbRefactoringHelper.ObjectLocation.of(dbCustomers, dataSource));
    assertFalse(DbRefactoringHelper.isForceCreate(customers, context));
    assertTrue(DbRefactoringHelper.isTableOrEditableTableChild(customers.getDasChildren(ObjectKind.COLUMN).first(), context));
    assertFalse(DbRefactoringHelper.isTableOrEditableTableChild(view, context));
    assertTrue(DbRefactoringDialogHelper.canAddColumn(context, customers));
    assertFalse(DbRefactoringDialogHelper.canAddColumn(context, (DasTable)view));
    DbTableDialog modify = DbRefactoringDialogHelper.newModifyTableDialog(context, customers);
    assertEquals(TableDialogSettings.Settings.FinalAction.EXEC_IN_DB,
                 ((GenericEditingResultProcessor)DbRefactoringHelper.getResultProcessor(customers, modify, null)).getSettings().finalAction);
    // PostgreSQL takes a table without columns
    DbTableDialog empty = DbRefactoringDialogHelper.newAddTableDialog(context, (BasicSchema)customers.getParent(), "empty", List.of());
    // A null validation info means the dialog accepts the empty table.
    assertNull(empty.doValidate());
    assertEquals("Modify Table", modify.getTitle());
  }

  @Test
  void modifiedTableIsRenamedAndAltered() throws Exception {
    DbDataSource dataSource = refreshed();
    BasicTable customers = find(dataSource, BasicTable.class, "customers");
    DatabaseEditorContext context = DbRefactoringHelper.createContext(dataSource.findElement(customers), null, false);
    DbTableDialog dialog = DbRefactoringDialogHelper.newModifyTableDialog(context, customers);
    DeTable table = dialog.getEditor().getModel().getObject();
    table.name = "clients";
    // The name column is kept and email is appended; index 1 is then the name column, since id is
    // at 0.
    TableModelBuilder.modify(table, dialog.myEditorModelsCache).modifyColumn("name").leave().withColumn("email").add();
    table.columns.get(1).name = "full_name";
    dialog.setResultProcessor(DbRefactoringHelper.getResultProcessor(customers, dialog, null));

    String ddl = dialog.getResultProcessor().getScript();
    // Column renames come first while the table still has its old name, so they address
    // public.customers.
    assertTrue(ddl.startsWith("alter table public.customers rename column name to full_name;\n"), ddl);
    assertTrue(ddl.contains("alter table public.customers rename to clients;\n"), ddl);
    assertTrue(ddl.contains("email int"), ddl);
    dialog.doOKAction();
    try (Connection c = server.connect()) {
      // The renamed column keeps its position and the new column follows it.
      assertEquals(List.of("id", "full_name", "email"),
                   query(c, "select column_name from information_schema.columns where table_schema = 'public' " +
                            "and table_name = 'clients' order by ordinal_position"));
    }
  }
}
