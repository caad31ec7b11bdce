package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.Nullable;

/**
 * A definition of an object.
 */
public interface SqlDefinition extends SqlCompositeElement, PsiObject, PsiNameIdentifierOwner {
  /**
   * May be null. Definitions without an owner keep the null default of getParentRef.
   */
  @Nullable SqlNameElement getNameElement();

  /**
   * The reference to the object this one belongs to, when the definition names it (the table of a
   * trigger or of an index); null by default.
   */
  default @Nullable SqlReferenceExpression getParentRef() {
    return null;
  }
}
