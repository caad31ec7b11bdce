package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers the JavaScript refactorings share.
 */
public final class JSRefactoringUtil {
  private JSRefactoringUtil() {
  }

  /** Whether the name may name a JavaScript declaration: an identifier by JavaScript's names validator, and no keyword. */
  public static boolean isValidIdentifier(@Nullable String name, @Nullable Project project) {
    NamesValidator validator = LanguageNamesValidation.INSTANCE.forLanguage(JavascriptLanguage.INSTANCE);
    // A null name is never valid. A name the validator counts as a keyword is refused even where
    // it passes as an identifier.
    return name != null && validator.isIdentifier(name, project) && !validator.isKeyword(name, project);
  }

  /** Whether the expression is "module.exports" or "exports", what a CommonJS module exports as a whole. */
  public static boolean isModuleExportsOrExports(@Nullable com.intellij.lang.javascript.psi.JSExpression expression) {
    return com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil.isModuleExportsDefinition(expression);
  }

  /** The element, or the first sibling after it (before it where not forward) that is no white space; null where none is. */
  @Nullable
  public static com.intellij.psi.PsiElement skipWhitespaces(@Nullable com.intellij.psi.PsiElement element, boolean forward) {
    while (element instanceof com.intellij.psi.PsiWhiteSpace) element = forward ? element.getNextSibling() : element.getPrevSibling();
    // A non-whitespace element comes back as it is. Running off the end of the siblings gives
    // null.
    return element;
  }

  /** The field an accessor's name stands for: the code style's field prefix put before the name. */
  public static String transformAccessorNameToPropertyName(String name, com.intellij.psi.PsiElement context) {
    // For example, with the field prefix "_", "name" gives "_name".
    return com.intellij.lang.javascript.formatter.JSCodeStyleSettings.getSettings(context).FIELD_PREFIX + name;
  }

  /** The accessor's name for a variable's name: the code style's field prefix taken off, the property prefix put on. */
  public static String transformVarNameToAccessorName(String name, com.intellij.psi.PsiElement context) {
    com.intellij.lang.javascript.formatter.JSCodeStyleSettings settings = com.intellij.lang.javascript.formatter.JSCodeStyleSettings.getSettings(context);
    String fieldPrefix = settings.FIELD_PREFIX;
    // Only a leading prefix is removed. For example, field prefix "_" and property prefix "" turn
    // "_name" into "name", while "name_" is kept whole.
    String bare = !fieldPrefix.isEmpty() && name.startsWith(fieldPrefix) ? name.substring(fieldPrefix.length()) : name;
    return settings.PROPERTY_PREFIX + bare;
  }

  /** Whether the element's file can be written; when it cannot, the refactoring (of the title) says so in the editor. */
  public static boolean checkReadOnlyStatus(@org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement element,
                                            @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Editor editor, String title) {
    return com.intellij.refactoring.util.CommonRefactoringUtil.checkReadOnlyStatus(element.getProject(), element);
  }

  /** Writes the return type (": type") after the function's parameters, in place of the one it has; no type text, no change. */
  public static void setFunctionReturnType(@org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.JSFunction function, @org.jetbrains.annotations.NotNull String typeText) {
    // Blank text would parse to no type, so the function is left as it is.
    if (typeText.isBlank()) return;
    com.intellij.lang.javascript.psi.JSFunction typed = com.intellij.lang.javascript.psi.impl.JSChangeUtil.createStatementPsiFromTextWithContext(
      "function f(): " + typeText + " {}", function, com.intellij.lang.javascript.psi.JSFunction.class);
    // Text that does not parse into a typed function changes nothing.
    if (typed == null || typed.getReturnTypeElement() == null || typed.getParameterList() == null) return;
    com.intellij.psi.PsiElement oldType = function.getReturnTypeElement();
    if (oldType != null) {
      oldType.replace(typed.getReturnTypeElement());
    }
    else if (function.getParameterList() != null) {
      // Copies everything from just after the dummy's parameters through its type, which is ":
      // type" with its spacing. A function with no parameter list is left untyped.
      function.addRangeAfter(typed.getParameterList().getNextSibling(), typed.getReturnTypeElement(), function.getParameterList());
    }
  }

  /**
   * Writes the type (": type") of a variable, parameter or destructuring after its name, in place of the one it has; of a function,
   * its return type.
   */
  public static void setType(@org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.JSElement element, @org.jetbrains.annotations.NotNull String typeText) {
    if (element instanceof com.intellij.lang.javascript.psi.JSFunction) {
      setFunctionReturnType((com.intellij.lang.javascript.psi.JSFunction)element, typeText);
      return;
    }
    com.intellij.lang.javascript.psi.JSVarStatement typed = com.intellij.lang.javascript.psi.impl.JSChangeUtil.createStatementPsiFromTextWithContext(
      "let a: " + typeText + ";", element, com.intellij.lang.javascript.psi.JSVarStatement.class);
    if (typed == null || typed.getVariables().length == 0 || typed.getVariables()[0].getTypeElement() == null) return;
    com.intellij.lang.javascript.psi.JSVariable variable = typed.getVariables()[0];
    // A type already written is replaced in place, which keeps the element's other children
    // untouched.
    com.intellij.psi.PsiElement oldType = element instanceof com.intellij.lang.javascript.psi.JSTypeDeclarationOwner
                                          ? ((com.intellij.lang.javascript.psi.JSTypeDeclarationOwner)element).getTypeElement() : null;
    if (oldType != null) {
      oldType.replace(variable.getTypeElement());
      return;
    }
    com.intellij.psi.PsiElement name = element instanceof com.intellij.lang.javascript.psi.JSDestructuringElement
                                       ? ((com.intellij.lang.javascript.psi.JSDestructuringElement)element).getTarget()
                                       : element instanceof com.intellij.psi.PsiNameIdentifierOwner
                                         ? ((com.intellij.psi.PsiNameIdentifierOwner)element).getNameIdentifier() : null;
    // Inserted only where the name is a direct child, so the type lands inside this element and
    // next to its name.
    if (name != null && name.getParent() == element) {
      element.addRangeAfter(variable.getNameIdentifier().getNextSibling(), variable.getTypeElement(), name);
    }
  }

