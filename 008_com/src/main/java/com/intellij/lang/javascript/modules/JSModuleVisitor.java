package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.PsiPolyVariantReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the module names of a file: the string argument of a require() call and the from-clause of an ES6 import.
 */
public abstract class JSModuleVisitor extends JSElementVisitor {
  /** The files or folders the module name resolves to. */
  public interface ImportResolver {
    @NotNull
    Collection<PsiElement> resolveImportModules();
  }

  /** Makes the pointer to the module name that the install fixes keep. */
  public interface ModulePointerBuilder {
    @NotNull
    InstallNodeModuleQuickFix.ModuleElement createPointer();
  }

  protected abstract void processRequire(@NotNull JSCallExpression call,
                                         @NotNull JSLiteralExpression argument,
                                         @NotNull ImportResolver importResolver,
                                         @NotNull ModulePointerBuilder pointerBuilder);

  protected abstract void processImport(@NotNull PsiElement literalElement,
                                        @NotNull String quotedLiteralValue,
                                        @NotNull PsiReference[] references,
                                        @NotNull ImportResolver importResolver,
                                        @NotNull ModulePointerBuilder pointerBuilder);

  protected abstract boolean isAvailable(@NotNull PsiElement element);

  @Override
  public void visitJSCallExpression(JSCallExpression node) {
    JSExpression method = node.getMethodExpression();
    JSExpression[] arguments = node.getArguments();
    // Only a bare require call counts: no qualifier (a.require("x") is skipped), exactly one
    // argument, a quoted string literal, and a place the subclass accepts.
    if (method instanceof JSReferenceExpression && ((JSReferenceExpression)method).getQualifier() == null &&
        "require".equals(((JSReferenceExpression)method).getReferenceName()) && arguments.length == 1 &&
        arguments[0] instanceof JSLiteralExpression && ((JSLiteralExpression)arguments[0]).isQuotedLiteral() && isAvailable(node)) {
      JSLiteralExpression argument = (JSLiteralExpression)arguments[0];
      // Resolving and pointer creation are deferred in lambdas, so they cost nothing unless the
      // subclass calls them.
      processRequire(node, argument, () -> resolve(argument.getReferences()),
                     () -> new InstallNodeModuleQuickFix.StringLiteralModuleElement(argument));
    }
    // super is called after processing, so whatever the base visitor does still happens.
    super.visitJSCallExpression(node);
  }

  @Override
  public void visitES6ImportDeclaration(ES6ImportDeclaration node) {
    ES6FromClause from = node.getFromClause();
    // A clause without reference text is skipped.
    String name = from == null ? null : from.getReferenceText();
    if (from != null && name != null && isAvailable(from)) {
      // The last child is taken as the module literal. A clause with no children passes the clause
      // itself.
      PsiElement literal = from.getLastChild();
      processImport(literal != null ? literal : from, name, from.getReferences(), () -> from.resolveReferencedElements(),
                    () -> new InstallNodeModuleQuickFix.ES6FromClauseModuleElement(from));
    }
    super.visitES6ImportDeclaration(node);
  }

  @NotNull
  private static Collection<PsiElement> resolve(@NotNull PsiReference[] references) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiReference reference : references) {
      // A poly-variant reference contributes every candidate, skipping null elements. Other
      // references contribute their single target.
      if (reference instanceof PsiPolyVariantReference) {
        for (ResolveResult resolved : ((PsiPolyVariantReference)reference).multiResolve(false)) {
          if (resolved.getElement() != null) result.add(resolved.getElement());
        }
      }
      else if (reference.resolve() != null) {
        result.add(reference.resolve());
      }
    }
    // Empty, never null, when nothing resolves.
    return result;
  }
}
