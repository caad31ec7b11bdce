package com.intellij.lang.javascript.frameworks.commonjs;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CommonJS modules: "require('name')" calls, and what a module exports ("exports.x = ...", "module.exports = ...").
 */
public final class CommonJSUtil {
  public static final String REQUIRE = "require";
  public static final String EXPORTS = "exports";
  public static final String MODULE_EXPORTS = "module.exports";
  /** JSDoc's prefix of a module name used as a type ("module:name"). */
  private static final String JSDOC_MODULE_PREFIX = "module:";
  /** JSDoc's tag that declares a file's module name. */
  private static final String JSDOC_MODULE_TAG = "@module";

  private CommonJSUtil() { }

  /** Whether the namespace is what a module exports: "exports" or "module.exports" (or a namespace below them). */
  public static boolean isExportNamespace(@Nullable JSQualifiedName name) {
    if (name == null) return false;
    String qualifiedName = name.getQualifiedName();
    // The "." in the prefix keeps names like "exportsFoo" out, while "module.exports.a" counts.
    return qualifiedName.equals(EXPORTS) || qualifiedName.equals(MODULE_EXPORTS) ||
           qualifiedName.startsWith(EXPORTS + ".") || qualifiedName.startsWith(MODULE_EXPORTS + ".");
  }

  /** Whether the expression is the whole of what a module exports: "module.exports" or "exports" (as the left side of "= value"). */
  public static boolean isModuleExportsDefinition(@Nullable com.intellij.lang.javascript.psi.JSExpression expression) {
    if (!(expression instanceof com.intellij.lang.javascript.psi.JSReferenceExpression)) return false;
    // White space is removed first, so "module . exports" matches too.
    String text = expression.getText().replaceAll("\\s+", "");
    return text.equals(MODULE_EXPORTS) || text.equals(EXPORTS);
  }

  public static boolean isExportNamespace(@Nullable JSNamespace namespace) {
    return namespace != null && isExportNamespace(namespace.getQualifiedName());
  }

  /** The module name of a "require('name')" call with a string argument, or null. */
  @Nullable
  public static String getRequiredModuleName(@NotNull JSCallExpression call) {
    JSExpression method = call.getMethodExpression();
    // The callee's whole text must be "require", so qualified calls such as "window.require" are
    // not matched.
    if (method == null || !REQUIRE.equals(method.getText())) return null;
    JSExpression[] arguments = call.getArguments();
    // Exactly one literal argument is required. "require('a', b)" or a computed name gives null.
    if (arguments.length != 1 || !(arguments[0] instanceof JSLiteralExpression)) return null;
    Object value = ((JSLiteralExpression)arguments[0]).getValue();
    // A literal of another kind, such as a number, gives null.
    return value instanceof String ? (String)value : null;
  }

  /** The type of a "require('name')" call (the module's exports, evaluated when asked for), or null for another call. */
  @Nullable
  public static JSRequireCallExpressionType getTypeIfRequireCall(@NotNull JSCallExpression call) {
    String moduleName = getRequiredModuleName(call);
    return moduleName == null ? null : new JSRequireCallExpressionType(moduleName, JSTypeSourceFactory.createTypeSource(call, false));
  }

  /** The modules a "require('name')" call loads; none for another call. */
  @NotNull
  public static Collection<PsiElement> findReferencedModulesIfRequireCall(@NotNull JSCallExpression call) {
    String moduleName = getRequiredModuleName(call);
    // Any call other than "require" yields an empty, unmodifiable list.
    return moduleName == null ? Collections.emptyList() : JSFileReferencesUtil.resolveModuleReference(call, moduleName);
  }

  /** The JavaScript files the module name loads, seen from the context. */
  @NotNull
  public static Collection<JSFile> resolveReferencedElements(@NotNull PsiElement context, @NotNull String unquotedModuleName) {
    List<JSFile> result = new ArrayList<>();
    for (PsiElement element : JSFileReferencesUtil.resolveModuleReference(context, unquotedModuleName)) {
      // Targets that are not JavaScript files, such as directories, are dropped.
      if (element instanceof JSFile) result.add((JSFile)element);
    }
    return result;
  }