  /** Puts copies of the decorators of one declaration in front of the function's modifiers (where it has a modifier list). */
  public static void copyDecorators(@org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner from,
                                    @org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.JSFunction to) {
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList source = from.getAttributeList();
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList target = to.getAttributeList();
    if (source == null || target == null) return;
    // The anchor is fixed before any insertion, so each decorator goes after the ones already
    // added and the source order is kept.
    com.intellij.psi.PsiElement anchor = target.getFirstChild();
    for (com.intellij.lang.javascript.psi.ecma6.ES6Decorator decorator : source.getDecorators()) {
      com.intellij.psi.PsiElement added = target.addBefore(decorator.copy(), anchor);
      // Each copied decorator gets its own line.
      com.intellij.lang.javascript.psi.impl.JSChangeUtil.addWs(target.getNode(), added.getNode().getTreeNext(), "\n");
    }
  }

  /** Formats each place the fixers were made for, in turn. */
  public static void format(@org.jetbrains.annotations.NotNull java.util.List<com.intellij.lang.javascript.refactoring.FormatFixer> fixers) {
    for (com.intellij.lang.javascript.refactoring.FormatFixer fixer : fixers) fixer.fixFormat();
  }

  /** Deletes the element with no formatting postponed after it. */
  public static void deleteWithNoPostponedFormatting(@org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement element) {
    // The delete runs with postponed reformatting disabled, so deleting does not reformat the
    // surrounding code.
    com.intellij.psi.impl.source.PostprocessReformattingAspect.getInstance(element.getProject()).disablePostprocessFormattingInside(element::delete);
  }

  /** The opening brace of a function's body, or null. */
  @org.jetbrains.annotations.Nullable
  public static com.intellij.lang.ASTNode getLeftBrace(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement function) {
    if (!(function instanceof com.intellij.lang.javascript.psi.JSFunction)) return null;
    com.intellij.lang.javascript.psi.JSBlockStatement body = ((com.intellij.lang.javascript.psi.JSFunction)function).getBlock();
    return body == null ? null : body.getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.LBRACE);
  }

  /**
   * The class declaration of a class expression ("class [Name] extends B {...}"): named by the name, exported (the export keyword
   * first) where asked.
   */
  @org.jetbrains.annotations.NotNull
  public static com.intellij.lang.javascript.psi.ecmal4.JSClass classDeclarationFromClassExpression(
    @org.jetbrains.annotations.NotNull Project project, @org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.ecmal4.JSClass classExpression,
    @org.jetbrains.annotations.NotNull String name, boolean export) {
    StringBuilder text = new StringBuilder(export ? "export class " : "class ").append(name);
    com.intellij.psi.PsiElement nameIdentifier = classExpression.getNameIdentifier();
    com.intellij.lang.ASTNode keyword = classExpression.getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.CLASS_KEYWORD);
    com.intellij.psi.PsiElement afterName = nameIdentifier != null ? nameIdentifier : keyword != null ? keyword.getPsi() : null;
    // Offsets are relative to the class expression. For example, renaming "class Foo extends B {}"
    // to Bar keeps " extends B {}" after "class Bar". An anonymous class keeps what follows its
    // keyword, and with neither name nor keyword the whole text is appended.
    int restStart = afterName != null ? afterName.getTextRange().getEndOffset() - classExpression.getTextRange().getStartOffset() : 0;
    text.append(classExpression.getText().substring(restStart));
    com.intellij.lang.ASTNode node = com.intellij.lang.javascript.psi.impl.JSChangeUtil.createStatementFromTextWithContext(text.toString(), classExpression);
    com.intellij.psi.PsiElement psi = node == null ? null : node.getPsi();
    // When the parsed statement is not the class itself, as with the export form, the class is
    // looked for inside it.
    if (psi instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass) return (com.intellij.lang.javascript.psi.ecmal4.JSClass)psi;
    com.intellij.lang.javascript.psi.ecmal4.JSClass inner = com.intellij.psi.util.PsiTreeUtil.findChildOfType(psi, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
    // Text that does not parse into a class throws instead of returning null, which keeps the
    // @NotNull contract.
    if (inner == null) throw new com.intellij.util.IncorrectOperationException("Not a class: " + text);
    return inner;
  }

  /** Formats the element up to its body (the body's own text is what the element's caller keeps). */
  @org.jetbrains.annotations.NotNull
  public static com.intellij.lang.javascript.refactoring.FormatFixer createFixerForReformatWithoutBody(
    @org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement element, @org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement body) {
    return com.intellij.lang.javascript.refactoring.FormatFixer.create(element, body, com.intellij.lang.javascript.refactoring.FormatFixer.Mode.Reformat);
  }
}
