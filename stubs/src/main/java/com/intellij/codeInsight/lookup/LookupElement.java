// Stand-in for the host IDE's platform: an item of the completion list: the string it inserts, the object it stands for, how it is
// shown (its presentation) and what it does once inserted.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract String getLookupString();

  /** Every string the item matches by (the lookup string among them). */
  public Set<String> getAllLookupStrings() { return Collections.singleton(getLookupString()); }

  public Object getObject() { return this; }

  /** The element the item stands for, where its object is one (or points at one). */
  public PsiElement getPsiElement() {
    Object o = getObject();
    if (o instanceof PsiElement) return (PsiElement)o;
    if (o instanceof SmartPsiElementPointer) return ((SmartPsiElementPointer<?>)o).getElement();
    return null;
  }

  public boolean isValid() { return true; }

  /** Whether the typed prefix must match in case. */
  public boolean isCaseSensitive() { return true; }

  /** Fills in how the item is shown: by default its lookup string. */
  public void renderElement(LookupElementPresentation presentation) { presentation.setItemText(getLookupString()); }

  /** Done after the item's lookup string replaced the prefix in the document. */
  public void handleInsert(InsertionContext context) { }

  /** How the item reads in the list: its text, tail and type text. */
  @Override
  public String toString() {
    // IntelliJ's toString gives only the lookup string, while this stub renders the item with its
    // tail, type text and marks.
    LookupElementPresentation presentation = new LookupElementPresentation();
    renderElement(presentation);
    return presentation.toString();
  }
}
