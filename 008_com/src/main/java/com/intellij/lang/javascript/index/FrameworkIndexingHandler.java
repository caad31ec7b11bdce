package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a framework (a library with its own way of declaring things) adds to indexing and type evaluation; registered
 * as "JavaScript.frameworkIndexingHandler". The base answers leave everything to the language.
 */
public abstract class FrameworkIndexingHandler {
  public static final ExtensionPointName<FrameworkIndexingHandler> EP_NAME = ExtensionPointName.create("JavaScript.frameworkIndexingHandler");

  @NotNull
  public static List<FrameworkIndexingHandler> getIndexingHandlers() {
    // These are all registered handlers, in the order of the extension list.
    return EP_NAME.getExtensionList();
  }

  /** The handlers that may know about the element. */
  @NotNull
  public static List<FrameworkIndexingHandler> getExtensions(@NotNull PsiElement element) {
    // The element is not looked at; every registered handler is returned.
    return getIndexingHandlers();
  }

  /** Adds the type of a resolve result the framework knows; true when it did (the language's evaluation stops). */
  public boolean addTypeFromResolveResult(@NotNull JSTypeEvaluator evaluator, @NotNull JSEvaluateContext context, @NotNull PsiElement result) {
    // The base returns false, so the language's own evaluation goes on.
    return false;
  }

  /** Adds the type of a resolve result the framework knows; true when it did. */
  public boolean addTypeFromResolveResult(@NotNull JSTypeEvaluator evaluator, @NotNull PsiElement result, boolean hasSomeType) {
    // The base adds nothing and returns false, whatever hasSomeType is.
    return false;
  }

  /** The type an inner alias of the module's exports stands for, or null. */
  @Nullable
  public JSType getExportsInnerAliasType(@NotNull JSQualifiedName qualifiedName, @NotNull JSTypeSource source) {
    // Null means the framework knows no such alias.
    return null;
  }

  /** The key under which the element goes into the custom string index (JSCustomStringIndex), or null. */
  @Nullable
  public String getCustomStringIndexKey(@NotNull PsiElement elementToIndex) {
    // Null keeps the element out of the custom string index.
    return null;
  }

  /** Puts what the framework knows of the call into the call's indexing data. */
  public void processCallExpression(com.intellij.lang.javascript.psi.JSCallExpression callExpression,
                                    @NotNull com.intellij.lang.javascript.psi.stubs.JSElementIndexingData outData) {
  }

  /** Whether the call (its node) is one the framework keeps in the stubs. */
  public boolean shouldCreateStubForCallExpression(com.intellij.lang.ASTNode node) {
    // With false, this handler asks for no stub for the call.
    return false;
  }

  /** Whether the literal (its node) is one the framework keeps in the stubs. */
  public boolean shouldCreateStubForLiteral(com.intellij.lang.ASTNode node) {
    // With false, this handler asks for no stub for the literal.
    return false;
  }

  /** Whether the stubs keep the literal's value. */
  public boolean hasSignificantValue(@NotNull com.intellij.lang.javascript.psi.JSLiteralExpression expression) {
    // With false, the literal's value is not kept.
    return false;
  }

  /** Adds to the type info what the framework knows of the context's type. */
  public void addContextType(@NotNull JSTypeInfo info, @NotNull PsiElement context) {
  }
}
