package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the symbols of JavaScript code are: the dotted names reference chains stand for, the namespaces they make, and
 * the forms of special expressions (undefined, null, literals, exports) that indexing and evaluation recognize.
 */
public final class JSSymbolUtil {
  private JSSymbolUtil() {
  }

  /** The value the reference stands for: the initializer of the variable it resolves to, or null. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSElement calcRefExprValue(@NotNull JSReferenceExpression expression) {
    // This resolves the reference. Only a variable gives a value (its initializer); anything else,
    // or nothing resolved, gives null.
    com.intellij.psi.PsiElement resolved = expression.resolve();
    return resolved instanceof com.intellij.lang.javascript.psi.JSVariable ? ((com.intellij.lang.javascript.psi.JSVariable)resolved).getInitializerOrStub() : null;
  }

  /**
   * The dotted name a chain of plain references stands for ("a.b.c"); null for anything else (a call, an index, "this").
   */
  @Nullable
  public static JSQualifiedName getAccurateReferenceName(@NotNull JSReferenceExpression expression) {
    List<String> components = new ArrayList<>();
    JSExpression current = expression;
    // The walk goes from the last name to the first: "a.b.c" collects c, b, a, and the list is
    // reversed afterwards.
    while (current instanceof JSReferenceExpression) {
      String name = ((JSReferenceExpression)current).getReferenceName();
      // A reference without a name makes the whole chain null.
      if (name == null) return null;
      components.add(name);
      current = ((JSReferenceExpression)current).getQualifier();
    }
    // A qualifier that is not a reference (a call, "this", an index) is left over here, so the
    // chain is not plain.
    if (current != null) return null;
    Collections.reverse(components);
    return JSQualifiedNameImpl.fromComponents(components);
  }

  /**
   * The names of a chain of plain references in order ("a", "b", "c" of "a.b.c"); null for anything else.
   */
  @Nullable
  public static List<String> getReferenceParts(@NotNull JSReferenceExpression expression) {
    JSQualifiedName name = getAccurateReferenceName(expression);
    // The whole dotted name is split again, so "a.b.c" gives [a, b, c]. The list has a fixed size.
    return name == null ? null : java.util.Arrays.asList(name.getQualifiedName().split("\\."));
  }

  /**
   * Whether the reference chain is exactly the qualified name made of the parts ("StyleSheet", "create": StyleSheet.create).
   */
  public static boolean isAccurateReferenceExpressionName(@Nullable JSExpression expression, @NotNull String... names) {
    if (!(expression instanceof JSReferenceExpression)) return false;
    JSQualifiedName name = getAccurateReferenceName((JSReferenceExpression)expression);
    // The parts are joined with dots and compared with the whole name, so "a.b" as one part
    // matches "a", "b".
    return name != null && String.join(".", names).equals(name.getQualifiedName());
  }

  /**
   * Whether the reference is CommonJS's export object ("exports" or "module.exports").
   */
  public static boolean isExplicitExportReference(@Nullable JSExpression expression) {
    // Only these exact chains count; "module.exports.x" does not.
    return isAccurateReferenceExpressionName(expression, "exports") || isAccurateReferenceExpressionName(expression, "module", "exports");
  }

  @Nullable
  public static JSNamespace createNamespaceFromReferenceExpression(@NotNull JSReferenceExpression expression, @NotNull JSContext context,
                                                                 boolean isStrict) {
    JSQualifiedName name = getAccurateReferenceName(expression);
    // Null when the expression is not a chain of plain references.
    return name == null ? null : JSNamedTypeFactory.createNamespace(name, context, expression, isStrict);
  }

  @Nullable
  public static JSType createTypeFromReferenceExpression(@NotNull JSReferenceExpression expression, @NotNull JSTypeContext context) {
    JSQualifiedName name = getAccurateReferenceName(expression);
    if (name == null) return null;
    // The type is named by the whole dotted name.
    return JSNamedTypeFactory.createType(name.getQualifiedName(), JSTypeSourceFactory.createTypeSource(expression, false), context);
  }

