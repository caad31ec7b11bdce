// Stand-in for the host IDE's platform: base of elements, with user data of their own.
package com.intellij.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.NavigatablePsiElement;

public abstract class PsiElementBase extends UserDataHolderBase implements NavigatablePsiElement {
  @Override
  public String getName() { return null; }

  @Override
  public ItemPresentation getPresentation() { return null; }

  @Override
  public String toString() { return getClass().getSimpleName(); }
}
