/*
 * Static factories that build element patterns for JavaScript PSI: string templates, tagged
 * templates selected by a dotted tag name, literals, arguments of named calls, and values assigned
 * to properties. Most factories attach an anonymous InitialPatternCondition that walks from the
 * candidate up its parent chain and returns false at the first mismatch, so a candidate matches
 * only if every structural step holds.
 */
package com.intellij.lang.javascript.patterns;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSPatterns extends PlatformPatterns {
  @NotNull
  public static JSElementPattern.Capture<JSStringTemplateExpression> stringTemplate() {
    return new JSElementPattern.Capture<>(JSStringTemplateExpression.class);
  }

  @NotNull
  public static JSElementPattern.Capture<ES6TaggedTemplateExpression> taggedTemplate(@NotNull ElementPattern<? extends JSExpression> tagPattern) {
    // The tag expression is checked as the first child of the tagged template.
    return new JSElementPattern.Capture<>(ES6TaggedTemplateExpression.class).withFirstChild(tagPattern);
  }

  @NotNull
  public static JSElementPattern.Capture<ES6TaggedTemplateExpression> taggedTemplate(@NotNull String tag) {
    // Splits on a literal dot, so "a.b.c" gives ["a", "b", "c"]. The parts are then compared with
    // the reference through JSSymbolUtil.
    final String[] parts = tag.split("\\.");

    final ElementPattern<JSReferenceExpression> expressionPattern = new JSElementPattern.Capture<>(
      new InitialPatternCondition<>(JSReferenceExpression.class) {
        @Override
        public boolean accepts(@Nullable Object o, ProcessingContext context) {
          // The superclass condition rejects objects that are not JSReferenceExpression instances
          // before the name comparison.
          if (!super.accepts(o, context)) {
            return false;
          }

          final JSReferenceExpression referenceExpression = o instanceof JSReferenceExpression ? (JSReferenceExpression)o : null;
          return JSSymbolUtil.isAccurateReferenceExpressionName(referenceExpression, parts);
        }
      }
    );
    return taggedTemplate(expressionPattern);
  }

  @NotNull
  public static JSElementPattern<?, ?> taggedString(@NotNull String tag) {
    // Matches the template inside a tagged template, not the tagged expression itself. For
    // example, with tag "html" it matches the template part of a call whose tag reference matches
    // "html".
    return stringTemplate().withParent(taggedTemplate(tag));
  }

  public static JSElementPattern.Capture<JSLiteralExpression> jsLiteralExpression() {
    return new JSElementPattern.Capture<JSLiteralExpression>(new InitialPatternCondition<JSLiteralExpression>(JSLiteralExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        // The only condition is the type check. No parent or content checks are made.
        return o instanceof JSLiteralExpression;
      }
    });
  }

  @NotNull
  public static JSElementPattern.Capture<JSExpression> jsExpression() {
    return new JSElementPattern.Capture<>(JSExpression.class);
  }

  @NotNull
  public static JSReferenceExpressionPattern jsReferenceExpression() {
    return new JSReferenceExpressionPattern();
  }

  public static JSElementPattern.Capture<JSExpression> jsArgument(final String functionName, final int index) {
    // An argCount of -1 accepts calls with any number of arguments.
    return jsArgument(functionName, index, -1);
  }

  public static JSElementPattern.Capture<JSExpression> jsArgument(final String functionName, final int index, final int argCount) {
    return new JSElementPattern.Capture<JSExpression>(new InitialPatternCondition<JSExpression>(JSExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (!(o instanceof JSExpression)) return false;
        // Walks from the expression up through the argument list to the call expression.
        final PsiElement parent = ((JSExpression)o).getParent();
        if (!(parent instanceof JSArgumentList)) return false;
        final PsiElement grandPa = parent.getParent();
        if (!(grandPa instanceof JSCallExpression)) return false;
        final JSExpression methodExpr = ((JSCallExpression)grandPa).getMethodExpression();
        if (!(methodExpr instanceof JSReferenceExpression)) return false;
        final String methodName = ((JSReferenceExpression)methodExpr).getReferencedName();
        // A null referenced name never matches.
        if (methodName == null || !methodName.equals(functionName)) return false;
        final JSExpression[] children = ((JSArgumentList)parent).getArguments();
        // Identity with children[index] ensures o sits at that exact position, and index < length
        // guards the array access. Example: jsArgument("f", 1, 2) matches y in f(x, y) but not in
        // f(x, y, z), because 3 != 2.
        return (argCount == -1 || argCount == children.length) && index < children.length && children[index] == o;
      }
    });
  }

  public static JSElementPattern.Capture<JSExpression> asAssignedValue(final String propertyName,
                                                                       final String className,
                                                                       final String... varNames) {
    return new JSElementPattern.Capture<JSExpression>(new InitialPatternCondition<JSExpression>(JSExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (!(o instanceof JSExpression)) return false;

        final PsiElement parent = ((JSExpression)o).getParent();
        if (!(parent instanceof JSAssignmentExpression)) return false;
        // Only files whose language is ECMA_SCRIPT_L4 are accepted.
        if (parent.getContainingFile().getLanguage() != JavaScriptSupportLoader.ECMA_SCRIPT_L4) return false;
        
        final JSAssignmentExpression assignmentExpression = (JSAssignmentExpression)parent;
        // o must be the right operand, so in a.b = c the match is c, never a.b.
        if (assignmentExpression.getROperand() != o) return false;

        JSExpression exp = assignmentExpression.getLOperand();
        // The left side must be a definition expression that wraps a reference whose name equals
        // propertyName.
        if (!(exp instanceof JSDefinitionExpression)) return false;

        exp = ((JSDefinitionExpression)exp).getExpression();
        if (!(exp instanceof JSReferenceExpression)) return false;

        final JSReferenceExpression refExp = (JSReferenceExpression)exp;
        if (!propertyName.equals(refExp.getReferencedName())) return false;

        // With varNames given, the qualifier (first child) must be a reference named one of them.
        // Example: {"btn"} accepts btn.label = x but rejects other.label = x and an unqualified
        // label = x. With no varNames, the qualifier is not checked.
        if (varNames.length > 0) {
          final PsiElement firstChild = refExp.getFirstChild();
          if (!(firstChild instanceof JSReferenceExpression)) return false;
          if (ArrayUtil.find(varNames, ((JSReferenceExpression)firstChild).getReferencedName()) < 0) return false;
        }
        
        // A null, empty, or "*" className skips resolution. Otherwise the property must resolve to
        // a setter whose parent is a JSClass with exactly this qualified name.
        if (className != null && className.length() > 0 && !className.equals("*")) {
          final PsiElement resolved = refExp.resolve();
          if (!(resolved instanceof JSFunction) || !((JSFunction)resolved).isSetProperty()) return false;
          
          final PsiElement jsClass = resolved.getParent();
          if (!(jsClass instanceof JSClass)) return false;
          
          if (!className.equals(((JSClass)jsClass).getQualifiedName())) return false;
        }

        return true;
      }
    });
  }
}
