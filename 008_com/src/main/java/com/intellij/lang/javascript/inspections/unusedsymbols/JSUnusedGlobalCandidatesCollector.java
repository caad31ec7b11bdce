/*
 * Collects JavaScript PSI elements into a caller-supplied set as candidates for the
 * unused-global-symbols check while the tree is visited. Function declarations and expressions,
 * variables and ES6 exports are always queued. Self-references, definition expressions and object
 * properties are queued only under conditions described below, some of which depend on the two
 * inspection flags copied when the collector is constructed. The visitor only adds to the set and
 * never reads it, so the caller owns the set and consumes it after the walk.
 */
package com.intellij.lang.javascript.inspections.unusedsymbols;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.inspections.JSUnusedGlobalSymbolsInspection;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSUnusedGlobalCandidatesCollector extends JSElementVisitor {
  /**
   * The caller's set, filled in place; an element queued twice is stored once because it is a Set.
   */
  private final Set<PsiElement> myCandidates;
  private final boolean myReportUnusedProperties;
  private final boolean myReportUnusedDefinitions;

  public JSUnusedGlobalCandidatesCollector(@NotNull Set<PsiElement> outCandidates, @NotNull JSUnusedGlobalSymbolsInspection tool) {
    myCandidates = outCandidates;
    myReportUnusedProperties = tool.myReportUnusedProperties;
    myReportUnusedDefinitions = tool.myReportUnusedDefinitions;
  }

  private void queueCandidate(@NotNull PsiElement element) {
    myCandidates.add(element);
  }

  @Override
  public void visitJSReferenceExpression(JSReferenceExpression node) {
    // A self-reference whose parent is a named element is the name of that declaration; names of
    // function and class expressions are skipped.
    if (JSResolveUtil.isSelfReference(node)
      && (node.getParent() instanceof JSNamedElement)) {
      JSNamedElement parent = (JSNamedElement)node.getParent();
      if (parent instanceof JSFunctionExpression || parent instanceof JSClassExpression) return;
      queueCandidate(node);
    }
  }

  @Override
  public void visitES6ExportDefaultAssignment(ES6ExportDefaultAssignment node) {
    queueCandidate(node);
  }

  @Override
  public void visitES6ExportDeclaration(ES6ExportDeclaration exportDeclaration) {
    queueCandidate(exportDeclaration);
  }

  @Override
  public void visitJSFunctionExpression(JSFunctionExpression node) {
    queueCandidate(node);
  }

  @Override
  public void visitJSFunctionDeclaration(JSFunction node) {
    queueCandidate(node);
  }

  @Override
  public void visitJSVariable(JSVariable node) {
    queueCandidate(node);
  }

  @Override
  public void visitJSDefinitionExpression(JSDefinitionExpression node) {
    final JSExpression expression = node.getExpression();
    if (expression instanceof JSReferenceExpression) {
      PsiElement qualifier = ((JSReferenceExpression)expression).getQualifier();
      // Starts from the flag, but assignments to `this.x` or `Foo.prototype.x` are queued even
      // when the flag is off.
      boolean doCheck = myReportUnusedDefinitions;
      if (qualifier instanceof JSThisExpression ||
         qualifier instanceof JSReferenceExpression &&
         "prototype".equals(((JSReferenceExpression)qualifier).getReferenceName())) {
        doCheck = true;
      }

      if (doCheck) {
        queueCandidate(node);
      }
    }
  }

  @Override
  public void visitJSProperty(JSProperty node) {
    // Properties whose value is a function are queued even when property reporting is off.
    if (myReportUnusedProperties || isFunctionProperty(node)) {
      queueCandidate(node);
    }
  }

  /**
   * True when the property has a function initializer or repeats the name of a function. For
   * example, `{ run: run }` with an unqualified `run` resolving to a JSFunction gives true, while
   * `{ run: other }` or `{ run: a.run }` gives false.
   */
  private static boolean isFunctionProperty(@NotNull JSProperty node) {
    if (node.tryGetFunctionInitializer() != null) return true;

    JSExpression value = node.getValue();
    if (value instanceof JSReferenceExpression && ((JSReferenceExpression)value).getQualifier() == null &&
        Objects.equals(((JSReferenceExpression)value).getReferenceName(), node.getName())) {
      PsiElement resolve = ((JSReferenceExpression)value).resolve();
      return resolve instanceof JSFunction;
    }
    return false;
  }
}
