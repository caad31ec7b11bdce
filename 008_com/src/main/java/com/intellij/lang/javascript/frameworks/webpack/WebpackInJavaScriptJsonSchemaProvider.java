/*
 * Supplies a JSON schema for webpack configuration objects written in JavaScript, picking one of
 * two bundled schema resources by webpack version. An element gets the schema only if all of these
 * hold: its file is a JavaScript file whose name contains "webpack"; the config highlighting
 * inspection is enabled and not suppressed for it; and its text lies inside a config object found
 * in the file. Config objects are found from module.exports/exports assignments and variables
 * named webpackConfig, following function return values, referenced variables and Promise resolve
 * calls. Their text ranges are cached per file. isAvailable also requires the provider's own
 * version to equal the project's detected version.
 */
package com.intellij.lang.javascript.frameworks.webpack;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.json.JSJsonLikePsiWalker;
import com.intellij.lang.javascript.json.JsonSchemaInJavaScriptProvider;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each subclass fixes one webpack version through the constructor, and the schema file is resolved
 * once from that version.
 */
public abstract class WebpackInJavaScriptJsonSchemaProvider implements JsonSchemaInJavaScriptProvider {
  @NotNull
  private final WebpackUtil.WebpackVersion myVersion;
  private final VirtualFile mySchemaFile;

  @Nullable
  private static VirtualFile getWebpackSchemaFile(@NotNull WebpackUtil.WebpackVersion version) {
    // Only LIKE2 and LIKE4 map to bundled resources; any other version yields null, so no schema
    // is offered.
    if (WebpackUtil.WebpackVersion.LIKE2.equals(version)) return loadFile("/jsonSchemas/webpack-schema.json");
    if (WebpackUtil.WebpackVersion.LIKE4.equals(version)) return loadFile("/jsonSchemas/webpack-schema4.json");
    return null;
  }

  public WebpackInJavaScriptJsonSchemaProvider(@NotNull WebpackUtil.WebpackVersion version) {
    myVersion = version;
    mySchemaFile = getWebpackSchemaFile(version);
  }


  /**
   * The resource path is resolved against this class's resources through
   * JsonSchemaProviderFactory.
   */
  static VirtualFile loadFile(@NotNull String resourcePath) {
    return JsonSchemaProviderFactory.getResourceFile(WebpackInJavaScriptJsonSchemaProvider.class, resourcePath);
  }


  @Override
  public VirtualFile getSchemaFile() {
    return mySchemaFile;
  }

  @Override
  public boolean isAvailable(@NotNull final PsiElement element) {
    // All three checks must pass; the version comparison makes providers built for other versions
    // decline the element.
    return isWebpackInspectionAllowed(element) &&
           isApplicable(element) &&
           myVersion.equals(WebpackUtil.getWebpackVersion(element.getProject()));
  }

  static boolean isAvailableForFile(@NotNull PsiFile file) {
    // The registry key defaults to true when it is not set, so switching it off disables schema
    // support for every file.
    if (!Registry.is("JavaScript.WebPack.With.JsonSchema", true)) {
      return false;
    }
    String fileName = file.getName();
    FileType fileType = file.getFileType();
    return isWebpackFile(fileName, fileType);
  }

  static boolean isWebpackFile(String fileName, FileType fileType) {
    // The name match ignores case, e.g. "Webpack.config.js" and "my-webpack.prod.js" both match,
    // provided the file type is one of the JavaScript types.
    return StringUtil.containsIgnoreCase(fileName, "webpack") && DialectDetector.JAVASCRIPT_FILE_TYPES.contains(fileType);
  }

  @Nullable
  public static VirtualFile getSchemaIfApplicable(@NotNull PsiElement element) {
    // Unlike isAvailable, this skips the inspection check and the version match; the schema
    // follows the project's detected version and is null when that version has no bundled schema.
    if (!isApplicable(element)) {
      return null;
    }
    final WebpackUtil.WebpackVersion version = WebpackUtil.getWebpackVersion(element.getProject());
    return getWebpackSchemaFile(version);
  }

  private static boolean isApplicable(@NotNull final PsiElement element) {
    // The file-level checks come first, before the cached range lookup and the ancestor walk.
    return element.getContainingFile() != null &&
           isAvailableForFile(element.getContainingFile()) &&
           isInSupportedArea(element) && isInTopLevelObject(element);
  }

