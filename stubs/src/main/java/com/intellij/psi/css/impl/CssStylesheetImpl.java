// Stand-in for the host IDE's CSS plug-in: the style sheet node of a file: its rulesets and at-rules.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.impl.stubs.CssStylesheetStub;
import com.intellij.psi.stubs.IStubElementType;

public class CssStylesheetImpl extends StubBasedPsiElementBase<CssStylesheetStub> implements CssStylesheet, StubBasedPsiElement<CssStylesheetStub> {
  public CssStylesheetImpl(ASTNode node) { super(node); }

  @SuppressWarnings("rawtypes")
  public CssStylesheetImpl(CssStylesheetStub stub, IStubElementType type) { super(stub, type); }
}
