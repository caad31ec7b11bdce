package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The type of a reference node: it names objects of one kind.
 */
public class SqlReferenceElementType extends SqlCompositeElementType {
  private final ObjectKind myTargetKind;
  private final boolean myQualifiable;

  /**
   * Kind and qualifiability are fixed at construction and shared by every node of the type.
   */
  public SqlReferenceElementType(@NonNls @NotNull String debugName, @NotNull ObjectKind targetKind, boolean qualifiable) {
    super(debugName);
    myTargetKind = targetKind;
    myQualifiable = qualifiable;
  }

  /**
   * The kind of object that every reference of this type names.
   */
  public @NotNull ObjectKind getTargetKind() {
    return myTargetKind;
  }

  /**
   * Whether a name of this type may be qualified by the names of its parents (schema.object).
   */
  public boolean isQualifiable() {
    return myQualifiable;
  }
}