  /**
   * The modules that a JSDoc type names ("module:name"), seen from the context (the type's source when null); none for
   * another type.
   */
  @NotNull
  public static Collection<PsiElement> resolveJSDocCommentModules(@NotNull JSType type, @Nullable PsiElement context) {
    String text = type.getTypeText();
    if (!text.startsWith(JSDOC_MODULE_PREFIX)) return Collections.emptyList();
    // A null context falls back to the type's source element. If neither exists, the result is
    // empty.
    PsiElement place = context != null ? context : type.getSource().getSourceElement();
    if (place == null) return Collections.emptyList();
    String moduleName = text.substring(JSDOC_MODULE_PREFIX.length());
    // A leading quote and the last character are both dropped, so "module:'lib/a'" resolves
    // "lib/a". The last character is not checked to be a quote.
    if (moduleName.length() > 1 && (moduleName.charAt(0) == '"' || moduleName.charAt(0) == '\'')) {
      moduleName = moduleName.substring(1, moduleName.length() - 1);
    }
    return JSFileReferencesUtil.resolveModuleReference(place, moduleName);
  }

  /**
   * The files of the project whose doc comment declares the module ("@module name"), for a module name seen from the
   * context.
   */
  @NotNull
  public static Collection<PsiElement> resolveJSDocCommentModules(@NotNull PsiElement context, @NotNull String moduleName) {
    com.intellij.openapi.project.Project project = context.getProject();
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(project);
    List<PsiElement> result = new ArrayList<>();
    // Every content file of the project is loaded. The cheap text check below skips files without
    // "@module" before their trees are walked.
    for (com.intellij.openapi.vfs.VirtualFile file : com.intellij.openapi.roots.ProjectFileIndex.getInstance(project).getContentFiles()) {
      com.intellij.psi.PsiFile psiFile = manager.findFile(file);
      if (!(psiFile instanceof JSFile) || !psiFile.getText().contains(JSDOC_MODULE_TAG)) continue;
      for (com.intellij.lang.javascript.psi.jsdoc.JSDocComment comment :
        com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(psiFile, com.intellij.lang.javascript.psi.jsdoc.JSDocComment.class)) {
        for (com.intellij.lang.javascript.psi.jsdoc.JSDocTag tag : comment.getTags()) {
          // The tag text is split on white space. The first word must be exactly "@module" and the
          // second must equal the name exactly. A file is added once per matching tag.
          String[] words = tag.getText().trim().split("\\s+");
          if (words.length > 1 && words[0].equals(JSDOC_MODULE_TAG) && words[1].equals(moduleName)) {
            result.add(psiFile);
          }
        }
      }
    }
    return result;
  }

  /** The module name that a file re-exports ("module.exports = require('name')"), or null. */
  @Nullable
  public static String getCommonJSReExport(@NotNull com.intellij.psi.PsiFile file) {
    // Only top-level statements are searched, and the left side's text must be exactly
    // "module.exports". The first such assignment to a call decides the result, even when that
    // call is not "require" and the result is null.
    for (PsiElement statement : file.getChildren()) {
      if (!(statement instanceof com.intellij.lang.javascript.psi.JSExpressionStatement)) continue;
      JSExpression expression = ((com.intellij.lang.javascript.psi.JSExpressionStatement)statement).getExpression();
      if (!(expression instanceof com.intellij.lang.javascript.psi.JSAssignmentExpression)) continue;
      com.intellij.lang.javascript.psi.JSAssignmentExpression assignment = (com.intellij.lang.javascript.psi.JSAssignmentExpression)expression;
      JSExpression left = assignment.getLOperand();
      JSExpression right = assignment.getROperand();
      if (left != null && MODULE_EXPORTS.equals(left.getText()) && right instanceof JSCallExpression) {
        return getRequiredModuleName((JSCallExpression)right);
      }
    }
    return null;
  }

  /** A module name written in quotes, with double quotes and "/" separators, so that equal names are equal texts. */
  @NotNull
  public static String unifyModuleName(@NotNull String quotedName) {
    String name = quotedName;
    // Quotes are stripped only when both ends hold the same quote character. An unquoted name is
    // still wrapped, so "a" becomes "\"a\"" and "'lib\\a'" becomes "\"lib/a\"".
    if (name.length() > 1 && (name.charAt(0) == '\'' || name.charAt(0) == '"') && name.charAt(name.length() - 1) == name.charAt(0)) {
      name = name.substring(1, name.length() - 1);
    }
    return "\"" + name.replace('\\', '/') + "\"";
  }
}
