package com.intellij.database.dialects.cassandra;

import backend.start.Start;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.introspector.IntrospectionSqlHelper;
import com.intellij.database.dialects.cassandra.model.CassImplModel;
import com.intellij.database.dialects.cassandra.model.CassModIndex;
import com.intellij.database.dialects.cassandra.model.CassModKey;
import com.intellij.database.dialects.cassandra.model.CassModMatView;
import com.intellij.database.dialects.cassandra.model.CassModSchema;
import com.intellij.database.dialects.cassandra.model.CassModTable;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.CassIndexColumn;
import com.intellij.database.model.properties.CassKeyColumn;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.database.SqlObjectBuilder;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.cassandra.psi.CassSqlPrimaryKeyDefinitionImpl;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTableStatement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static com.intellij.database.model.properties.CassKeyColumn.Companion.ClusteringOrder.ASC;
import static com.intellij.database.model.properties.CassKeyColumn.Companion.ClusteringOrder.DESC;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The object builder registered for Cassandra fills a model from CQL statements parsed with the Cassandra dialect, as an
 * introspector does with the sources it reads (IntrospectionSqlHelper: its statements and its builder).
 */
class CassandraObjectBuilderTest {
  /**
   * Start.boot needs a directory for the project it starts.
   */
  @TempDir Path dir;

  /**
   * Every statement here feeds one build below. The view's key is partitioned by item and
   * clustered by customer and placed.
   */
  private static final String SCRIPT =
    "create keyspace shop with replication = {'class': 'SimpleStrategy', 'replication_factor': 1} and durable_writes = false;\n" +
    "create table shop.orders (customer text, placed timestamp, item int, note text static, tags set<text>,\n" +
    "  primary key ((customer, placed), item)) with clustering order by (item desc) and gc_grace_seconds = 3600 and comment = 'all';\n" +
    "create index orders_tags on shop.orders (values(tags));\n" +
    "create materialized view shop.by_item as select item, customer, placed from shop.orders\n" +
    "  where item is not null and placed is not null primary key (item, customer, placed) with clustering order by (customer asc, placed desc);";

  @Test
  void keyspaceTableIndexAndViewAreBuiltFromTheirStatements() {
    // The helper parses with the Cassandra dialect and supplies the builder registered for
    // Cassandra.
    IntrospectionSqlHelper sql = new IntrospectionSqlHelper(Dbms.CASSANDRA, Start.boot(dir));
    SqlObjectBuilder builder = sql.getBuilder();
    assertInstanceOf(CassandraObjectBuilder.class, builder);
    SqlCreateTableStatement create = sql.statements(SCRIPT, SqlCreateTableStatement.class).first();
    PsiElement view = statement(sql, SqlCompositeElementTypes.SQL_CREATE_VIEW_STATEMENT);
    // The lambda cannot assign locals, so one-element arrays carry the built objects out for the
    // asserts after modify returns.
    CassModTable[] table = new CassModTable[1];
    CassModSchema[] schema = new CassModSchema[1];
    CassModMatView[] matView = new CassModMatView[1];
    CassModIndex[] index = new CassModIndex[1];
    CassModKey[] tableKey = new CassModKey[1];
    CassModKey[] viewKey = new CassModKey[1];
    new CassImplModel().modify(root -> {
      // The names given to createOrGet are placeholders; the builder renames each object after its
      // statement, so "s" becomes "shop".
      schema[0] = root.getSchemas().createOrGet("s");
      builder.build(schema[0], (DasObject)statement(sql, SqlCompositeElementTypes.SQL_CREATE_SCHEMA_STATEMENT));
      table[0] = schema[0].getTables().createOrGet("t");
      builder.build(table[0], (DasObject)create);
      for (SqlColumnDefinition definition : create.getDasChildren(ObjectKind.COLUMN).filter(SqlColumnDefinition.class)) {
        builder.build(table[0].getColumns().createOrGet(definition.getName()), (DasObject)definition);
      }
      tableKey[0] = table[0].getKeys().createOrGet("k");
      // The key is built from the primary key clause alone, not from the whole statement.
      builder.build(tableKey[0], primaryKey(create));
      index[0] = table[0].getIndices().createOrGet("i");
      builder.build(index[0], (DasObject)statement(sql, SqlCompositeElementTypes.SQL_CREATE_INDEX_STATEMENT));
      matView[0] = schema[0].getMatViews().createOrGet("v");
      builder.build(matView[0], (DasObject)view);
      viewKey[0] = matView[0].getKeys().createOrGet("k");
      builder.build(viewKey[0], primaryKey(view));
    });
    assertEquals("shop", schema[0].getName());
    // The replication map is kept as its source text, braces and quotes included.
    assertEquals("{'class': 'SimpleStrategy', 'replication_factor': 1}", schema[0].getReplication());
    assertFalse(schema[0].isDurableWrites());

    assertEquals("orders", table[0].getName());
    assertEquals(3600, table[0].getGcGraceSeconds());
    assertEquals("all", table[0].getComment());
    // The script sets no max index interval, so 2048 is what the table reports when it is unset.
    assertEquals(2048, table[0].getMaxIndexInterval());
    assertTrue(table[0].getColumns().get("note").isStaticColumn());
    assertFalse(table[0].getColumns().get("item").isStaticColumn());
    assertEquals("set<text>", table[0].getColumns().get("tags").getDataType().getSpecification());
    // Clustering columns come first with the order from the with clause: item DESC. The partition
    // columns customer and placed follow with no order.
    assertEquals(List.of(new CassKeyColumn("item", DESC), new CassKeyColumn("customer", null), new CassKeyColumn("placed", null)),
                 tableKey[0].getColumns());

    assertEquals("orders_tags", index[0].getName());
    // values(tags) is stored as column tags with the modifier "values".
    assertEquals(List.of(new CassIndexColumn("tags", "values")), index[0].getColumns());

    assertEquals("by_item", matView[0].getName());
    assertEquals("shop.orders", matView[0].getBaseTableName());
    // The where clause is kept without its keyword.
    assertEquals("item is not null and placed is not null", matView[0].getWhereClause());
    // Same rule as the table: clustering columns customer ASC and placed DESC first, then the
    // partition column item.
    assertEquals(List.of(new CassKeyColumn("customer", ASC), new CassKeyColumn("placed", DESC), new CassKeyColumn("item", null)),
                 viewKey[0].getColumns());
  }

  /**
   * Parses SCRIPT again on each call and returns the first statement of the given element type.
   */
  private static PsiElement statement(IntrospectionSqlHelper sql, IElementType type) {
    return sql.statements(SCRIPT, PsiElement.class).filter(e -> e.getNode().getElementType() == type).first();
  }

  /**
   * Searches all descendants, so the clause is found however deeply it sits in the statement.
   */
  private static DasObject primaryKey(PsiElement parent) {
    return (DasObject)PsiTreeUtil.findChildOfType(parent, CassSqlPrimaryKeyDefinitionImpl.class);
  }
}
