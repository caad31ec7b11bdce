package com.intellij.sql.dialects;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object every database of a dialect has without it being in a model (a system column, a
 * built-in table or schema): names resolve to it without metadata.
 */
public class ReservedEntity implements DasObject {
  public final @NotNull String name;
  private final ObjectKind myKind;

  /**
   * The name is kept as given. Callers such as buildEntities pass it in lower case.
   */
  public ReservedEntity(@NotNull String name, @NotNull ObjectKind kind) {
    this.name = name;
    myKind = kind;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return myKind;
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  @Override
  public @Nullable String getComment() {
    // A reserved object has no comment, no parent and no children, so it stands outside any model
    // tree.
    return null;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return null;
  }

  @Override
  public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    return JBIterable.empty();
  }

  @Override
  public String toString() {
    // The kind's code, a blank, then the name.
    return myKind.code() + " " + name;
  }

  /**
   * A reserved object with the type of its value.
   */
  public static class Typed extends ReservedEntity {
    public final @NotNull SqlType type;

    /**
     * The type is that of the value the name yields.
     */
    public Typed(@NotNull String name, @NotNull ObjectKind kind, @NotNull SqlType type) {
      super(name, kind);
      this.type = type;
    }
  }
}