  /**
   * Checks that the element is reached only through properties, literals and references
   * and that the outermost of them is not nested in another object literal.
   */
  static boolean isInTopLevelObject(@NotNull PsiElement element) {
    // Climbs parents until a statement terminal, the file or embedded content is reached, allowing
    // only data-like elements on the way.
    PsiElement topLevelObject = element;
    while (topLevelObject != null &&
           !JSJsonLikePsiWalker.isTerminalInStatement(topLevelObject) &&
           !(topLevelObject instanceof PsiFile) &&
           !(topLevelObject instanceof JSEmbeddedContent)) {
      // Any other kind on the path, such as a call or a function, means the element sits in
      // computed code rather than in plain config data.
      if (!(topLevelObject instanceof JSProperty) &&
          !(topLevelObject instanceof JSLiteralExpression) &&
          !(topLevelObject instanceof JSObjectLiteralExpression) &&
          !(topLevelObject instanceof JSArrayLiteralExpression) &&
          !(topLevelObject instanceof JSReferenceExpression) &&
          !(topLevelObject instanceof LeafPsiElement)) { // quote literals are leaf
        return false;
      }
      topLevelObject = topLevelObject.getParent();
    }
    // The strict search starts above the stopping point, so a statement that itself sits inside an
    // object literal, e.g. in a method body of an object, disqualifies the element.
    return PsiTreeUtil.getParentOfType(topLevelObject, JSObjectLiteralExpression.class) == null;
  }

  static boolean isWebpackInspectionAllowed(@NotNull PsiElement element) {
    // A missing file cannot be checked against the profile, so the element is rejected outright.
    if (element.getContainingFile() == null) return false;

    InspectionProfileImpl profile = InspectionProfileManager.getInstance(element.getProject()).getCurrentProfile();
    // The inspection's short name is derived from its class's simple name and used both to look up
    // the tool and to find its highlight key.
    String name = InspectionProfileEntry.getShortName(WebpackConfigHighlightingInspection.class.getSimpleName());
    InspectionToolWrapper tool = profile.getInspectionTool(name, element.getProject());

    // The tool must be enabled for this element, present in the profile and not suppressed at the
    // element.
    return profile.isToolEnabled(HighlightDisplayKey.find(name), element) && tool != null && !tool.getTool().isSuppressedFor(element);
  }

  static boolean isInSupportedArea(@NotNull PsiElement element) {
    // A null result means unsupported: missing file, an invalid element or file, no AST node, or
    // an element whose node is a string-literal token.
    PsiFile containingFile = ReadAction.compute(() -> {
      PsiFile file;
      if ((file = element.getContainingFile()) == null || !element.isValid() || !file.isValid()) return null;
      ASTNode node = element.getNode();
      return node == null || JSTokenTypes.STRING_LITERAL.equals(node.getElementType()) ? null : file;
    });
    if (containingFile == null) return false;
    // The ranges are cached on the file with the file as dependency, so they are recomputed after
    // the file changes.
    List<TextRange> ranges = CachedValuesManager.getCachedValue(
      containingFile,
      () -> CachedValueProvider.Result.create(getModuleExportsParts(containingFile), containingFile));
    // The element's whole range must lie inside one config range, e.g. an element at 12..20 fits a
    // config at 10..50; with no ranges the result is false.
    return ContainerUtil.or(ranges, range -> range.contains(element.getTextRange()));

  }

  @NotNull
  private static List<TextRange> getModuleExportsParts(@NotNull PsiFile file) {
    // Function subtrees are skipped, so assignments made inside functions do not count, while a
    // function used as the exported value is still handled by collectFromInitializer.
    return SyntaxTraverser.psiTraverser(file)
      .forceIgnore(Conditions.instanceOf(JSFunction.class))
      .filter(Conditions.instanceOf(JSAssignmentExpression.class, JSVariable.class))
      .traverse()
      .map(WebpackInJavaScriptJsonSchemaProvider::getInitializer)
      .flatten(WebpackInJavaScriptJsonSchemaProvider::collectFromInitializer)
      .map(PsiElement::getTextRange)
      .sort(Comparator.comparingInt(TextRange::getStartOffset))
      .toList();
  }

