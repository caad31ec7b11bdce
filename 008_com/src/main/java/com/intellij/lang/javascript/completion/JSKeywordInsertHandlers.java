package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * The insert handlers of keywords that start a construct: the parentheses and braces the construct needs, spaced as the code
 * style says.
 */
public final class JSKeywordInsertHandlers {
  private JSKeywordInsertHandlers() {
  }

  /** "if", "for", "while": "if (<caret>)". */
  public static final JSKeywordInsertHandlerBase STATEMENT_WITH_PARENS_INSERT_HANDLER = new JSKeywordInsertHandlerBase() {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      // The keyword picks the style flag; a keyword with no flag of its own gets a space.
      return space(spaceBeforeParentheses(keyword, common(file))) + "(" + CARET + ")";
    }
  };

  /** "switch", "with": "switch (<caret>) {\n}". */
  public static final JSKeywordInsertHandlerBase STATEMENT_WITH_PARENS_AND_BLOCK_INSERT_HANDLER = new JSKeywordInsertHandlerBase() {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      CommonCodeStyleSettings settings = common(file);
      // "with" also uses the switch's brace spacing.
      return space(spaceBeforeParentheses(keyword, settings)) + "(" + CARET + ")" + space(settings.SPACE_BEFORE_SWITCH_LBRACE) + "{\n}";
    }
  };

  /** "do", "try", "finally": "try {\n<caret>\n}". */
  public static final JSKeywordInsertHandlerBase STATEMENT_WITH_BLOCK_INSERT_HANDLER = new JSKeywordInsertHandlerBase() {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      CommonCodeStyleSettings settings = common(file);
      // Every keyword other than "do" and "try" uses the finally spacing.
      boolean space = "do".equals(keyword) ? settings.SPACE_BEFORE_DO_LBRACE
                      : "try".equals(keyword) ? settings.SPACE_BEFORE_TRY_LBRACE : settings.SPACE_BEFORE_FINALLY_LBRACE;
      // The caret is on its own line inside the block.
      return space(space) + "{\n" + CARET + "\n}";
    }
  };

  /** "catch": "catch (<caret>) {\n}". */
  public static final JSKeywordInsertHandlerBase CATCH_BLOCK_INSERT_HANDLER = new JSKeywordInsertHandlerBase() {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      CommonCodeStyleSettings settings = common(file);
      return space(settings.SPACE_BEFORE_CATCH_PARENTHESES) + "(" + CARET + ")" + space(settings.SPACE_BEFORE_CATCH_LBRACE) + "{\n}";
    }
  };

  /** "return": followed by a space, or by the statement end where the function returns nothing. */
  public static final JSKeywordInsertHandlerBase RETURN_INSERT_HANDLER = new JSKeywordInsertHandlerBase() {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      PsiElement at = file.findElementAt(offset);
      // No element or no enclosing function gives null, and then a space follows.
      JSFunction function = PsiTreeUtil.getParentOfType(at, JSFunction.class);
      // Only a written return type counts. Without one the return type is not asked for, and a
      // space follows.
      JSType returnType = function != null && function.getReturnTypeElement() != null ? function.getReturnType() : null;
      // A declared void return type gets the file's statement end right after "return", with the
      // caret behind it.
      return returnType instanceof JSVoidType ? JSCodeStyleSettings.getSemicolon(file) + CARET : " " + CARET;
    }
  };

  /** "function": "function <caret>" (a name comes next). */
  public static final JSKeywordInsertHandlerBase FUNCTION_KEYWORD_INSERT_HANDLER = new SpaceAfter();
  /** "class", "interface", "enum": the name comes next. */
  public static final JSKeywordInsertHandlerBase CLASS_KEYWORD_INSERT_HANDLER = new SpaceAfter();
  public static final JSKeywordInsertHandlerBase INTERFACE_KEYWORD_INSERT_HANDLER = new SpaceAfter();
  public static final JSKeywordInsertHandlerBase ENUM_KEYWORD_INSERT_HANDLER = new SpaceAfter();

  /** TypeScript's "import x = require(<caret>)". */
  public static final JSKeywordInsertHandlerBase TS_REQUIRE_INSERT_HANDLER = new JSKeywordInsertHandlerBase() {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      // No space before the parenthesis, whatever the style says.
      return "(" + CARET + ")";
    }
  };

  /**
   * Trimmed, this text is empty, so the base class always inserts the space, even where one
   * follows already.
   */
  private static final class SpaceAfter extends JSKeywordInsertHandlerBase {
    @NotNull
    @Override
    protected String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset) {
      return " " + CARET;
    }
  }

  @NotNull
  private static CommonCodeStyleSettings common(@NotNull PsiFile file) {
    return JSCodeStyleSettings.getCommonSettings(file);
  }

  private static boolean spaceBeforeParentheses(@NotNull String keyword, @NotNull CommonCodeStyleSettings settings) {
    switch (keyword) {
      case "if": return settings.SPACE_BEFORE_IF_PARENTHESES;
      case "for": return settings.SPACE_BEFORE_FOR_PARENTHESES;
      case "while": return settings.SPACE_BEFORE_WHILE_PARENTHESES;
      case "switch": return settings.SPACE_BEFORE_SWITCH_PARENTHESES;
      // "with" and any other keyword get a space.
      default: return true;
    }
  }

  @NotNull
  private static String space(boolean space) {
    return space ? " " : "";
  }
}
