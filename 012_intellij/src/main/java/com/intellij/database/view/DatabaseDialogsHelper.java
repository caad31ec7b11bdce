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
    return new DdlBuilder().configureFor(element).withCasingFor(element).applyCodeStyle(element.getProject()).quoteIdentifiers(quoteIdentifiers);
  }
}
