package com.intellij.sql;

import backend.start.Start;
import com.intellij.application.options.CodeStyle;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.sql.formatter.SqlFormatUtil;
import com.intellij.sql.formatter.SqlFormattingModelBuilder;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.testFramework.LightVirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SQL formatter (registered for SQL, so for every dialect): its block model over the tree and the code style's
 * options for operators and parenthesized lists.
 */
class SqlFormatterTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    project = Start.boot(dir);
  }

  /**
   * Parses the text as a .sql file and first checks that the SQL formatting model builder is the
   * one chosen for it. This way a matching result can't come from some other formatter. Returns
   * the file's text after the reformat.
   */
  private static String format(String code) {
    PsiFile file = PsiManager.getInstance(project).findFile(new LightVirtualFile("code.sql", SqlFileType.INSTANCE, code));
    assertInstanceOf(SqlFormattingModelBuilder.class, LanguageFormatting.INSTANCE.forContext(file));
    CodeStyleManager.getInstance(project).reformat(file);
    return file.getText();
  }

  @Test
  void formatsWithTheDefaultStyle() {
    assertEquals("create table orders (id int not null,\n" +
                 "     total numeric(10, 2) default 0\n" +
                 "    );\n" +
                 "-- the big ones\n" +
                 "select id, total -- all\n" +
                 "from orders\n" +
                 "where total > 100 and a.x[1] = $1;\n",
                 format("create table orders(\n  id int not null ,\n    total numeric(10,2) default 0\n);\n-- the big ones\n" +
                        "select id,   total   -- all\n  from orders\n where total>100\n   and a.x [1]=$1;\n"));
  }

  @Test
  void followsTheOperatorAndListOptions() {
    // These settings are obtained without a project and are shared with the other tests of the
    // run. The finally block puts back 1, true and false so that later formats see the values they
    // had.
    SqlCodeStyleSettings sql = SqlFormatUtil.getSqlSettings(CodeStyle.getSettings(null));
    try {
      sql.EXPR_SPACE_AROUND_OPERATOR = 2;
      sql.CORTEGE_SPACE_AFTER_COMMA = false;
      sql.CORTEGE_SPACE_WITHIN_PARENTHESES = true;
      // As the expected text shows, operators lose their surrounding spaces, commas lose the space
      // after them, and call parentheses gain inner spaces.
      assertEquals("select count( * ), max( id ) from t where a+1=2 and b is null;",
                   format("select count(*) , max(id) from t where a + 1 = 2 and b is null;"));
    }
    finally {
      sql.EXPR_SPACE_AROUND_OPERATOR = 1;
      sql.CORTEGE_SPACE_AFTER_COMMA = true;
      sql.CORTEGE_SPACE_WITHIN_PARENTHESES = false;
    }
  }
}
