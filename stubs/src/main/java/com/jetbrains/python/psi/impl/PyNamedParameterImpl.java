// Stand-in for the IDE's Python plug-in: a named parameter; its references are those the registered contributors give it.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyNamedParameter;

public class PyNamedParameterImpl extends PyElementImpl implements PyNamedParameter {
  public PyNamedParameterImpl(ASTNode node) { super(node); }

  @Override public PyNamedParameter getAsNamed() { return this; }
  @Override public boolean isPositionalContainer() { return tokenOf(PyTokenTypes.MULT) != null; }
  @Override public boolean isKeywordContainer() { return tokenOf(PyTokenTypes.EXP) != null; }
  @Override public PyExpression getDefaultValue() { return childOf(PyExpression.class); }

  @Override
  public PyExpression getAnnotationValue() {
    ASTNode annotation = tokenOf(PyElementTypes.ANNOTATION);
    return annotation == null ? null : PsiTreeUtil.getChildOfType(annotation.getPsi(), PyExpression.class);
  }

  @Override
  public PsiElement getNameIdentifier() {
    ASTNode name = tokenOf(PyTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  @Override
  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? null : name.getText();
  }

  @Override
  public PsiElement setName(String name) {
    ((LeafElement)getNameIdentifier().getNode()).rawReplaceWithText(name);
    return this;
  }

  /** The references the registered reference contributors give it (a pytest fixture's, say). */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  public String getRepr(boolean includeDefaultValue) {
    String repr = (isPositionalContainer() ? "*" : isKeywordContainer() ? "**" : "") + getName();
    PyExpression defaultValue = getDefaultValue();
    return includeDefaultValue && defaultValue != null ? repr + "=" + defaultValue.getText() : repr;
  }
}
