// Stand-in for the host IDE's CSS plug-in: base of the stub element types of style sheets: the parser definition asks the type for
// the element of a node (createElement), the stub index for the element of a stub (createPsi).
package com.intellij.psi.css.impl.stubs.base;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

public abstract class CssStubElementType<StubT extends StubElement<?>, PsiT extends PsiElement> extends IStubElementType<StubT, PsiT> {
  protected CssStubElementType(String debugName, Language language) { super(debugName, language); }

  public abstract PsiT createElement(ASTNode node);

  @Override
  public String getExternalId() { return getLanguage().getID().toLowerCase() + "." + getDebugName(); }

  @Override
  public String toString() { return getDebugName(); }
}
