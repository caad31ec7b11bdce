/*
 * Picks, for a completion position in the PSI tree, a filter that decides which candidate
 * declarations are offered, which count as partial results and which are shown with lowered
 * priority. forPlace inspects the place and returns either a shared static instance or a fresh
 * anonymous filter that captures facts computed once from that place. It separates extends and
 * implements lists, unqualified references (constructor names after new, TypeScript indexer types,
 * type versus expression positions, ActionScript versus other dialects), qualified references,
 * JSDoc tag values and literals. getContextKind classifies a place by its parent and preceding
 * token, and the per-place filters use that to drop value symbols in type declarations and
 * type-only symbols in expressions.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSCompletionPlaceFilter {

  /**
   * Keeps all three defaults: every element accepted, none partial, none lowered.
   */
  public static final JSCompletionPlaceFilter ANY = new JSCompletionPlaceFilter() {};
  @SuppressWarnings("ConstantConditions")
  private static final JSCompletionPlaceFilter JS_TYPE_CONTEXT = new JSTypeContextFilter() {};
  /**
   * Accepts what the strict filter accepts plus functions and variables whose context is not a
   * class, so class members are still rejected. Reading AS_STRICT_TYPE_CONTEXT before its
   * declaration is fine because it is only read when isAcceptable runs, after class
   * initialisation.
   */
  private static final JSCompletionPlaceFilter AS_TYPE_CONTEXT = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      if (AS_STRICT_TYPE_CONTEXT.isAcceptable(element)) {
        return true;
      }
      return !(element.getContext() instanceof JSClass) &&
             (element instanceof JSFunction || element instanceof JSVariable);
    }
  };
  /**
   * Only classes and packages pass, minus any element named IArguments.
   */
  private static final JSCompletionPlaceFilter AS_STRICT_TYPE_CONTEXT = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      return ((element instanceof JSClass) || (element instanceof JSPackage)) &&
             !"IArguments".equals(element.getName());
    }

    @Override
    public boolean isPartialResult(@NotNull JSPsiElementBase element) {
      return false;
    }
  };
  /**
   * Used for a class's extends list: interfaces and classes carrying the FINAL modifier are
   * rejected, while anything that is not a JSClass passes.
   */
  private static final JSCompletionPlaceFilter CLASS_FILTER = new JSCompletionPlaceFilter() {
    @Override
    boolean isAcceptable(@NotNull JSPsiElementBase element) {
      if (element instanceof JSClass) {
        JSClass aClass = (JSClass)element;
        if (aClass.isInterface()) return false;
        JSAttributeList list = aClass.getAttributeList();
        if (list != null && list.hasModifier(JSAttributeList.ModifierType.FINAL)) {
          return false;
        }
      }
      return true;
    }
  };
  private static final JSCompletionPlaceFilter INTERFACE_FILTER = new JSCompletionPlaceFilter() {
    @Override
    boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Elements that are not classes pass; a class passes only if it is an interface or a
      // TypeScriptTypeAlias.
      return !(element instanceof JSClass) || ((JSClass)element).isInterface() || element instanceof TypeScriptTypeAlias;
    }
  };
  private static final JSCompletionPlaceFilter TS_INDEXER_TYPE_FILTER = new JSCompletionPlaceFilter() {
    @Override
    boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Rejects every candidate, so nothing is offered at a TypeScript indexer type position.
      return false;
    }
  };
  private static final JSCompletionPlaceFilter AS_NEW_EXPRESSION_FILTER = new JSCompletionPlaceFilter() {
    @Override
    boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Rejects interfaces, and rejects functions directly inside a class unless they are
      // constructors or getters whose return type can be used after new.
      if ((element instanceof JSClass && ((JSClass)element).isInterface()) ||
          (element instanceof JSFunction && element.getParent() instanceof JSClass &&
           !((JSFunction)element).isConstructor() &&
           (!((JSFunction)element).isGetProperty() || !typeCanBePresentInNew(((JSFunction)element).getReturnType())))) {
        return false;
      }
      // A variable passes only if its JS type can be used after new.
      if (element instanceof JSVariable && !typeCanBePresentInNew(((JSVariable)element).getJSType())) {
        return false;
      }
      return true;
    }

    private boolean typeCanBePresentInNew(@Nullable JSType type) {
      // Only a non-null, non-any type whose text is exactly Class qualifies; for example a
      // variable typed Class passes, while an untyped variable (null type) fails.
      return type != null && !(type instanceof JSAnyType) && type.getTypeText().equals("Class");
    }
  };

  private static final JSCompletionPlaceFilter JS_NEW_EXPRESSION_FILTER = new JSCompletionPlaceFilter() {

    @Override
    boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Same acceptance as the JS type context, minus TypeScript compile-time types, which cannot
      // be instantiated.
      return JS_TYPE_CONTEXT.isAcceptable(element) && !isTypeScriptTypeOnlyContext(element);
    }

    @Override
    boolean isPartialResult(@NotNull JSPsiElementBase element) {
      return JS_TYPE_CONTEXT.isPartialResult(element);
    }

    @Override
    boolean isLoweredPriority(@NotNull JSPsiElementBase element) {
      // Classes keep normal priority; any other element is lowered unless getPossibleFunctionItem
      // returns a function item for it.
      if (element instanceof JSClass) return false;
      JSFunctionItem item = JSPsiImplUtils.getPossibleFunctionItem(element);
      return item == null;
    }
  };

  private static final JSCompletionPlaceFilter LITERAL_VALUE_FILTER = new JSCompletionPlaceFilter() {
    @Override
    boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // The base check always returns true, so this filter only drops TypeScript compile-time
      // types.
      return super.isAcceptable(element) && !isTypeScriptTypeOnlyContext(element);
    }
  };



  /**
   * Where a reference sits: a type declaration, a plain expression, or after a '<' that may be
   * either.
   */
  private static enum ContextKind {
    TypeDeclaration, Expression, TypeDeclarationOrExpression
  }

  /**
   * Default predicates; subclasses override only the ones they need.
   */
  boolean isAcceptable(@NotNull JSPsiElementBase element) {
    return true;
  }

  boolean isPartialResult(@NotNull JSPsiElementBase element) {
    return false;
  }

  boolean isLoweredPriority(@NotNull JSPsiElementBase element) {
    return false;
  }

  private static boolean isTypeScriptTypeOnlyContext(@NotNull JSPsiElementBase element) {
    // Only TypeScriptCompileTimeType elements count as usable solely in types.
    if (element instanceof TypeScriptCompileTimeType) return true;
    return false;
  }

  /**
   * True for variables other than TypeScript enum fields, and for functions and fields; these are
   * dropped where only a type can appear.
   */
  private static boolean isStrictlyNonTypeUsage(@NotNull JSPsiElementBase element) {
    if (element instanceof JSVariable) {
      return !(element instanceof TypeScriptEnumField);
    }
    if (element instanceof JSFunction) {
      return true;
    }
    if (element instanceof JSField) {
      return true;
    }
    return false;
  }


  public static JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    // Computed once; several branches below pick an ActionScript or a JS/TypeScript filter from
    // it.
    boolean inAS = DialectDetector.isActionScript(place);
    if (place instanceof JSReferenceExpression && place.getParent() instanceof JSReferenceListMember) {
      PsiElement listHolder = place.getParent().getParent();
      // A reference in an extends list gets a filter matching its owner: interfaces extend
      // interfaces, classes extend non-final classes, and an owner that is not a JSClass gets ANY.
      // Any other reference list gets INTERFACE_FILTER.
      if (JSElementTypes.EXTENDS_LISTS.contains(listHolder.getNode().getElementType())) {
        PsiElement jsClass = listHolder.getParent();
        if (jsClass instanceof JSClass) {
          return ((JSClass)jsClass).isInterface() ? INTERFACE_FILTER : CLASS_FILTER;
        }
        else {
          return ANY;
        }
      } else {
        return INTERFACE_FILTER;
      }
    } else if (place instanceof JSReferenceExpression && ((JSReferenceExpression)place).getQualifier() == null) {
      // Constructor-name completion is tested first, so after new it wins over the indexer and
      // type-context checks.
      if (ResolveProcessor.completeConstructorName(place)) {
        return inAS ? AS_NEW_EXPRESSION_FILTER : JS_NEW_EXPRESSION_FILTER;
      }
      if (TypeScriptPsiUtil.isTsIndexerType(place)) {
        return TS_INDEXER_TYPE_FILTER;
      }
      // Captured by the anonymous filter below, whose isPartialResult depends on it.
      final boolean inTypeContext = JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place);
      if (inAS) {
        if (inTypeContext) {
          return AS_STRICT_TYPE_CONTEXT;
        } else {
          return JSResolveUtil.isInPlaceWhereTypeCanBeDuringCompletion(place) ? AS_TYPE_CONTEXT: ANY;
        }
      } else {
        // The own declaration and import are resolved once here, so the per-element checks only
        // compare names.
        final JSVariable theVariableDefinedInsideTheScope = getOwnLetOrConstVariableDeclaration(place);
        final TypeScriptImportStatement theOwnImportInsideTheContext = getOwnImportStatement(place);
        final String variableName = theVariableDefinedInsideTheScope == null ? null : theVariableDefinedInsideTheScope.getName();
        final String ownImportName = theOwnImportInsideTheContext == null ? null : theOwnImportInsideTheContext.getName();
        final ContextKind contextKind = getContextKind(place);

        // A fresh instance per call, because it captures values computed from this place.
        return new JSTypeContextFilter() {
          @Override
          boolean isAcceptable(@NotNull JSPsiElementBase element) {
            // TypeDeclarationOrExpression applies neither of these two checks.
            if (contextKind == ContextKind.TypeDeclaration && isStrictlyNonTypeUsage(element)) {
              return false;
            }
            if (contextKind == ContextKind.Expression && isTypeScriptTypeOnlyContext(element)) {
              return false;
            }
            // skip the variable or import being declared here to prevent completing its own name
            return !skipSameVariable(element) && !skipSameImport(element);
          }

          private boolean skipSameImport(@NotNull JSPsiElementBase element) {
            if (element instanceof TypeScriptImportStatement) {
              // Without an import being declared at the place, no import is skipped; otherwise any
              // import with the same name is hidden.
              if (ownImportName == null) return false;

              final TypeScriptImportStatement importStatement = (TypeScriptImportStatement)element;
              return ownImportName.equals(importStatement.getName());
            }
            return false;
          }

          private boolean skipSameVariable(@NotNull JSPsiElementBase element) {
            if (element instanceof JSVariable) {
              // Any variable whose name equals the enclosing let or const variable's name is
              // skipped, not just that one declaration; for example inside let x = ..., every
              // candidate variable named x is hidden.
              if (variableName == null) return false;

              final JSVariable variable = (JSVariable)element;
              return variableName.equals(variable.getName());
            }
            return false;
          }

          @Override
          public boolean isPartialResult(@NotNull JSPsiElementBase element) {
            // Partial results are reported only in a type context, and then only if the inherited
            // check agrees.
            return inTypeContext && super.isPartialResult(element);
          }
        };
      }
    } else if (place instanceof JSReferenceExpression && ((JSReferenceExpression)place).getQualifier() != null) {
      // Qualified references get the same context checks but no self-name skipping and the default
      // isPartialResult.
      final ContextKind contextKind = getContextKind(place);
      return new JSCompletionPlaceFilter() {
        @Override
        boolean isAcceptable(@NotNull JSPsiElementBase element) {
          if (contextKind == ContextKind.TypeDeclaration && isStrictlyNonTypeUsage(element)) {
            return false;
          }
          if (contextKind == ContextKind.Expression && isTypeScriptTypeOnlyContext(element)) {
            return false;
          }
          return true;
        }
      };
    } else if (place instanceof JSDocTagValue) {
      // JSDoc tag values complete like a type position in the current dialect.
      return inAS ? AS_TYPE_CONTEXT : JS_TYPE_CONTEXT;
    } else if (place instanceof JSLiteralExpression) {
      return LITERAL_VALUE_FILTER;
    } else {
      return ANY;
    }
  }

  @Nullable
  private static TypeScriptImportStatement getOwnImportStatement(@NotNull PsiElement place) {
    TypeScriptImportStatement theOwnImportInsideTheContext = null;
    // Only an entity name that is a direct child of an import statement counts as that import's
    // own name.
    if (place instanceof TypeScriptEntityName && place.getParent() instanceof TypeScriptImportStatement) {
      theOwnImportInsideTheContext = (TypeScriptImportStatement)place.getParent();
    }
    return theOwnImportInsideTheContext;
  }

  private static ContextKind getContextKind(@NotNull PsiElement place) {
    ContextKind contextKind;
    // A parent JSTypeDeclaration makes the place a type position.
    if (place.getParent() instanceof JSTypeDeclaration) {
      contextKind = ContextKind.TypeDeclaration;
    } else {
      // a preceding '<' may open either a type argument list or a comparison
      final PsiElement prevSibling = place.getPrevSibling();
      // The previous sibling is checked for a '<' token; anything else, including no sibling,
      // means an expression.
      if (prevSibling != null && prevSibling.getNode().getElementType() == JSTokenTypes.LT) {
        contextKind = ContextKind.TypeDeclarationOrExpression;
      } else {
        contextKind = ContextKind.Expression;
      }
    }
    return contextKind;
  }

  @Nullable
  private static JSVariable getOwnLetOrConstVariableDeclaration(@NotNull PsiElement place) {
    // Uses the place itself when it is a variable, otherwise the nearest enclosing JSVariable.
    final JSVariable element = (place instanceof JSVariable ? (JSVariable)place : PsiTreeUtil.getParentOfType(place, JSVariable.class));
    if (element == null) {
      return null;
    } else {
      final JSVarStatement varStatement = element.getStatement();
      // A variable without a var statement yields null, so no name is skipped.
      if (varStatement == null) {
        return null;
      }

      final JSVarStatement.VarKeyword keyword = varStatement.getVarKeyword();
      // Only let and const declarations are returned; var and other keywords yield null.
      return keyword == JSVarStatement.VarKeyword.LET || keyword == JSVarStatement.VarKeyword.CONST ? element : null;
    }
  }
}
