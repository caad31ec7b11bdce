package com.intellij.sql;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.sql.psi.SqlLanguage;
import icons.DatabaseIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * SQL files (.sql): their dialect is the one the project maps them to (or the default one).
 */
public class SqlFileType extends LanguageFileType {
  /**
   * The one shared instance; the constructor is protected only so that subclasses can exist.
   */
  public static final SqlFileType INSTANCE = new SqlFileType();

  protected SqlFileType() {
    super(SqlLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "SQL";
  }

  @Override
  public @NotNull String getDescription() {
    return "SQL";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    // Given without the leading dot.
    return "sql";
  }

  @Override
  public Icon getIcon() {
    return DatabaseIcons.Sql;
  }
}
