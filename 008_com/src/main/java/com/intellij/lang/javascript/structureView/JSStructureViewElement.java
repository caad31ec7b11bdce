package com.intellij.lang.javascript.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/** A node of a JavaScript file's structure view: an element with its presentation. */
public class JSStructureViewElement implements StructureViewTreeElement {
  private final PsiElement myElement;
  private final ItemPresentation myPresentation;

  public JSStructureViewElement(@NotNull PsiElement element, @NotNull ItemPresentation presentation) {
    myElement = element;
    myPresentation = presentation;
  }

  @Override
  public PsiElement getValue() {
    return myElement;
  }

  @NotNull
  @Override
  public ItemPresentation getPresentation() {
    return myPresentation;
  }

  @NotNull
  @Override
  public StructureViewTreeElement[] getChildren() {
    // Always a leaf.
    return StructureViewTreeElement.EMPTY_ARRAY;
  }

  @Override
  public String toString() {
    // May be null when the presentation has no text.
    return myPresentation.getPresentableText();
  }
}
