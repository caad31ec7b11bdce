package com.intellij.lang.javascript.documentation;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Doc comments ("/** ... * /"): finding the one of an element, reading its tags, and the names they use.
 */
public final class JSDocumentationUtils {
  /** A namepath alone: names joined by ".", "#" or "~" (JSDoc's static, instance and inner members), "module:" allowed. */
  /** The primitive type keywords (a reference holding one names a type, "number" of a JSDoc or TypeScript type). */
  public static final com.intellij.psi.tree.TokenSet ourPrimitiveTypeFilter = com.intellij.lang.javascript.JSKeywordSets.PRIMITIVE_TYPES;
  public static final Pattern NAMEPATH_PATTERN = Pattern.compile("(?:module:)?[\\p{L}_$][\\p{L}\\p{N}_$]*(?:[.#~][\\p{L}_$][\\p{L}\\p{N}_$]*)*");
  /** A namepath as part of a type expression (quoted or dashed module names too). */
  public static final Pattern NAMEPATH_IN_TYPE_PATTERN =
    Pattern.compile("(?:module:(?:\"[^\"]*\"|'[^']*'|[\\p{L}\\p{N}_$\\-/@]+)|[\\p{L}_$][\\p{L}\\p{N}_$]*)(?:[.#~](?:\"[^\"]*\"|[\\p{L}_$][\\p{L}\\p{N}_$]*))*");
  private static final Pattern TAG_PATTERN = Pattern.compile("@(\\w+)\\s*(?:\\{((?:(?!\\{@).)*)})?\\s*(\\[[^\\]]*]|[^\\s]+)?\\s*(.*)");

  /** The words that may stand between a doc comment and what it documents. */
  private static final java.util.Set<String> MODIFIERS = java.util.Set.of("export", "default", "declare", "var", "let", "const", "async", "function",
                                                                          "class", "interface", "type", "enum", "static", "public", "private",
                                                                          "protected", "readonly", "abstract", "get", "set");

  private JSDocumentationUtils() { }

  /** The place of the next separator of a namepath (".", "#", "~") from the position; -1 when none. */
  public static int findNextNamepathSeparator(@NotNull String namepath, int from) {
    for (int i = from; i < namepath.length(); i++) {
      char c = namepath.charAt(i);
      if (c == '"' || c == '\'') {
        int end = namepath.indexOf(c, i + 1);
        if (end < 0) return -1;
        i = end;
      }
      else if (c == '.' || c == '#' || c == '~') {
        return i;
      }
    }
    return -1;
  }

  /** JSDoc's lowercase names of the built-in types ("string", "object", "function" ...) capitalized; other names as they are. */
  @NotNull
  public static String doCapitalizeCommentTypeIfNeeded(@NotNull String type) {
    switch (type) {
      case "string": case "number": case "boolean": case "object": case "function": case "array": case "date": case "regexp":
        return Character.toUpperCase(type.charAt(0)) + type.substring(1);
      default:
        return type;
    }
  }

  /** The doc comment of a function (the one before it or before the declaration holding it). */
  @Nullable
  public static PsiComment findFunctionComment(@NotNull com.intellij.lang.javascript.psi.JSFunction function) {
    return findDocComment(function);
  }

  /** Moves the doc comment (if any) to stand right before the function or other declaration (on a line of its own). */
  public static void moveJSDoc(@Nullable PsiComment docComment, @NotNull PsiElement function) {
    if (docComment == null) return;
    PsiElement parent = function.getParent();
    PsiElement added = parent.addBefore(docComment.copy(), function);
    com.intellij.lang.javascript.psi.impl.JSChangeUtil.addWs(parent.getNode(), function.getNode(), "\n");
    if (added != null) docComment.delete();
  }

  /**
   * The comment just before the element (only whitespace between): for a variable, the one before its var statement;
   * for a function expression assigned or held by a variable, the one of the declaration holding it.
   */
  @Nullable
  public static PsiComment findDocComment(@NotNull PsiElement element) {
    // the parser may keep a leading doc comment inside the declaration's own node
    if (element.getFirstChild() instanceof JSDocComment) return (PsiComment)element.getFirstChild();
    PsiElement anchor = element;
    if (anchor instanceof JSFunction && anchor.getParent() instanceof JSVariable) anchor = anchor.getParent();
    if (anchor instanceof JSVariable && anchor.getParent() instanceof JSVarStatement) {
      JSVarStatement statement = (JSVarStatement)anchor.getParent();
      if (statement.getFirstChild() == anchor || isFirstVariable(statement, anchor)) anchor = statement;
    }
    for (int i = 0; i < 3 && anchor != null; i++) {
      PsiElement previous = anchor.getPrevSibling();
      while (previous instanceof PsiWhiteSpace) previous = previous.getPrevSibling();
      if (previous instanceof PsiComment) return (PsiComment)previous;
      if (previous != null) return null;
      anchor = anchor.getParent();
      if (anchor instanceof com.intellij.psi.PsiFile) return null;
    }
    return null;
  }

