package com.intellij.database.console;

import backend.start.Start;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.postgres.PostgresDialect;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The console's guard of a read-only data source: a query runs, a statement that changes data or the schema or calls a
 * routine is refused with the reason (the user's text and the log's); a writable data source runs everything.
 */
class DatabaseAccessControllerTest {
  @TempDir Path dir;

  private static DbDataSource dataSource(boolean writable) {
    // Only isWritable, hashCode and equals are answered; equals and hashCode go by identity. Any
    // other method gives null, so a call to one returning a primitive throws NullPointerException
    // on unboxing.
    return (DbDataSource)Proxy.newProxyInstance(DbDataSource.class.getClassLoader(), new Class[]{DbDataSource.class}, (proxy, method, args) ->
      switch (method.getName()) {
        case "isWritable" -> writable;
        case "hashCode" -> System.identityHashCode(proxy);
        case "equals" -> proxy == args[0];
        default -> null;
      });
  }

  private DatabaseAccessController controller(boolean writable) {
    Project project = Start.boot(dir);
    DbDataSource source = dataSource(writable);
    // The same source goes to both controllers. The search path supplier gives null.
    return new DatabaseAccessController.DataSourceBased(
      source, new DatabaseAccessController.PsiBasedReadOnly(project, PostgresDialect.INSTANCE, source, () -> (SearchPath)null));
  }

  @Test
  void readOnlyDataSourceRefusesChanges() {
    DatabaseAccessController readOnly = controller(false);
    assertTrue(readOnly.requestAccess("select id, name from shop.orders where id = 1").success);
    DatabaseAccessController.Token delete = readOnly.requestAccess("delete from shop.orders where id = 1");
    assertFalse(delete.success);
    assertEquals("You are attempting to execute a statement that leads to modification of data during a read-only connection", delete.message);
    assertEquals("Attempt to execute a statement that leads to modification of data during a read-only connection", delete.logMessage);
    // A request of several statements is refused as a whole when one of them is DDL, even after an
    // allowed select.
    assertEquals("You are attempting to execute a DDL statement during a read-only connection",
                 readOnly.requestAccess("select 1;\ndrop table shop.orders").message);
    assertTrue(controller(true).requestAccess("drop table shop.orders").success);
  }
}
