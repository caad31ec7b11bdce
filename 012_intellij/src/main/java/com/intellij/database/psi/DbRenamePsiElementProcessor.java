package com.intellij.database.psi;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.util.DasUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renaming of database objects: how a new name is matched against the objects of the schema editor's model.
 */
public final class DbRenamePsiElementProcessor {
  private DbRenamePsiElementProcessor() {
  }

  /**
   * Whether the editor's object has the name, compared the way its database compares identifiers of its kind.
   */
  public static boolean nameEqual(@NotNull DeObject object, @Nullable String name, @NotNull CasingProvider casingProvider) {
    // Uses the shared name comparison, so a rename finds objects the same way lookups elsewhere
    // do, including casingProvider's case rules.
    return DasUtil.nameEqual(object, name, casingProvider);
  }
}
