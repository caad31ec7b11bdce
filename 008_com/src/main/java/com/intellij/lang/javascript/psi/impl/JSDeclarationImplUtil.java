package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What declarations of every kind answer the same way: their namespace, whether their qualified name is explicit,
 * whether a doc comment documents them.
 */
public final class JSDeclarationImplUtil {
  private JSDeclarationImplUtil() { }

  /** The qualified name without its last part ("a.b" of "a.b.c"), or null for a name of one part. */
  @Nullable
  public static JSQualifiedName getNamespace(@NotNull com.intellij.psi.PsiElement element) {
    if (!(element instanceof com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement)) return null;
    String qualifiedName = ((com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement)element).getQualifiedName();
    String name = ((com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement)element).getName();
    // Example: qualified name "a.b.c" with name "c" keeps the first 5 - 1 - 1 = 3 characters,
    // "a.b". A name of one part does not end with "." plus the name, so it yields null.
    if (qualifiedName == null || name == null || !qualifiedName.endsWith("." + name)) return null;
    return JSQualifiedNameImpl.fromQualifiedName(qualifiedName.substring(0, qualifiedName.length() - name.length() - 1));
  }

  /** The namespace (as a type) the declaration is a member of, on the side its context gives. */
  @NotNull
  public static JSNamespace getJSNamespace(@NotNull com.intellij.psi.PsiElement element) {
    // Elements that are JSElementBase give their own namespace; others go through getNamespace.
    JSQualifiedName namespace = element instanceof JSElementBase ? ((JSElementBase)element).getNamespace() : getNamespace(element);
    // Elements without a context of their own are treated as static.
    JSContext context = element instanceof JSPsiElementBase ? ((JSPsiElementBase)element).getJSContext() : JSContext.STATIC;
    return JSNamedTypeFactory.createNamespace(namespace, context, element, true);
  }

  /** TypeScript's and ActionScript's declarations have the qualified names the code gives them, as do an ES6 module's own. */
  public static boolean isNamespaceExplicitlyDeclared(@NotNull com.intellij.psi.PsiElement element) {
    // A variable's parent is its var statement, so the scope that matters is one level higher.
    com.intellij.psi.PsiElement scope = element.getParent() instanceof com.intellij.lang.javascript.psi.JSVarStatement ? element.getParent().getParent() : element.getParent();
    return DialectDetector.isTypeScript(element) || DialectDetector.isActionScript(element) ||
           scope instanceof com.intellij.lang.javascript.psi.JSFile && ((com.intellij.lang.javascript.psi.JSFile)scope).getModuleStatus() == com.intellij.lang.javascript.psi.JSFile.ModuleStatus.ES6;
  }

  /** The first child of the class, or null. */
  @Nullable
  public static <T> T findChild(@NotNull com.intellij.psi.PsiElement element, @NotNull Class<T> aClass) {
    for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The type the element's doc comment gives with the tag ("@type {T}", "@return {T}"), or null. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSType getDocType(@NotNull com.intellij.psi.PsiElement element,
                                                                   @NotNull com.intellij.lang.javascript.documentation.JSDocumentationProcessor.MetaDocType tag) {
    com.intellij.psi.PsiComment comment = JSDocumentationUtils.findDocComment(element);
    if (comment == null || !comment.getText().startsWith("/**")) return null;
    // A one-element array, so the anonymous processor can hand its result back out.
    String[] value = new String[1];
    JSDocumentationUtils.processDocumentationTextFromComment(comment.getNode(), new com.intellij.lang.javascript.documentation.JSDocumentationProcessor() {
      @Override public boolean needsPlainCommentData() { return false; }
      @Override public boolean onCommentLine(@NotNull String line) { return true; }
      @Override
      public boolean onPatternMatch(@NotNull MetaDocType type, @Nullable String matchName, @Nullable String matchValue,
                                    @Nullable String remainingLineContent, @NotNull String line, @NotNull String patternMatched) {
        // Returning true keeps scanning; returning false stops at the first tag of the wanted kind
        // that has a value, so that tag wins.
        if (type != tag || matchValue == null) return true;
        value[0] = matchValue;
        return false;
      }
      @Override public void postProcess() { }
    });
    return value[0] == null ? null : com.intellij.lang.javascript.psi.JSTypeUtils.createTypeFromJSDoc(
      value[0], com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(element, true));
  }

  /** The return type a function's doc comment gives ("@return {T}"). */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSType getDocReturnType(@NotNull com.intellij.psi.PsiElement function) {
    return getDocType(function, com.intellij.lang.javascript.documentation.JSDocumentationProcessor.MetaDocType.RETURN);
  }

  public static boolean hasJSDoc(@NotNull com.intellij.psi.PsiElement element) {
    return JSDocumentationUtils.findOwnDocComment(element) != null;
  }

  /**
   * The return type a function without a written one gets from its body: the types of the expressions it returns
   * (each evaluated when asked for; several make a union), void when it returns none. Null for constructors,
   * setters, async functions and generators (their results wrap the returned values) and bodiless signatures.
   */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSType getInferredReturnType(@NotNull com.intellij.lang.javascript.psi.JSFunction function) {
    // The results of these functions are not the returned values themselves, so no type is
    // inferred for them.
    if (function.isConstructor() || function.isSetProperty() || function.isAsync() || function.isGenerator()) return null;
    java.util.List<com.intellij.lang.javascript.psi.JSExpression> returned =
      com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.findReturnedExpressions(function);
    if (returned.isEmpty()) {
      // No returned expressions and no block means a signature without a body. That has nothing to
      // infer, unlike a body that returns nothing, which is void.
      if (function.getBlock() == null) return null;
      return new com.intellij.lang.javascript.psi.types.primitives.JSVoidType(JSTypeSourceFactory.createTypeSource(function, false));
    }
    java.util.List<com.intellij.lang.javascript.psi.JSType> types = new java.util.ArrayList<>();
    for (com.intellij.lang.javascript.psi.JSExpression expression : returned) {
      // Each returned expression is kept by its text range and evaluated only when the type is
      // asked for.
      types.add(new com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType(
        JSTypeSourceFactory.createTypeSource(expression, false), expression.getTextRange()));
    }
    // A single returned expression gives its type directly, without building a union.
    if (types.size() == 1) return types.get(0);
    return com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl.getCommonType(types, JSTypeSourceFactory.createTypeSource(function, false), false);
  }
}
