/*
 * Defines Hive parsing by binding Hive SQL files to a file element type tied to HiveDialect and
 * creating a new HiveParser for each request.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.sql.psi.stubs.SqlFileElementType;

public class HiveParserDefinition extends HiveParserDefinitionBase {
  private static final IFileElementType HIVE_SQL_FILE = new SqlFileElementType("HIVE_SQL_FILE", HiveDialect.INSTANCE);

  public HiveParserDefinition() {
    super(HIVE_SQL_FILE);
  }

  @Override
  public PsiParser createParser(Project project) {
    return new HiveParser();
  }
}
