/*
 * Builds and adjusts the declaration used when a TypeScript type is extracted into a type alias.
 * buildTypeDeclarationFromText writes "type Name<generics> = text" plus the file's code-style
 * semicolon and parses it as a statement in the given context. getSimplifiedType takes the base
 * handler's simplified type and rewrites every `this` type in it to the supplied name.
 */
package com.intellij.lang.typescript.refactoring;

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.refactoring.JSIntroduceTargetChooser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class TypeScriptExtractTypeAliasHandler extends TypeScriptExtractNamedTypeHandler {
  public TypeScriptExtractTypeAliasHandler(@NotNull JSIntroduceTargetChooser<JSTypeDeclaration> typeChooser,
                                           @NotNull ReplaceAllChooser chooser) {
    super(typeChooser, chooser);
  }

  public TypeScriptExtractTypeAliasHandler() {
  }

  @Override
  @NotNull
  protected JSClass buildTypeDeclarationFromText(@NotNull final String typeName,
                                                 @NotNull final String genericsText,
                                                 @NotNull final String typeText,
                                                 @NotNull final PsiElement context) {
    // For example, typeName "Point", genericsText "<T>", typeText "{ x: T }" and a style that
    // wants semicolons give "type Point<T> = { x: T };".
    final String textToParse = String.format("type %s%s = %s%s",
                                             typeName,
                                             genericsText,
                                             typeText,
                                             JSCodeStyleSettings.getSemicolon(context.getContainingFile()));
    // The parse result is asserted non-null because the method is declared @NotNull and must not
    // hand back null.
    return ObjectUtils.assertNotNull(JSChangeUtil.createStatementPsiFromTextWithContext(textToParse, context, JSClass.class));

  }

  @Override
  protected boolean shouldForceSemicolons() {
    // Returns false; the alias text built above already ends with whatever semicolon the code
    // style asks for.
    return false;
  }

  @Override
  @NotNull
  protected JSTypeDeclaration getSimplifiedType(@NotNull JSTypeDeclaration targetType, final String thisName) {
    return replaceThisType(thisName, super.getSimplifiedType(targetType, thisName));
  }

  /**
   * If the root itself is a `this` type, replace() leaves the old node stale, so the returned
   * replacement becomes the result. Otherwise each nested `this` type is swapped in place and the
   * root is kept. For example, `this[]` with thisName "Foo" becomes `Foo[]`.
   */
  static JSTypeDeclaration replaceThisType(final String thisName, JSTypeDeclaration result) {
    if (result instanceof TypeScriptThisType) {
      result =
        (JSTypeDeclaration)result.replace(JSChangeUtil.createTypeScriptType(thisName, result));
    }
    else {
      SyntaxTraverser.psiTraverser(result)
                     .filter(TypeScriptThisType.class)
                     .forEach(t -> t.replace(JSChangeUtil.createTypeScriptType(thisName, t)));
    }
    return result;
  }
}