  private static boolean isFirstVariable(@NotNull JSVarStatement statement, @NotNull PsiElement variable) {
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable) return child == variable;
    }
    return false;
  }

  /** The doc comment of the element itself, if it has one. */
  @Nullable
  public static JSDocComment findOwnDocComment(@NotNull PsiElement element) {
    PsiComment comment = findDocComment(element);
    return comment instanceof JSDocComment ? (JSDocComment)comment : null;
  }

  /** The property an accessor-like method name stands for ("getUserName" and "isVisible" give "userName" and "visible"), or null. */
  @Nullable
  public static String getPropertyName(@NotNull String methodName) {
    for (String prefix : new String[]{"get", "set", "is"}) {
      if (methodName.length() > prefix.length() && methodName.startsWith(prefix) && Character.isUpperCase(methodName.charAt(prefix.length()))) {
        return com.intellij.openapi.util.text.StringUtil.decapitalize(methodName.substring(prefix.length()));
      }
    }
    return null;
  }

  /** Whether the element's doc comment marks it deprecated ("@deprecated"). */
  public static boolean isDeprecated(@NotNull PsiElement element) {
    JSDocComment comment = findOwnDocComment(element);
    if (comment == null) return false;
    for (com.intellij.lang.javascript.psi.jsdoc.JSDocTag tag : comment.getTags()) {
      if (tag.getText().startsWith("@deprecated")) return true;
    }
    return false;
  }

  /** Whether the comment can document the element: it ends before the element starts with only whitespace between. */
  public static boolean mayRelateTo(@NotNull PsiElement comment, @NotNull PsiElement element) {
    if (comment.getContainingFile() != element.getContainingFile()) return false;
    int end = comment.getTextRange().getEndOffset();
    int start = element.getTextRange().getStartOffset();
    if (end > start) return false;
    String between = comment.getContainingFile().getText().substring(end, start).trim();
    if (between.isEmpty()) return true;
    for (String word : between.split("\\s+")) {
      if (!MODIFIERS.contains(word)) return false;
    }
    return true;
  }

  /**
   * Reads the comment line by line: tag lines go to onPatternMatch, other lines to onCommentLine (when wanted); stops
   * when the processor returns false, then postProcess.
   */
  /** A tag line read: its kind and the name it documents (for "@param [p=1]" the name p), else null. */
  public static final class DocTag {
    public final JSDocumentationProcessor.MetaDocType type;
    public final String matchName;

    DocTag(JSDocumentationProcessor.MetaDocType type, String matchName) {
      this.type = type;
      this.matchName = matchName;
    }
  }

  /** The tag the text of a doc comment's tag is, or null where it is no tag. */
  @Nullable
  public static DocTag getDocTag(@NotNull String text) {
    Matcher matcher = TAG_PATTERN.matcher(text.trim());
    if (!matcher.matches()) return null;
    String name = matcher.group(3);
    if (name != null && name.startsWith("[")) {
      name = name.substring(1, name.length() - 1);
      int eq = name.indexOf('=');
      if (eq >= 0) name = name.substring(0, eq);
      name = name.trim();
    }
    return new DocTag(typeOf(matcher.group(1)), name);
  }

  public static void processDocumentationTextFromComment(@Nullable ASTNode comment, @NotNull JSDocumentationProcessor processor) {
    if (comment == null) return;
    String text = comment.getText();
    if (text.startsWith("/**")) text = text.substring(3);
    else if (text.startsWith("/*")) text = text.substring(2);
    if (text.endsWith("*/")) text = text.substring(0, text.length() - 2);
    for (String rawLine : text.split("\\r?\\n")) {
      String line = rawLine.trim();
      if (line.startsWith("*")) line = line.substring(1).trim();
      if (line.isEmpty()) continue;
      Matcher matcher = TAG_PATTERN.matcher(line);
      if (matcher.matches()) {
        String tag = matcher.group(1);
        String value = matcher.group(2);
        String name = matcher.group(3);
        String rest = matcher.group(4);
        if (!processor.onPatternMatch(typeOf(tag), name, value, rest == null || rest.isEmpty() ? null : rest, line, tag)) break;
      }
      else if (processor.needsPlainCommentData() && !processor.onCommentLine(line)) {
        break;
      }
    }
    processor.postProcess();
  }

  @NotNull
  private static JSDocumentationProcessor.MetaDocType typeOf(@NotNull String tag) {
    switch (tag) {
      case "param": case "arg": case "argument": return JSDocumentationProcessor.MetaDocType.PARAMETER;
      case "return": case "returns": return JSDocumentationProcessor.MetaDocType.RETURN;
      case "type": return JSDocumentationProcessor.MetaDocType.TYPE;
      case "throws": case "exception": return JSDocumentationProcessor.MetaDocType.THROWS;
      case "this": return JSDocumentationProcessor.MetaDocType.THIS;
      case "class": return JSDocumentationProcessor.MetaDocType.CLASS;
      case "constructor": return JSDocumentationProcessor.MetaDocType.CONSTRUCTOR;
      case "extends": case "augments": return JSDocumentationProcessor.MetaDocType.EXTENDS;
      case "implements": return JSDocumentationProcessor.MetaDocType.IMPLEMENTS;
      case "typedef": return JSDocumentationProcessor.MetaDocType.TYPEDEF;
      case "template": return JSDocumentationProcessor.MetaDocType.TEMPLATE;
      case "alias": return JSDocumentationProcessor.MetaDocType.ALIAS;
      case "deprecated": return JSDocumentationProcessor.MetaDocType.DEPRECATED;
      case "private": return JSDocumentationProcessor.MetaDocType.PRIVATE;
      case "protected": return JSDocumentationProcessor.MetaDocType.PROTECTED;
      case "public": return JSDocumentationProcessor.MetaDocType.PUBLIC;
      case "namespace": return JSDocumentationProcessor.MetaDocType.NAMESPACE;
      case "description": return JSDocumentationProcessor.MetaDocType.DESCRIPTION;
      case "see": return JSDocumentationProcessor.MetaDocType.SEE;
      case "event": return JSDocumentationProcessor.MetaDocType.EVENT;
      case "module": return JSDocumentationProcessor.MetaDocType.MODULE;
      default: return JSDocumentationProcessor.MetaDocType.UNKNOWN;
    }
  }

  /** The type a "@type {T}" comment gives a parenthesized expression it stands before ("/** @type {T} * / (x)"). */
  @Nullable
  public static JSType findTypeFromInlineComment(@NotNull JSExpression expression) {
    if (!(expression instanceof JSParenthesizedExpression)) return null;
    PsiComment comment = findDocComment(expression);
    String type = comment != null ? findTagValue(comment, JSDocumentationProcessor.MetaDocType.TYPE) : null;
    return type != null ? JSTypeUtils.createTypeFromJSDoc(type, JSTypeSourceFactory.createTypeSource(expression, true)) : null;
  }

  /** The type a "@this {T}" tag gives "this" in the function. */
  @Nullable
  public static JSType findContextType(@Nullable PsiElement scope) {
    if (!(scope instanceof JSFunction)) return null;
    PsiComment comment = findDocComment(scope);
    String type = comment != null ? findTagValue(comment, JSDocumentationProcessor.MetaDocType.THIS) : null;
    return type != null ? JSTypeUtils.createTypeFromJSDoc(type, JSTypeSourceFactory.createTypeSource(scope, true)) : null;
  }

  @Nullable
  private static String findTagValue(@NotNull PsiComment comment, @NotNull JSDocumentationProcessor.MetaDocType wanted) {
    String[] result = new String[1];
    processDocumentationTextFromComment(comment.getNode(), new JSDocumentationProcessor() {
      @Override public boolean needsPlainCommentData() { return false; }
      @Override public boolean onCommentLine(@NotNull String line) { return true; }
      @Override
      public boolean onPatternMatch(@NotNull MetaDocType type, @Nullable String matchName, @Nullable String matchValue,
                                    @Nullable String remainingLineContent, @NotNull String line, @NotNull String patternMatched) {
        if (type != wanted) return true;
        result[0] = matchValue != null ? matchValue : matchName;
        return false;
      }
      @Override public void postProcess() { }
    });
    return result[0];
  }

  /** The namespace the doc comment's "@name a.b.c" puts the element in ("a.b"), or null. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSNamespace getNamespaceFromJSDoc(@NotNull PsiElement element) {
    PsiComment comment = findDocComment(element);
    if (!(comment instanceof com.intellij.lang.javascript.psi.jsdoc.JSDocComment)) return null;
    String explicitName = ((com.intellij.lang.javascript.psi.jsdoc.JSDocComment)comment).getExplicitName();
    int lastDot = explicitName != null ? explicitName.lastIndexOf('.') : -1;
    if (lastDot <= 0) return null;
    return com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createNamespace(
      com.intellij.lang.javascript.psi.JSQualifiedNameImpl.fromQualifiedName(explicitName.substring(0, lastDot)),
      com.intellij.lang.javascript.psi.types.JSContext.STATIC, element, true);
  }
}
