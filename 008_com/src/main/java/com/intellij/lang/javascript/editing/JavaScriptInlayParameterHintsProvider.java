/*
 * Supplies inline parameter-name hints for JavaScript and TypeScript calls. getParameterHints
 * resolves the callee through TypeScriptSignatureChooser and picks one parameter list. With one
 * candidate it uses that function's parameters; with several, JSUtils chooses the overload for
 * this call. It then pairs arguments with parameters by position and adds a hint at each argument
 * that shouldInlineParameterName accepts. getHintInfo gives the platform a method name and
 * parameter names to match against the patterns from getDefaultBlackList. The single option, read
 * through getShowNameForAllArgsOption, widens which arguments get hints.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.hints.HintInfo;
import com.intellij.codeInsight.hints.InlayInfo;
import com.intellij.codeInsight.hints.InlayParameterHintsProvider;
import com.intellij.codeInsight.hints.Option;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptInlayParameterHintsProvider implements InlayParameterHintsProvider {
  /**
   * Off by default. When on, shouldInlineParameterName skips its argument-kind checks, so every
   * argument whose parameter is named and not destructuring gets a hint.
   */
  public static final Option NAMES_FOR_ALL_ARGS = new Option("js.only.show.names.for.all.args", "Show name for all arguments", false);
  /**
   * Each pattern gives an optional method-name pattern and a list of parameter-name patterns, with
   * * as a wildcard. The groups cover paired range names, key/value, format strings, messages,
   * module and error constructors, collection methods, logging and string methods.
   */
  private static final Set<String> DEFAULT_BLACKLIST = ContainerUtil.immutableSet("(begin*, end*)",
                                                                                  "(start*, end*)",
                                                                                  "(first*, last*)",

                                                                                  "(first*, second*)",
                                                                                  "(from*, to*)",
                                                                                  "(min*, max*)",
                                                                                  "(key, value)",

                                                                                  "(format, arg*)",

                                                                                  "(message)",
                                                                                  "(message, error)",

                                                                                  "require(*)",
                                                                                  "Error(*)",

                                                                                  "*.set*(*)",
                                                                                  "*.add(*)",
                                                                                  "*.push(*)",
                                                                                  "*.concat(*)",
                                                                                  "*.join(*)",
                                                                                  "*.forEach(*)",
                                                                                  "*.map(*)",
                                                                                  "*.reduce(*, *)",
                                                                                  "*.set(*,*)",
                                                                                  "*.filter(*)",
                                                                                  "*.get(*)",
                                                                                  "*.create(*)",

                                                                                  "*.log(*)",
                                                                                  "*.log(*, *)",
                                                                                  "*.error(*)",
                                                                                  "*.error(*, *)",
                                                                                  "*.debug(*)",
                                                                                  "*.debug(*, *)",

                                                                                  "*.append(*)",
                                                                                  "*.charAt(*)",
                                                                                  "*.charCodeAt(*)",
                                                                                  "*.indexOf(*, *)",
                                                                                  "*.lastIndexOf(*, *)",
                                                                                  "*.contains(*)",
                                                                                  "*.startsWith(*)",
                                                                                  "*.startsWith(*, *)",
                                                                                  "*.endsWith(*)",
                                                                                  "*.endsWith(*, *)");

  @Nullable
  @Override
  public HintInfo getHintInfo(@NotNull final PsiElement element) {
    // Resolution can yield several overloads. Only a single resolved function produces hint info,
    // so overloaded calls give null and are never matched against the blacklist.
    final List<? extends JSFunctionItem> psiElements = TypeScriptSignatureChooser.resolveFunctions(element);

    if (psiElements.size() == 1) {
      final JSFunctionItem psiElement = psiElements.get(0);
      if (psiElement == null) return null;

      final JSParameterItem[] parameters = psiElement.getParameters();
      // A function with no parameters yields no info, since there would be nothing for a pattern's
      // parameter list to match.
      if (parameters.length == 0) return null;
      final List<String> parameterNames = ContainerUtil.map(parameters, item -> item.getName());

      // A qualified name is preferred when the function has one. The callee text is used only as a
      // fallback for the TypeScript signature kinds below.
      final String qName = psiElement.getQualifiedName();
      if (qName != null) {
        return new HintInfo.MethodInfo(qName, parameterNames);
      }

      // TS call signatures and function types have no qualified name; use the callee name from the call expression
      if (psiElement instanceof TypeScriptCallSignature ||
          psiElement instanceof TypeScriptFunctionType) {
        // getHintInfo accepts any PsiElement. When the element is not call-like, tryCast gives
        // null and the method falls through to return null.
        final JSCallLikeExpression callLikeExpression = ObjectUtils.tryCast(element, JSCallLikeExpression.class);
        if (callLikeExpression != null) {
          final JSExpression expression = callLikeExpression.getMethodExpression();
          // Only a reference callee supplies a name. For `handler(a, b)`, where handler has a
          // function type, the info is named "handler". A callee such as `getFn()(a)` gives no
          // info.
          if (expression instanceof JSReferenceExpression) {
            final String name = ((JSReferenceExpression)expression).getReferenceName();
            if (name != null) {
              return new HintInfo.MethodInfo(name, parameterNames);
            }
          }
        }
      }
    }

    return null;
  }

  @NotNull
  @Override
  public List<Option> getSupportedOptions() {
    return ContainerUtil.list(getShowNameForAllArgsOption());
  }

  /**
   * getSupportedOptions and getParameterHints both read the option through this overridable
   * method, so an override changes what is offered and what is applied together.
   */
  protected Option getShowNameForAllArgsOption() {
    return NAMES_FOR_ALL_ARGS;
  }

  @NotNull
  @Override
  public List<InlayInfo> getParameterHints(@NotNull final PsiElement element) {
    // Any element other than a JSCallExpression gets no hints, including other call-like elements
    // that getHintInfo does accept.
    if (!(element instanceof JSCallExpression)) {
      return ContainerUtil.emptyList();
    }

    // The option is read once per call and applies to every argument of this call.
    boolean showAll = getShowNameForAllArgsOption().get();

    final JSCallExpression callExpression = (JSCallExpression) element;
    final List<? extends JSFunctionItem> functions = TypeScriptSignatureChooser.resolveFunctions(element);
    JSExpression[] arguments = callExpression.getArguments();
    final JSExpression methodExpression = callExpression.getMethodExpression();
    // Hints need both a resolved function and a callee expression; without either the result is
    // empty.
    if (functions.size() != 0 && methodExpression != null) {
      final JSParameterItem[] parameters;
      if (functions.size() == 1) {
        parameters = functions.get(0).getParameters();
      }
      else {
        // With several candidates, the parameter list comes from the overload JSUtils selects for
        // these arguments, not from the first candidate.
        parameters = JSUtils.getOverloadParameterList(callExpression, functions);
      }
      if (parameters.length == 0) return ContainerUtil.emptyList();
      // Surplus arguments or parameters are ignored. With 3 arguments and 2 parameters, only the
      // first two arguments are considered; with 1 argument and 2 parameters, only one is.
      final int toStop = Math.min(arguments.length, parameters.length);
      final List<InlayInfo> list = ContainerUtil.newArrayListWithCapacity(toStop);
      for (int i = 0; i < toStop; i++) {
        final JSExpression argument = arguments[i];
        final JSParameterItem parameter = parameters[i];
        // Each hint is anchored at its argument's text offset, so it appears just before that
        // argument.
        if (shouldInlineParameterName(argument, parameter, showAll)) list.add(createInlayInfo(argument, parameter));
      }
      return list;
    }
    return ContainerUtil.emptyList();
  }

  @NotNull
  public InlayInfo createInlayInfo(@NotNull final JSExpression argument,
                                   @NotNull final JSParameterItem parameter) {
    // notNullize turns a null name into an empty label. Through getParameterHints this cannot
    // happen, because shouldInlineParameterName already rejects empty names.
    return new InlayInfo(StringUtil.notNullize(parameter.getName()), argument.getTextOffset());
  }

  /**
   * Accepts a literal such as `42` or `"a"`, a prefix operator applied directly to a literal such
   * as `-1` or `!0`, and the bare reference `undefined`. `-x` and `foo` do not qualify.
   */
  static boolean isLiteralOrUndefined(final @Nullable PsiElement argument) {
    return argument instanceof JSLiteralExpression ||
           (argument instanceof JSPrefixExpression && ((JSPrefixExpression)argument).getExpression() instanceof JSLiteralExpression) ||
           (argument instanceof JSReferenceExpression && JSSymbolUtil.isAccurateReferenceExpressionName((JSReferenceExpression)argument, "undefined"));
  }

  /**
   * The checks run in a fixed order. Destructuring or unnamed parameters are never hinted, even
   * with the option on. Then the option accepts all remaining arguments. Then composite arguments
   * are hinted. Plain references such as `foo(x)` fall through to the literal test and get no
   * hint.
   */
  private static boolean shouldInlineParameterName(@NotNull final PsiElement argument,
                                                   @NotNull final JSParameterItem parameter,
                                                   final boolean showAll) {
    if (parameter instanceof JSDestructuringParameter) {
      return false;
    }
    String name = parameter.getName();
    if (StringUtil.isEmpty(name)) {
      return false;
    }
    if (showAll) {
      return true;
    }
    // `&&` binds tighter than `||`, so the null-name test applies only to function expressions.
    // Anonymous functions get a hint, but named function expressions fall through to the later
    // checks.
    if (argument instanceof JSBinaryExpression ||
        argument instanceof JSConditionalExpression ||
        argument instanceof JSObjectLiteralExpression ||
        argument instanceof JSArrayLiteralExpression ||
        argument instanceof JSFunctionExpression && ((JSFunctionExpression) argument).getName() == null) {
      return true;
    }

    // XML literal arguments get no hint. This test comes before isLiteralOrUndefined, so that
    // check never sees them.
    if (argument instanceof JSXmlLiteralExpression) {
      return false;
    }

    return isLiteralOrUndefined(argument);
  }

  @Override
  public String getBlacklistExplanationHTML() {
    return JSBundle.message("ts.inlay.hints.blacklist.pattern.explanation");
  }

  @NotNull
  @Override
  public Set<String> getDefaultBlackList() {
    // The same immutable set is returned on every call.
    return DEFAULT_BLACKLIST;
  }
}
