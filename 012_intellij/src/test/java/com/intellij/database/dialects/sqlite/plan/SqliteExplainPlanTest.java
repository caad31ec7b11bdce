package com.intellij.database.dialects.sqlite.plan;

import backend.start.Start;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.introspection.JdbcDatabaseConnection;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The explain-plan provider of a SQLite data source reads EXPLAIN QUERY PLAN into its tree: the steps, the tables they read and
 * the indices they read through.
 */
class SqliteExplainPlanTest {
  @TempDir Path dir;

  /**
   * The owner of the explain request is ephemeral, has no transaction, and ignores auto-commit.
   */
  private static final DataRequest.OwnerEx OWNER = new DataRequest.OwnerEx() {
    @Override public boolean isEphemeral() { return true; }
    @Override public DataRequest.TxMarker getCurrentTx() { return DataRequest.NONE; }
    @Override public void setAutoCommit(boolean autoCommit) { }
    @Override public String getDisplayName() { return "plan test"; }
    @Override public void dispose() { }
  };

  /**
   * One line per node: type, table read, index used ("null" where there is none). Children are
   * indented by two more spaces.
   */
  private static void dump(PlanModel.GenericNode node, String indent, StringBuilder out) {
    out.append(indent).append(node.getType()).append(' ').append(node.getAccessRelation()).append(' ').append(node.getAccessIndex()).append('\n');
    for (PlanModel.GenericNode child : node.getChildren()) dump(child, indent + "  ", out);
  }

  @Test
  void joinIsReadIntoItsTree() throws Exception {
    Start.boot(dir);
    String url = "jdbc:sqlite:" + dir.resolve("shop.db");
    ExplainPlanProvider provider = ExplainPlanProvider.getDefaultProvider(LocalDataSource.create("shop", "org.sqlite.JDBC", url, null));
    assertNotNull(provider);
    try (Connection c = DriverManager.getConnection(url)) {
      DbServer.run(c, "create table customers (id integer primary key, name text);\n" +
                      "create table orders (id integer primary key, customer_id int, total real);\n" +
                      "create index orders_by_customer on orders (customer_id)");
      List<PlanModel> plans = new ArrayList<>();
      // The plan is run on the test's own connection, where the tables were just created. Plans
      // arrive through the callback.
      provider.createExplainRequest(OWNER, plans::add, LocalDataSource.create("shop", "org.sqlite.JDBC", url, null),
                                    "select name, total from customers join orders on orders.customer_id = customers.id where customer_id = 7", false)
        .processRaw(null, new JdbcDatabaseConnection(c));
      StringBuilder tree = new StringBuilder();
      dump(plans.get(0).getRoot(), "", tree);
      // The filter on customer_id lets orders be read through orders_by_customer. customers is
      // read by its integer primary key, so no index name is shown. The raw plan text is the
      // failure message.
      assertEquals("""
                     ROOT null null
                       SELECT null null
                         INDEX_SCAN customers null
                         INDEX_SCAN orders orders_by_customer
                     """, tree.toString(), plans.get(0).getRawText());
    }
  }
}
