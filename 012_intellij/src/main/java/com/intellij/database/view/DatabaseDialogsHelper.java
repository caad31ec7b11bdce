package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DdlBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * What the database dialogs share: the statement builder for an element they show or change.
 */
public final class DatabaseDialogsHelper {
  private DatabaseDialogsHelper() {
  }

  /**
   * A statement builder for the element: its DBMS's dialect and casing, its project's code style; every name
   * quoted when asked.
   */
  public static @NotNull DdlBuilder createDdlBuilder(@NotNull DbElement element, boolean quoteIdentifiers) {
    // Each step returns the builder, so the calls chain, and quoting is set last.
    return new DdlBuilder().configureFor(element).withCasingFor(element).applyCodeStyle(element.getProject()).quoteIdentifiers(quoteIdentifiers);
  }

  /** The SQL dialect of the text of an editor field. */
  public static final com.intellij.openapi.util.Key<com.intellij.sql.dialects.SqlLanguageDialect> DIALECT_KEY =
    com.intellij.openapi.util.Key.create("DatabaseDialogsHelper.DIALECT");

  /** Makes the field's text SQL of the dialect. */
  public static void setTextFieldLanguage(@NotNull com.intellij.ui.EditorTextField field,
                                          @org.jetbrains.annotations.Nullable com.intellij.sql.dialects.SqlLanguageDialect dialect) {
    // The dialect is kept on the field itself under DIALECT_KEY, for code that reads it back from
    // the field.
    com.intellij.util.ui.UIUtil.putClientProperty(field, DIALECT_KEY, dialect);
  }

  /** A scroll pane around a page: no border, and a scroll step of a line. */
  public static void setupEnclosingScrollPane(@NotNull javax.swing.JScrollPane pane) {
    pane.setBorder(null);
    // 16 pixels per step, roughly one line of text.
    pane.getVerticalScrollBar().setUnitIncrement(16);
  }
}