  /**
   * The namespace a reference chain names, as the code around it declares it (no type evaluation).
   */
  @Nullable
  public static JSNamespace evaluateNamespaceLocally(@Nullable JSExpression expression) {
    // This uses the static side and is never strict.
    return expression instanceof JSReferenceExpression
           ? createNamespaceFromReferenceExpression((JSReferenceExpression)expression, JSContext.STATIC, false)
           : null;
  }

  @Nullable
  public static JSNamespace evaluateReferencedNamespace(@Nullable JSExpression expression, boolean isStrict) {
    // The same as evaluateNamespaceLocally, with the strictness given by the caller.
    return expression instanceof JSReferenceExpression
           ? createNamespaceFromReferenceExpression((JSReferenceExpression)expression, JSContext.STATIC, isStrict)
           : null;
  }

  /**
   * The type of a global name whose value is fixed by the language (undefined, NaN, Infinity).
   */
  @Nullable
  public static JSType getPredefinedType(@NotNull JSReferenceExpression expression) {
    // Only bare names count: "x.undefined" or "Number.NaN" are not these globals.
    if (expression.getQualifier() != null) return null;
    String name = expression.getReferenceName();
    if (name == null) return null;
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(expression, true);
    switch (name) {
      case "undefined":
        return new JSUndefinedType(source);
      case "NaN":
      case "Infinity":
        // NaN and Infinity are both of the number type.
        return new JSNumberType(true, source, JSTypeContext.INSTANCE);
      default:
        return null;
    }
  }

  /**
   * The default value of a parameter ("a = 1").
   */
  @Nullable
  public static JSExpression getParameterInitialization(@NotNull JSParameter parameter) {
    return parameter.getInitializer();
  }

