package com.intellij.lang.javascript.frameworks.react;

import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The descriptor of a React component's tag: the component's declaration stands for the tag's schema. */
public class ReactXmlElementDescriptor implements XmlElementDescriptor, XmlNSDescriptor {
  @NotNull private final String myName;
  @Nullable private final PsiElement myDeclaration;

  public ReactXmlElementDescriptor(@NotNull String name, @Nullable PsiElement declaration) {
    myName = name;
    myDeclaration = declaration;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  public PsiElement getDeclaration() {
    return myDeclaration;
  }

  /** A component's tag is its own namespace. */
  @Override
  public XmlNSDescriptor getNSDescriptor() {
    return this;
  }
}
