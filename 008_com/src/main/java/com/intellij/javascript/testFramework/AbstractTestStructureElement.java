package com.intellij.javascript.testFramework;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A suite or test of a test file's structure: its name, its call in the tree, the suites and tests inside it. */
public abstract class AbstractTestStructureElement<E extends AbstractTestStructureElement<E>> {
  private final String myName;
  private final PsiElement myEnclosingPsiElement;
  private final List<E> myChildren = new ArrayList<>();

  /**
   * The enclosing element may be null; code that walks the structure must check it before using
   * its range.
   */
  protected AbstractTestStructureElement(@NotNull String name, @Nullable PsiElement enclosingPsiElement) {
    myName = name;
    myEnclosingPsiElement = enclosingPsiElement;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public PsiElement getEnclosingPsiElement() {
    return myEnclosingPsiElement;
  }

  @NotNull
  public List<E> getChildren() {
    // A read-only view, not a copy: children added later through addChild show up in it, and
    // callers cannot add their own.
    return Collections.unmodifiableList(myChildren);
  }

  protected void addChild(@NotNull E child) {
    myChildren.add(child);
  }

  @Override
  public String toString() {
    return myName;
  }
}
