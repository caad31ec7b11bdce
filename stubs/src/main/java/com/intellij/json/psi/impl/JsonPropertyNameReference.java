// Stand-in for the host IDE's JSON plug-in: the reference of a JSON property's name: it resolves to the property and stands for
// every element that is a property of that name.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class JsonPropertyNameReference implements PsiReference {
  private final JsonProperty myProperty;

  public JsonPropertyNameReference(JsonProperty property) { myProperty = property; }

  @Override
  public PsiElement getElement() { return myProperty; }

  /** The name as written, quotes included, within the property. */
  @Override
  public TextRange getRangeInElement() {
    PsiElement name = myProperty.getFirstChild();
    return name != null ? TextRange.from(name.getTextRange().getStartOffset() - myProperty.getTextRange().getStartOffset(), name.getTextLength())
                        : TextRange.EMPTY_RANGE;
  }

  @Override
  public PsiElement resolve() { return myProperty; }

  @Override
  public String getCanonicalText() { return myProperty.getName(); }

  /**
   * This stub ignores the new name and changes nothing, unlike the plug-in's reference, which
   * renames the property.
   */
  @Override
  public PsiElement handleElementRename(String newElementName) { return myProperty; }

  @Override
  public PsiElement bindToElement(PsiElement element) { return myProperty; }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return element instanceof JsonProperty && element != myProperty && getCanonicalText().equals(((JsonProperty)element).getName());
  }

  @Override
  public boolean isSoft() { return true; }
}
