// Stand-in for the IDE's Python plug-in: the type of a node of Python's tree, with the element class made for it.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PythonLanguage;

import java.util.function.Function;

public class PyElementType extends IElementType {
  private final Function<ASTNode, PsiElement> myFactory;

  public PyElementType(String debugName, Function<ASTNode, PsiElement> factory) {
    super(debugName, PythonLanguage.INSTANCE);
    myFactory = factory;
  }

  public PsiElement createElement(ASTNode node) { return myFactory.apply(node); }
}
