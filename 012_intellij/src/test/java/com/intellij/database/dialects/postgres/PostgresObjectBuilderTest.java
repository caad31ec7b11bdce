package com.intellij.database.dialects.postgres;

import backend.start.Start;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.introspector.IntrospectionSqlHelper;
import com.intellij.database.dialects.postgres.model.PgImplModel;
import com.intellij.database.dialects.postgres.model.PgModForeignKey;
import com.intellij.database.dialects.postgres.model.PgModLocalTable;
import com.intellij.database.dialects.postgres.model.PgModLocalTableColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.database.SqlObjectBuilder;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import com.intellij.sql.psi.impl.SqlForeignKeyDefinitionImpl;
import com.intellij.sql.psi.impl.SqlCommentStatementImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The object builder registered for PostgreSQL fills model elements from statements parsed with the PostgreSQL dialect, as an
 * introspector does with the sources it reads (IntrospectionSqlHelper: its statements and its builder).
 */
class PostgresObjectBuilderTest {
  @TempDir Path dir;

  @Test
  void createTableGivesTheTableWithItsColumns() {
    IntrospectionSqlHelper sql = new IntrospectionSqlHelper(Dbms.POSTGRES, Start.boot(dir));
    SqlObjectBuilder builder = sql.getBuilder();
    assertInstanceOf(PostgresObjectBuilder.class, builder);
    String script = "create table \"Orders\" (id int not null, total numeric(10,2) default 0, note text);\n" +
                    "comment on table \"Orders\" is 'paid ones';";
    SqlCreateTableStatement create = sql.statements(script, SqlCreateTableStatement.class).first();
    SqlStringLiteralExpression comment = PsiTreeUtil.findChildOfType(sql.statements(script, SqlCommentStatementImpl.class).first(),
                                                                     SqlStringLiteralExpression.class);
    PgImplModel model = new PgImplModel();
    PgModLocalTable[] table = new PgModLocalTable[1];
    model.modify(root -> {
      table[0] = root.getDatabases().createOrGet("shop").getSchemas().createOrGet("public").getTables().createOrGet("t");
      builder.build(table[0], (DasObject)create);
      for (SqlColumnDefinition definition : create.getDasChildren(ObjectKind.COLUMN).filter(SqlColumnDefinition.class)) {
        builder.build(table[0].getColumns().createOrGet(definition.getName()), (DasObject)definition);
      }
      builder.build(table[0], (SqlElement)comment);
    });
    assertEquals("Orders", table[0].getName());
    assertEquals("paid ones", table[0].getComment());
    PgModLocalTableColumn id = table[0].getColumns().get("id");
    assertEquals(1, id.getPosition());
    assertEquals("int", id.getDataType().getSpecification());
    assertTrue(id.isNotNull());
    PgModLocalTableColumn total = table[0].getColumns().get("total");
    assertEquals(2, total.getPosition());
    assertEquals("numeric(10,2)", total.getDataType().getSpecification());
    assertEquals("0", total.getDefaultExpression());
    assertFalse(total.isNotNull());
    assertEquals(3, table[0].getColumns().get("note").getPosition());
  }

  @Test
  void foreignKeyToATableOfAnotherSchemaKeepsThatSchema() {
    IntrospectionSqlHelper sql = new IntrospectionSqlHelper(Dbms.POSTGRES, Start.boot(dir));
    String script = "create table lines (id int, order_id int, constraint lines_order foreign key (order_id) references sales.orders (id));";
    SqlForeignKeyDefinitionImpl definition =
      PsiTreeUtil.findChildOfType(sql.statements(script, SqlCreateTableStatement.class).first(), SqlForeignKeyDefinitionImpl.class);
    PgModForeignKey[] key = new PgModForeignKey[1];
    new PgImplModel().modify(root -> {
      PgModLocalTable table = root.getDatabases().createOrGet("shop").getSchemas().createOrGet("public").getTables().createOrGet("lines");
      key[0] = table.getForeignKeys().createOrGet("k");
      sql.getBuilder().build(key[0], (DasObject)definition);
    });
    assertEquals("orders", key[0].getRefTableName());
    assertEquals("sales", key[0].getRefSchemaName());
  }
}
