/*
 * Holds the shared part of the Hive parser definitions: the subclass supplies the file element
 * type, and this class supplies the Hive element factory and lexer.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;

import org.jetbrains.annotations.NotNull;

public abstract class HiveParserDefinitionBase extends SqlParserDefinitionBase {

  public HiveParserDefinitionBase(@NotNull IFileElementType fileElementType) {
    super(fileElementType);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new HiveElementFactory();
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // Each call builds a new HiveLexer, since every instance keeps its own command state.
    return new HiveLexer();
  }
}
