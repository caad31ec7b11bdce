package com.intellij.database.dialects.mysqlbase;

import backend.start.Start;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.introspector.IntrospectionSqlHelper;
import com.intellij.database.dialects.maria.model.MariaImplModel;
import com.intellij.database.dialects.maria.model.MariaModTable;
import com.intellij.database.dialects.maria.model.MariaModTableColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCreateStatement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The builder registered for MariaDB reads generated columns from a table's CREATE statement (SHOW CREATE TABLE's text), as
 * the MySQL introspector does: the expression and whether the value is stored or computed on reading.
 */
class MysqlBaseObjectBuilderTest {
  @TempDir Path dir;

  @Test
  void generatedColumnsGetTheirKindAndExpression() {
    IntrospectionSqlHelper sql = new IntrospectionSqlHelper(Dbms.MARIADB, Start.boot(dir));
    DasObject create = (DasObject)sql.statements(
      "CREATE TABLE `t` (`a` int(11) DEFAULT NULL, `b` int(11) GENERATED ALWAYS AS (`a` + 1) STORED,\n" +
      "`c` int(11) GENERATED ALWAYS AS (`a` * 2) VIRTUAL)", SqlCreateStatement.class).first();
    MariaImplModel model = new MariaImplModel();
    // One-element array because the lambda may only capture effectively final locals; the table
    // made inside modify is read after it returns.
    MariaModTable[] table = new MariaModTable[1];
    model.modify(root -> {
      table[0] = root.getSchemas().createOrGet("shop").getTables().createOrGet("t");
      // Only column children that are SqlColumnDefinition go to the builder, each into a model
      // column of the same name.
      for (SqlColumnDefinition definition : create.getDasChildren(ObjectKind.COLUMN).filter(SqlColumnDefinition.class)) {
        sql.getBuilder().partialBuild(table[0].getColumns().createOrGet(definition.getName()), definition);
      }
    });
    MariaModTableColumn b = table[0].getColumns().get("b");
    assertEquals(MysqlColumnKind.GENERATED_STORED, b.getColumnKind());
    // The expression is kept as written, with its backquotes and without the parentheses of AS
    // (...).
    assertEquals("`a` + 1", b.getDefaultExpression());
    MariaModTableColumn c = table[0].getColumns().get("c");
    assertEquals(MysqlColumnKind.GENERATED_VIRTUAL, c.getColumnKind());
    assertEquals("`a` * 2", c.getDefaultExpression());
    // A column with no GENERATED clause stays NORMAL, so each kind comes from that column's own
    // clause.
    assertEquals(MysqlColumnKind.NORMAL, table[0].getColumns().get("a").getColumnKind());
  }
}