  @Nullable
  private static JSExpression getInitializer(PsiElement e) {
    // An assignment counts only when it is a statement or a comma operand and its target is
    // module.exports or exports; the right-hand side is returned.
    if (e instanceof JSAssignmentExpression) {
      PsiElement parent = e.getParent();
      if ((parent instanceof JSStatement || parent instanceof JSCommaExpression)) {
        JSDefinitionExpression lhs = ((JSAssignmentExpression)e).getDefinitionExpression();
        if (lhs != null && JSRefactoringUtil.isModuleExportsOrExports(lhs.getExpression())) {
          return lhs.getInitializer();
        }
      }
    }
    else if (e instanceof JSVariable && "webpackConfig".equalsIgnoreCase(((JSVariable)e).getName())) {
      return ((JSVariable)e).getInitializer();
    }
    return null;
  }

  @NotNull
  private static JBIterable<JSExpression> collectFromInitializer(@Nullable JSExpression initializer) {
    // For a block body, the expression of each return statement is used, skipping nested functions
    // so their returns are ignored; an expression body is used directly.
    if (initializer instanceof JSFunction) {
      JSElement body = JSPsiImplUtils.getFunctionBody((JSFunction)initializer);
      if (body instanceof JSStatement) {
        return SyntaxTraverser.psiTraverser(body)
          .forceIgnore(Conditions.instanceOf(JSFunction.class))
          .filter(JSReturnStatement.class)
          .map(s -> s.getExpression())
          .flatten(e -> getConfigOrConfigArray(e));
      }
      else if (body instanceof JSExpression) {
        return getConfigOrConfigArray((JSExpression)body);
      }
      else {
        return JBIterable.empty();
      }
    }
    // A reference is followed one step to a variable's initializer; a reference that does not
    // resolve to a valid variable falls through to the plain check below.
    if (initializer instanceof JSReferenceExpression) {
      PsiElement target = ((JSReferenceExpression)initializer).resolve();
      if (target instanceof JSVariable && target.isValid()) {
        return getConfigOrConfigArray(((JSVariable)target).getInitializer());
      }
    }
    return getConfigOrConfigArray(initializer);
  }

  @NotNull
  private static JBIterable<JSExpression> getConfigOrConfigArray(@Nullable JSExpression expr) {
    // Parentheses are removed first, so "(config)" is treated like "config".
    expr = JSUtils.unparenthesize(expr);
    if (expr instanceof JSObjectLiteralExpression || expr instanceof JSArrayLiteralExpression) {
      return JBIterable.of(expr);
    }
    else if (expr instanceof JSNewExpression) {
      // A new-expression can only yield a config through the Promise handling below.
      return getFromPromise((JSNewExpression)expr);
    }
    return JBIterable.empty();
  }

  @NotNull
  private static JBIterable<JSExpression> getFromPromise(@NotNull JSNewExpression e) {
    JSExpression methodReference = e.getMethodExpression();
    // The constructor reference must be named Promise, so other new-expressions yield nothing.
    if (!JSSymbolUtil.isAccurateReferenceExpressionName(methodReference, "Promise")) return JBIterable.empty();
    JSExpression[] args = e.getArguments();
    if (args.length == 0) return JBIterable.empty();
    // The first argument must be a function expression with a block body, and its first parameter
    // is treated as the resolve callback.
    JSFunctionExpression handler = ObjectUtils.tryCast(args[0], JSFunctionExpression.class);
    JSBlockStatement body = handler != null ? handler.getBlock() : null;
    JSParameterListElement p = body != null ? ArrayUtil.getFirstElement(handler.getParameters()) : null;
    // Calls to that parameter are scanned in traversal order and their arguments flattened;
    // take(1) keeps only the first argument found, which counts only if it is an object literal,
    // e.g. new Promise((resolve) => { resolve({entry: "a.js"}); }) yields the object.
    return !(p instanceof JSParameter) ? JBIterable.empty() :
           SyntaxTraverser.psiTraverser(body).filter(JSCallExpression.class)
             .filter(c -> isReferenceToParameter(c.getMethodExpression(), (JSParameter)p))
             .flatten(c -> JBIterable.of(c.getArguments()))
             .take(1)
             .filter(Conditions.instanceOf(JSObjectLiteralExpression.class));
  }

  @Contract("null, _ -> false")
  private static boolean isReferenceToParameter(@Nullable JSExpression expr, @NotNull JSParameter p) {
    // The cheap name match runs before resolve, and the reference must resolve to this very
    // parameter, so a different symbol with the same name is rejected.
    return expr instanceof JSReferenceExpression &&
           JSSymbolUtil.isAccurateReferenceExpressionName(expr, p.getName()) &&
           ((JSReferenceExpression)expr).resolve() == p;
  }
}