  /**
   * For a parameter of an AMD module function ("define(['dep'], function(dep) {...})"), the module name given at the
   * parameter's position.
   */
  @Nullable
  public static JSLiteralExpression getParameterInitializationIfRequireArgument(@NotNull JSParameterListElement parameter) {
    // This is the nearest function above the parameter, that is, the function the parameter
    // belongs to.
    JSFunction function = PsiTreeUtil.getParentOfType(parameter, JSFunction.class);
    // The function has to be passed directly as an argument of the call.
    if (function == null || !(function.getParent() instanceof JSArgumentList)) return null;
    PsiElement call = function.getParent().getParent();
    if (!(call instanceof JSCallExpression)) return null;
    JSExpression method = ((JSCallExpression)call).getMethodExpression();
    // The callee has to be exactly a bare "define" or "require".
    if (!isAccurateReferenceExpressionName(method, "define") && !isAccurateReferenceExpressionName(method, "require")) return null;
    JSExpression[] arguments = ((JSCallExpression)call).getArguments();
    JSArrayLiteralExpression dependencies = null;
    // The first array literal among the arguments is taken as the dependency list, wherever it
    // stands.
    for (JSExpression argument : arguments) {
      if (argument instanceof JSArrayLiteralExpression) {
        dependencies = (JSArrayLiteralExpression)argument;
        break;
      }
    }
    if (dependencies == null) return null;
    JSParameterListElement[] parameters = function.getParameters();
    int index = -1;
    // The position is found by identity; it stays -1 when the parameter is not found.
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i] == parameter) index = i;
    }
    JSExpression[] modules = dependencies.getExpressions();
    // In define(['a', 'b'], function(x, y, z) {...}), z is at 2 and has no module, so the result
    // is null.
    if (index < 0 || index >= modules.length) return null;
    JSExpression module = modules[index];
    // Only a quoted literal counts; any other expression at that position gives null.
    return module instanceof JSLiteralExpression && ((JSLiteralExpression)module).isQuotedLiteral() ? (JSLiteralExpression)module : null;
  }

  /**
   * Whether the name can be written as it is after a dot or as a property key (an identifier).
   */
  public static boolean isValidPropertyName(@NotNull String name) {
    // Java's identifier rules apply, so "$x" and "_x" pass while "1a", "a-b" and "" fail.
    if (name.isEmpty() || !(Character.isJavaIdentifierStart(name.charAt(0)))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return true;
  }

  /**
   * The name as a property key in code: as it is when it is an identifier or a number, else quoted with the quote.
   */
  @NotNull
  public static String handleSpecialPropertyNames(@NotNull String name, char quote) {
    // "foo" and "12" stay as they are. "a-b" and "" are quoted, for example 'a-b' and '' with a
    // single quote.
    if (isValidPropertyName(name) || !name.isEmpty() && StringUtil.isNotNegativeNumber(name)) return name;
    // The quote character inside the name is escaped along with the special characters.
    return quote + StringUtil.escapeStringCharacters(name.length(), name, String.valueOf(quote), new StringBuilder()).toString() + quote;
  }

  /**
   * Whether the expression is "undefined" or "void 0".
   */
  public static boolean isUndefinedExpression(@Nullable JSExpression expression) {
    if (expression instanceof JSReferenceExpression) {
      // Only a bare "undefined" counts here.
      return ((JSReferenceExpression)expression).getQualifier() == null && "undefined".equals(((JSReferenceExpression)expression).getReferenceName());
    }
    // "void" with any operand counts, not only "void 0".
    return expression instanceof JSPrefixExpression && ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.VOID_KEYWORD;
  }

  public static boolean isNullLiteral(@Nullable JSExpression expression) {
    // The text is compared, so only the literal null matches.
    return expression instanceof JSLiteralExpression && "null".equals(expression.getText());
  }

  /**
   * Whether the expression is a literal, or a literal with a sign ("-1").
   */
  public static boolean isLiteralOrLiteralWithSign(@Nullable JSExpression expression) {
    if (expression instanceof JSLiteralExpression) return true;
    if (expression instanceof JSPrefixExpression) {
      JSPrefixExpression prefix = (JSPrefixExpression)expression;
      // Only one sign before a literal counts: "-1" and "+1" pass, "-x" does not.
      return (prefix.getOperationSign() == JSTokenTypes.MINUS || prefix.getOperationSign() == JSTokenTypes.PLUS) &&
             prefix.getExpression() instanceof JSLiteralExpression;
    }
    return false;
  }

  /** The call's first argument when it is a literal or another expression (not a spread), or null. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSElement getFirstLiteralOrExprArg(@NotNull com.intellij.lang.javascript.psi.JSArgumentList argumentList) {
    JSExpression[] arguments = argumentList.getArguments();
    // Only the first argument is looked at. No arguments, or a spread first, gives null even when
    // more arguments follow.
    return arguments.length > 0 && !(arguments[0] instanceof com.intellij.lang.javascript.psi.JSSpreadExpression) ? arguments[0] : null;
  }

  /** The side the element belongs to (static, instance); with doc comment types, "@static" makes it static. */
  @NotNull
  public static com.intellij.lang.javascript.psi.types.JSContext getContext(@NotNull com.intellij.psi.PsiElement element, boolean useJSDocTypes) {
    if (useJSDocTypes) {
      com.intellij.psi.PsiComment comment = com.intellij.lang.javascript.documentation.JSDocumentationUtils.findDocComment(element);
      // "@static" must not be followed by a word character or a hyphen, so "@staticMethod" and
      // "@static-x" don't count. The pattern is compiled on every call.
      if (comment != null && java.util.regex.Pattern.compile("@static(?![\\w-])").matcher(comment.getText()).find()) {
        return com.intellij.lang.javascript.psi.types.JSContext.STATIC;
      }
    }
    // An element that is not a JavaScript PSI element counts as static.
    return element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase
           ? ((com.intellij.lang.javascript.psi.JSPsiElementBase)element).getJSContext() : com.intellij.lang.javascript.psi.types.JSContext.STATIC;
  }
}
