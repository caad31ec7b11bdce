/*
 * Walks a JSType graph, and every specific visit method shown delegates to visitJSTypeBaseImpl and
 * then to visitFor. That method records the type in a visited set owned by this visitor and only
 * then descends through type.acceptChildren(this). Because of the set, each type is visited at
 * most once per visitor, so shared or cyclic type structures terminate. Subclasses override
 * particular visit methods, and an override that skips the base call stops descent below that
 * type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSRecursiveTypeVisitor {
  @NotNull
  private final Set<Object> myVisited;
  /**
   * When true, types are deduplicated by their resolved type id rather than by object, so distinct
   * objects with the same id are visited once.
   */
  private final boolean myCheckResolved;

  public JSRecursiveTypeVisitor() {
    this(false);
  }
  public JSRecursiveTypeVisitor(boolean checkResolved) {
    myCheckResolved = checkResolved;
    myVisited = ContainerUtil.newTroveSet();
  }

  public void visitJSTypeImpl(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitJSRecordType(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitJSCompositeBaseType(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitJSFunctionType(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitJSDecoratedType(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitJSGenericType(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitJSTypeBaseImpl(@NotNull JSType type) {
    visitFor(type);
  }

  public void visitJSGenericParameter(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  public void visitTypeScriptThisGenericType(@NotNull JSType type) {
    visitJSTypeBaseImpl(type);
  }

  protected final void visitFor(@NotNull JSType type) {
    // Set.add returns false for an already seen key, which skips the type and prevents infinite
    // recursion on cycles.
    if (myVisited.add(myCheckResolved ? type.getResolvedTypeId() : type)) {
      // Checked once per newly visited type so that long walks can be cancelled.
      ProgressManager.checkCanceled();
      visitJSType(type);
    }
  }

  public void visitJSType(@NotNull JSType type) {
    type.acceptChildren(this);
  }
}
