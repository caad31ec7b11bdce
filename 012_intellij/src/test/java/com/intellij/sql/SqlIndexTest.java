package com.intellij.sql;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.sql.dialects.generic.GenericSqlDialect;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlRoutineDefinition;
import com.intellij.sql.psi.stubs.SqlAllNameIndex;
import com.intellij.sql.psi.stubs.SqlTriggerDefinitionElementType;
import com.intellij.sql.psi.stubs.SqlTriggerStub;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The project's SQL files mapped to a dialect (.idea/sqldialects.xml) are indexed: their tables,
 * columns and routines are found by name.
 */
class SqlIndexTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/sqldialects.xml"),
                      "<project version=\"4\">\n" +
                      "  <component name=\"SqlDialectMappings\">\n" +
                      "    <file url=\"PROJECT\" dialect=\"GenericSQL\"/>\n" +
                      "  </component>\n" +
                      "</project>\n");
    Files.writeString(dir.resolve("schema.sql"),
                      "create table person (id int primary key, name varchar(20));\n" +
                      "create function person_count() returns integer language sql as 'select count(*) from person';\n" +
                      "create trigger person_check before insert on person for each row execute procedure check_person();\n");
    project = Start.boot(dir);
  }

  @Test
  void definitionsAreFoundByName() {
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    Collection<SqlDefinition> tables = StubIndex.getElements(SqlAllNameIndex.KEY, SqlAllNameIndex.getKey("PERSON"), project, scope, SqlDefinition.class);
    assertEquals(1, tables.size(), tables.toString());
    SqlDefinition table = tables.iterator().next();
    assertTrue(table instanceof SqlCreateTableStatement, String.valueOf(table));
    assertSame(GenericSqlDialect.INSTANCE, table.getContainingFile().getLanguage());
    assertEquals(2, ((SqlCreateTableStatement)table).getColumns().size());

    Collection<SqlDefinition> routines = StubIndex.getElements(SqlAllNameIndex.KEY, SqlAllNameIndex.getKey("person_count"), project, scope, SqlDefinition.class);
    assertEquals(1, routines.size(), routines.toString());
    assertTrue(routines.iterator().next() instanceof SqlRoutineDefinition);
  }

  @Test
  void aTriggerStubHoldsItsTableAndItsProcedure() {
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    Collection<SqlDefinition> triggers = StubIndex.getElements(SqlAllNameIndex.KEY, SqlAllNameIndex.getKey("person_check"), project, scope, SqlDefinition.class);
    assertEquals(1, triggers.size(), triggers.toString());
    SqlCreateTriggerStatement trigger = (SqlCreateTriggerStatement)triggers.iterator().next();
    SqlTriggerStub stub = ((SqlTriggerDefinitionElementType)trigger.getNode().getElementType()).createStub(trigger, null);
    assertEquals("person", stub.getTableName());
    assertEquals("check_person()", stub.getTriggerProcText());
  }
}
