package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The type of an inner node of an SQL tree; one instance per name for all dialects (see
 * SqlTokenRegistry).
 */
public class SqlCompositeElementType extends IElementType {
  public SqlCompositeElementType(@NonNls @NotNull String debugName) {
    // Every type belongs to SqlLanguage, not to a dialect, so one instance serves all dialects.
    super(debugName, SqlLanguage.INSTANCE);
  }

  /**
   * A command of a client tool, not a statement the server runs.
   */
  public static class External extends SqlCompositeElementType implements IsExternal {
    /**
     * A constructor reference, usable wherever a function from name to type is needed; the types
     * it makes are also IsExternal.
     */
    public static final NotNullFunction<String, SqlCompositeElementType> FACTORY = External::new;

    public External(@NonNls @NotNull String debugName) {
      super(debugName);
    }
  }

  /**
   * A statement with effects beyond the data it names (ends sessions, changes server state).
   */
  public static class Impure extends SqlCompositeElementType {
    /**
     * A constructor reference, usable wherever a function from name to type is needed.
     */
    public static final NotNullFunction<String, SqlCompositeElementType> FACTORY = Impure::new;

    public Impure(@NonNls @NotNull String debugName) {
      super(debugName);
    }
  }
}
