package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript code style options of the JavaScript dialects (their common options are the host's, per language): spaces, quotes,
 * semicolons, imports, names. Read through the file's code style settings.
 */
public class JSCodeStyleSettings extends CustomCodeStyleSettings {
  public enum JSXAttributeValuePresentation { TYPE_BASED, BRACES, QUOTES, NONE }

  public enum TrailingCommaOption { Keep, Remove, WhenMultiline }

  public enum PathMappingOption { ALWAYS, DIFFERENT_PATHS, NEVER }

  public enum JSFileNameStyle { RELAXED, CAMEL_CASE, PASCAL_CASE, SNAKE_CASE, LISP_CASE, MIXED }

  public boolean USE_SEMICOLON_AFTER_STATEMENT = true;
  public boolean FORCE_SEMICOLON_STYLE = false;
  public boolean USE_DOUBLE_QUOTES = true;
  public boolean FORCE_QUOTE_STYlE = false;
  public TrailingCommaOption ENFORCE_TRAILING_COMMA = TrailingCommaOption.Keep;
  public JSXAttributeValuePresentation JSX_ATTRIBUTE_VALUE = JSXAttributeValuePresentation.TYPE_BASED;
  public PathMappingOption USE_PATH_MAPPING = PathMappingOption.ALWAYS;
  public JSFileNameStyle FILE_NAME_STYLE = JSFileNameStyle.RELAXED;
  public String FIELD_PREFIX = "_";
  public String PROPERTY_PREFIX = "";
  public boolean IMPORT_SORT_MODULE_NAME = false;
  public boolean IMPORT_SORT_MEMBERS = true;
  public boolean IMPORT_USE_NODE_RESOLUTION = true;
  public boolean USE_EXPLICIT_JS_EXTENSION = false;
  public boolean PREFER_AS_TYPE_CAST = false;
  public boolean LOCAL_DECLARATIONS_AT_SCOPE_START = false;
  /**
   * The patterns are separated by bare commas, since getBlacklistImports splits on "," without
   * trimming the spaces around an entry.
   */
  public String BLACKLIST_IMPORTS = "rxjs/Rx,node_modules/**,**/node_modules/**,@angular/material,@angular/material/typings/**";

  public boolean SPACE_BEFORE_FUNCTION_LEFT_PARENTH = true;
  public boolean SPACE_BEFORE_CLASS_LBRACE = true;
  public boolean SPACES_WITHIN_IMPORTS = false;
  public boolean SPACES_WITHIN_OBJECT_LITERAL_BRACES = false;
  public boolean SPACES_WITHIN_OBJECT_TYPE_BRACES = true;
  public boolean SPACES_WITHIN_INTERPOLATION_EXPRESSIONS = false;
  public boolean SPACES_WITHIN_UNION_TYPES = true;
  public boolean SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS = false;
  public boolean SPACE_WITHIN_TYPE_ASSERTION = true;
  public boolean SPACE_AROUND_ARROW_FUNCTION_OPERATOR = true;
  public boolean SPACE_AFTER_DOTS_IN_REST_PARAMETER = false;
  public boolean SPACE_BEFORE_PROPERTY_COLON = false;
  public boolean SPACE_AFTER_PROPERTY_COLON = true;
  public boolean SPACE_BEFORE_TYPE_COLON = false;
  public boolean SPACE_AFTER_TYPE_COLON = true;
  public boolean SPACE_BEFORE_GENERATOR_MULT = false;
  public boolean SPACE_AFTER_GENERATOR_MULT = true;
  public boolean SPACE_BEFORE_ASYNC_ARROW_LPAREN = true;
  public boolean ALIGN_OBJECT_PROPERTIES_ON_COLON = false;
  public boolean ALIGN_UNION_TYPES = false;
  /**
   * Holds one of the CommonCodeStyleSettings WRAP_* constants.
   */
  public int UNION_TYPES_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  public boolean INDENT_CHAINED_CALLS = true;
  public boolean BLANK_LINES_AROUND_FUNCTION_PLACEHOLDER = false;

  private int myVersion;

  public JSCodeStyleSettings(CodeStyleSettings container) {
  }

  /** Counts a change of the settings made on their settings page. */
  public void updateVersion() {
    myVersion++;
  }

  /** The settings class of the dialect: one for every JavaScript dialect. */
  @NotNull
  public static Class<? extends JSCodeStyleSettings> getSettingsClass(@Nullable Language dialect) {
    // The dialect is not looked at, so all dialects share these options.
    return JSCodeStyleSettings.class;
  }

  @NotNull
  public static JSCodeStyleSettings getSettings(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    // getSettingsClass returns the same class for any language, so an element outside any file
    // (null file) reads the same options as one inside a file.
    return CodeStyle.getSettings(file).getCustomSettings(getSettingsClass(file == null ? null : file.getLanguage()));
  }

  /** The common options of the element's language (JavaScript's own where the element is in no JavaScript dialect). */
  @NotNull
  public static CommonCodeStyleSettings getCommonSettings(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    // An element in a file of a language outside the JavaScript family, or in no file, reads
    // JavaScript's common options rather than its own language's.
    Language language = file != null && DialectDetector.isJavaScriptFamily(file) ? file.getLanguage() : JavascriptLanguage.INSTANCE;
    return CodeStyle.getSettings(file).getCommonSettings(language);
  }

  /** The statement end the style wants: ";" or nothing. */
  @NotNull
  public static String getSemicolon(@Nullable PsiElement context) {
    // With no element to read settings from, the default is to end the statement with ";".
    return context == null || getSettings(context).USE_SEMICOLON_AFTER_STATEMENT ? ";" : "";
  }

  @NotNull
  public static String getQuote(@NotNull PsiElement context) {
    return String.valueOf(getQuoteChar(context));
  }

  public static char getQuoteChar(@NotNull PsiElement context) {
    return getSettings(context).USE_DOUBLE_QUOTES ? '"' : '\'';
  }

  public static boolean isUseAbsolutePath(@NotNull PsiElement context) {
    // Both DIFFERENT_PATHS and NEVER give false here. Only ALWAYS counts as using absolute paths.
    return getSettings(context).USE_PATH_MAPPING == PathMappingOption.ALWAYS;
  }

  public static boolean isUseNodeResolution(@NotNull PsiElement context) {
    return getSettings(context).IMPORT_USE_NODE_RESOLUTION;
  }

  public static boolean isLocalDeclarationsAtScopeStart(@NotNull PsiElement context) {
    return getSettings(context).LOCAL_DECLARATIONS_AT_SCOPE_START;
  }

  @NotNull
  public static JSXAttributeValuePresentation getJSXAttributeValue(@NotNull PsiElement context) {
    return getSettings(context).JSX_ATTRIBUTE_VALUE;
  }

  /** What a line comment the style adds has after its "//": a space where the common options ask for one, else nothing. */
  @NotNull
  public static String getLineCommentPrefix(@NotNull PsiElement context) {
    return getCommonSettings(context).LINE_COMMENT_ADD_SPACE ? " " : "";
  }

  /** The module names that imports are never added from (comma-separated patterns). */
  @NotNull
  public String[] getBlacklistImports() {
    // An empty list yields no patterns, because "".split(",") would return one empty pattern.
    // Entries are not trimmed, so "a, b" gives the pattern " b" with its leading space.
    return BLACKLIST_IMPORTS.isEmpty() ? ArrayUtil.EMPTY_STRING_ARRAY : BLACKLIST_IMPORTS.split(",");
  }
}
