/*
 * PSI node for a LESS variable. Its name is its text without the "@@", "@" or "$" prefix. The kind
 * of reference it offers depends on its parent and its prefix, and renaming replaces the whole
 * node with a newly generated one.
 */
package org.jetbrains.plugins.less.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.psi.LESSElementGenerator;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.LessElement;
import org.jetbrains.plugins.less.references.LESSVariableReference;
import org.jetbrains.plugins.less.references.LessNamedArgumentReference;
import org.jetbrains.plugins.less.references.LessPropertyAsVariableReference;

public class LESSVariableImpl extends CompositePsiElement implements LessElement, PsiNamedElement {
  protected LESSVariableImpl() {
    super(LESSElementTypes.LESS_VARIABLE);
  }

  @Override
  public PsiReference getReference() {
    if (getParent() instanceof LessNamedArgument) {
      return new LessNamedArgumentReference(this);
    }
    // variable declaration shouldn't have any references
    if (getParent() instanceof LESSVariableDeclaration) return null;
    return isPropertyAsVariable()
           ? new LessPropertyAsVariableReference(this)
           : new LESSVariableReference(this);
  }

  @Override
  public PsiElement setName(@NotNull String newName) {
    // Inside an interpolation the bare new name goes to the generator; elsewhere the old prefix is
    // rebuilt by createNewName first.
    final LESSVariableImpl newVar = getParent() instanceof LessVariableInterpolationImpl
                                    ?  LESSElementGenerator.createVariableInInterpolation(getProject(), newName)
                                    : LESSElementGenerator.createVariable(getProject(), createNewName(newName));
    if (newVar != null) {
      // replace returns the node that now sits in the tree, so callers must use the return value
      // rather than this; if the generator gives null, the node is left unchanged.
      return replace(newVar);
    }
    return this;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // LESS visitors get the variable-specific callback; any other visitor falls back to the
    // default composite handling.
    if (visitor instanceof LESSElementVisitor) {
      ((LESSElementVisitor)visitor).visitLESSVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public int getTextOffset() {
    // The offset points past the prefix, so navigation lands on the name: "@@x" at 10 gives 12,
    // "@x" or "$x" at 10 gives 11, and text with no prefix gives 10.
    final String text = getText();
    if (StringUtil.startsWith(text, "@@")) return getStartOffset() + 2;
    return (StringUtil.startsWithChar(text, '@') || StringUtil.startsWithChar(text, '$')) ? getStartOffset() + 1 : getStartOffset();
  }

  public boolean isPropertyAsVariable() {
    return StringUtil.startsWithChar(getText(), '$');
  }

  @Override
  @NotNull
  public String getName() {
    // Same prefix rules as getTextOffset: "@@foo", "@foo" and "$foo" all give "foo"; text with no
    // prefix is returned whole.
    final String text = getText();
    if (StringUtil.startsWith(text, "@@")) {
      return text.substring(2);
    }
    return StringUtil.startsWithChar(text, '@') || StringUtil.startsWithChar(text, '$') ? text.substring(1) : text;
  }

  private String createNewName(String newName) {
    final String currentName = getText();
    if (currentName.startsWith("@@")) return "@@" + StringUtil.trimLeading(newName, '@');
    return "@" + StringUtil.trimLeading(newName, '@');
  }
}
