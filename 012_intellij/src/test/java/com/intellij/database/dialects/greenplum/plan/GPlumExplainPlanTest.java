package com.intellij.database.dialects.greenplum.plan;

import backend.start.Start;
import com.intellij.database.Dbms;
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
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Greenplum's registered explain-plan provider reads the plan of a query into its tree. The server is Debian's PostgreSQL,
 * whose EXPLAIN text Greenplum's is (Greenplum adds its motion steps to it).
 */
class GPlumExplainPlanTest {
  /**
   * Static, so the whole class shares one folder for Start.boot.
   */
  @TempDir static Path dir;

  /**
   * The smallest owner the request accepts. It is ephemeral, it has no current transaction, and it
   * ignores changes to autocommit.
   */
  private static final DataRequest.OwnerEx OWNER = new DataRequest.OwnerEx() {
    @Override public boolean isEphemeral() { return true; }
    @Override public DataRequest.TxMarker getCurrentTx() { return DataRequest.NONE; }
    @Override public void setAutoCommit(boolean autoCommit) { }
    @Override public String getDisplayName() { return "plan test"; }
    @Override public void dispose() { }
  };

  /**
   * Prints the tree depth first, indenting two spaces per level. Each line holds the node type,
   * then its name, then "of" and the relation the node reads, if there is one. The ROOT and SELECT
   * nodes have a null name.
   */
  private static void dump(PlanModel.GenericNode node, String indent, StringBuilder out) {
    out.append(indent).append(node.getType()).append(' ').append(node.getName());
    if (node.getAccessRelation() != null) out.append(" of ").append(node.getAccessRelation());
    out.append('\n');
    for (PlanModel.GenericNode child : node.getChildren()) dump(child, indent + "  ", out);
  }

  @Test
  void planOfAJoinIsReadIntoItsTree() throws Exception {
    Start.boot(dir);
    ExplainPlanProvider provider = ExplainPlanProvider.EP.forDbms(Dbms.GREENPLUM);
    assertNotNull(provider);
    try (DbServer server = DbServer.postgres(); Connection c = server.connect()) {
      DbServer.run(c, "create table customers (id int primary key, name text);\n" +
                      "create table orders (id int primary key, customer_id int references customers, total numeric)");
      List<PlanModel> plans = new ArrayList<>();
      LocalDataSource dataSource = LocalDataSource.create("gp", "org.postgresql.Driver", server.url, DbServer.USER);
      DataRequest.RawRequest request = provider.createExplainRequest(
        OWNER, plans::add, dataSource, "select customers.name, orders.total from customers join orders on orders.customer_id = customers.id", false);
      // The request runs straight on the test's own connection. The parsed plan reaches the list
      // through plans::add.
      request.processRaw(null, new JdbcDatabaseConnection(c));

      assertEquals(1, plans.size());
      StringBuilder tree = new StringBuilder();
      dump(plans.get(0).getRoot(), "", tree);
      // This is the plan PostgreSQL chose for two empty tables. The raw EXPLAIN text is the
      // failure message, so a different plan shows up in full.
      assertEquals("""
                     ROOT null
                       SELECT null
                         HASH_JOIN Hash Join
                           ACCESS Seq Scan of orders
                           TRANSFORM Hash
                             ACCESS Seq Scan of customers
                     """, tree.toString(), plans.get(0).getRawText());
      // ROOT, then SELECT, then the Hash Join.
      PlanModel.GenericNode join = plans.get(0).getRoot().getChildren().get(0).getChildren().get(0);
      // Absolute costs depend on the server, so only their order is checked.
      assertTrue(join.getTotalCost() > join.getStartupCost(), plans.get(0).getRawText());
      assertTrue(join.getRawDescription().contains("Hash Cond: (orders.customer_id = customers.id)"), join.getRawDescription());
    }
  }
}
