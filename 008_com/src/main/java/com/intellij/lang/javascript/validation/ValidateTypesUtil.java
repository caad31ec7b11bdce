/*
 * Static checks that an ActionScript, TypeScript or JavaScript type checker runs on unary
 * operations, conditional expressions, assignments, equality comparisons, call signatures and
 * return statements. Each check method takes a PSI node and a JSTypeChecker, works out operand
 * types through JSResolveUtil, and reports mismatches back through the checker's assignability
 * check or its registerProblem. getHighlightTypeForTypeOrSignatureProblem sets how severe a report
 * is, and the quick fix factories hand off to JSFixFactory. The methods keep no state between
 * calls, so they can be called in any order.
 */
package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class ValidateTypesUtil {
  @NonNls public static final String FLASH_UTILS_DICTIONARY = "flash.utils.Dictionary";

  /**
   * Only ++, -- and unary + and - are checked, and only in files whose language is ECMA_SCRIPT_L4
   * or a kind of it. The operand is checked against a Number type built on the spot with the
   * operand as its type source. A null operand is skipped.
   */
  static void checkNumericTypesInUnaryOperation(final IElementType operationSign,
                                                final JSExpression expression,
                                                final JSTypeChecker typeChecker) {
    if (expression != null && (JSTokenTypes.PLUSPLUS == operationSign ||
        JSTokenTypes.MINUSMINUS == operationSign || JSTokenTypes.PLUS == operationSign || JSTokenTypes.MINUS == operationSign)
       ) {
      final PsiFile containingFile = expression.getContainingFile();

      if (containingFile.getLanguage().isKindOf(JavaScriptSupportLoader.ECMA_SCRIPT_L4)) {
        final JSType numberType = JSNamedType.createType("Number", JSTypeSourceFactory.createTypeSource(expression, true), JSContext.INSTANCE);
        typeChecker.checkExpressionIsAssignableToTypeAndReportError(expression, numberType,
                                                                        "javascript.expression.type.implicitly.coerced.to.unrelated.type",
                                                                        null, false);
      }
    }
  }

  /**
   * In ActionScript files, both branches of a conditional are checked on their own against the
   * type the context expects. An example is `var s:String = c ? 1 : "a"`, where each branch is
   * tested against String. The method returns early when either branch is missing or no expected
   * type is found.
   */
  static void checkTypesInConditionalExpr(JSConditionalExpression node, JSTypeChecker typeChecker) {
    final JSExpression thenBranch = node.getThen();
    final JSExpression elseBranch = node.getElse();

    if (thenBranch == null || elseBranch == null) return;

    final PsiFile containingFile = node.getContainingFile();

    if (containingFile.getLanguage().isKindOf(JavaScriptSupportLoader.ECMA_SCRIPT_L4)) {
      final JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(node);
      if (expectedType != null) {
        // When String is expected but the conditional is an operand of a string `+`, the result is
        // converted to a string anyway, so neither branch is reported.
        if ("String".equals(expectedType.getTypeText())) {
          if (isInStringConcatenation(node)) return;
        }

        typeChecker.checkExpressionIsAssignableToTypeAndReportError(
          elseBranch, expectedType,
          "javascript.expression.type.implicitly.coerced.to.unrelated.type",
          null,
          false);

        typeChecker.checkExpressionIsAssignableToTypeAndReportError(
          thenBranch, expectedType,
          "javascript.expression.type.implicitly.coerced.to.unrelated.type",
          null,
          false);
      }
    }
  }

  /**
   * Climbs past any enclosing parentheses to the first real parent. A conditional nested inside
   * another conditional takes on the outer one's answer through recursion. The answer is true only
   * when that parent is a `+` whose left operand has the qualified type String.
   */
  private static boolean isInStringConcatenation(final JSConditionalExpression node) {
    PsiElement parent = node.getParent();

    while(parent instanceof JSParenthesizedExpression) {
      parent = parent.getParent();
    }

    if (parent instanceof JSConditionalExpression) {
      return isInStringConcatenation((JSConditionalExpression)parent);
    }
    else if (parent instanceof JSBinaryExpression) {
      final IElementType sign = ((JSBinaryExpression)parent).getOperationSign();
      if (sign == JSTokenTypes.PLUS) {
        final String type = JSResolveUtil.getQualifiedExpressionType(((JSBinaryExpression)parent).getLOperand(), node.getContainingFile());
        if ("String".equals(type)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Assignments use the shared binary check with the assignment mismatch message key.
   */
  public static void checkTypesInAssignment(JSAssignmentExpression node, final JSTypeChecker typeChecker) {
    checkAssignableTypesInBinaryExpression(node, typeChecker, "javascript.assigned.expression.type.mismatch");
  }

  /**
   * Checks that the right operand fits the left operand's type and reports through the checker. It
   * does nothing when either operand is missing, when the left type is unknown or not strict, and
   * in the cases filtered out below.
   */
  private static void checkAssignableTypesInBinaryExpression(
    JSBinaryExpression node,
    final JSTypeChecker typeChecker,
    final String problemKey
  ) {
    final JSExpression lOperand = node.getLOperand();
    if (lOperand == null) {
      return;
    }

    final JSExpression rOperand = node.getROperand();
    if (rOperand == null) {
      return;
    }


    // For a defining reference on the left, a reference that resolves to the definition itself is
    // checked only if its type comes from a comment. A reference that resolves to a type owner is
    // checked only if that owner asks for type checking.
    if (lOperand instanceof JSDefinitionExpression) {
      final JSExpression innerExpression = ((JSDefinitionExpression)lOperand).getExpression();
      if (innerExpression instanceof JSReferenceExpression) {
        final PsiElement resolve = ((JSReferenceExpression)innerExpression).resolve();
        if (resolve == lOperand) {
          final JSType type = ((JSDefinitionExpression)lOperand).getJSType();
          if (type == null || !(type.getSource().getSourceElement() instanceof PsiComment)) {
            return;
          }
        }
        else if (resolve instanceof JSTypeOwner) {
          if (!((JSTypeOwner)resolve).requiresTypeChecking()) {
            return;
          }
        }
      }
    }

    JSType jsType = JSResolveUtil.getExpressionJSType(lOperand);

    // In TypeScript the left type is first passed through getValuableType, and that result is what
    // gets compared and reported.
    final JSType jsType1 = DialectDetector.isTypeScript(lOperand) ? JSTypeUtils.getValuableType(jsType) : jsType;
    if (jsType1 == null) return;
    if ((jsType1 instanceof JSStringType || "XMLList".equals(jsType1.getTypeText())) && node.getOperationSign() == JSTokenTypes.PLUSEQ) {
      return; // we cannot deduce exact type (e.g. when string/xmllist built dynamically) in that case and assume it is ok to assign to it
      // even if knowing on exact type it would be forbidden
    }
    JSTypeSource source = jsType1.getSource();

    // Only strict type sources are reported, so inferred, non-strict left types never raise a
    // mismatch here.
    if (source.isStrict()) {
      PsiElement sourceElement = source.getSourceElement();
      // The variable passed to the checker is taken in order from three places: the type's source
      // element if it is a variable, then that element's context if that is a variable, then the
      // variable the left reference resolves to.
      JSVariable variableToFixTypeOf =
        sourceElement instanceof JSVariable
        ? (JSVariable)sourceElement

        : (sourceElement != null && sourceElement.getContext() instanceof JSVariable
           ? (JSVariable)sourceElement.getContext()
           :null);

      if (variableToFixTypeOf == null && lOperand instanceof JSDefinitionExpression) {
        final JSExpression expression1 = ((JSDefinitionExpression)lOperand).getExpression();

        if (expression1 instanceof JSReferenceExpression) {
          PsiElement element = ((JSReferenceExpression)expression1).resolve();
          if (element instanceof JSVariable) {
            variableToFixTypeOf = (JSVariable)element;
          }
        }
      }

      typeChecker.checkExpressionIsAssignableToTypeAndReportError(
        rOperand,
        jsType1,
        problemKey,
        variableToFixTypeOf,
        false);
    }
  }

  /**
   * A single-line argument list is highlighted as a whole. For a list that spans lines, the last
   * leaf of the method expression is used instead, such as `foo` in `a.foo(`, which keeps the
   * highlight on one line. The first child of the call is the fallback when there is no method
   * expression.
   */
  @NotNull
  public static PsiElement getPlaceForSignatureProblem(JSCallExpression node, @Nullable JSArgumentList argumentList) {
    if (argumentList != null && !argumentList.textContains('\n')) return argumentList;

    JSExpression expression = node.getMethodExpression();
    if (expression != null) return PsiTreeUtil.lastChild(expression);
    return PsiTreeUtil.firstChild(node);
  }

  /**
   * Returns the minimum argument count, the maximum argument count and whether a rest parameter
   * exists. For `(a, b?, c, ...r)`: a makes min 1, b sets hasOptional, c is not counted because
   * hasOptional stays set, and r makes max Integer.MAX_VALUE. The result is (1, MAX_VALUE, true).
   */
  public static Trinity<Integer,Integer,Boolean> getMinMaxParameters(final JSParameterItem[] parameters) {
    boolean hasRest = false;
    boolean hasOptional = false;
    int minParameterLength = 0;
    int maxParameterLength = parameters.length;
    Set<JSDestructuringObject> destructingObjectParams = new HashSet<JSDestructuringObject>();
    int paramInsideObjectCount = 0;

    for (JSParameterItem parameter : parameters) {
      if (parameter instanceof JSParameter) {
        // The nearest enclosing destructuring object or parameter list is looked up, so only
        // parameters nested in a destructuring pattern inside the list are grouped by their
        // object.
        final PsiElement parent =
          PsiTreeUtil.getParentOfType(((JSParameter)parameter), JSDestructuringObject.class, JSParameterList.class);
        if (parent instanceof JSDestructuringObject) {
          destructingObjectParams.add((JSDestructuringObject)parent);
          paramInsideObjectCount++;
        }
      }

      hasOptional |= parameter.isOptional();

      if (parameter.getTypeDecorator().isRest() ){
        hasRest = true;
        maxParameterLength = Integer.MAX_VALUE;
      } else if (!hasOptional) {
        ++minParameterLength;
      }
    }
    // Each destructuring object counts once toward the minimum. For `({x, y}, z)` with x and y
    // given as separate items, the loop counts 3, two items share one object, and 3 - (2 - 1) = 2.
    minParameterLength -= (paramInsideObjectCount - destructingObjectParams.size());
    return Trinity.create(minParameterLength,maxParameterLength,hasRest);
  }

  /**
   * Thin wrappers over JSFixFactory. changeTypeFix takes a message key from the JavaScript
   * resource bundle for the fix name.
   */
  public static LocalQuickFix jsInsertCastFix(final String type, @NotNull JSExpression expression) {
    return JSFixFactory.getInstance().jsInsertCastFix(type,expression);
  }

  protected static LocalQuickFix changeTypeFix(JSNamedElement var, final String expressionType,
                                               @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String nameKey) {
    return JSFixFactory.getInstance().changeTypeFix(var, expressionType, nameKey);
  }

  /**
   * Offers a fix that makes the actual class inherit from the expected one. It returns null when
   * the expected name is one of JSCommonTypeNames.ALL, when either name does not resolve to a
   * class, when the actual class is in a library, or when the expected class is final.
   */
  @Nullable
  public static LocalQuickFix tryCreateInheritanceFix(String expectedType, String actualType, final PsiElement context) {
    if (ArrayUtil.contains(expectedType, JSCommonTypeNames.ALL)) return null;
    PsiElement expectedClass = JSResolveUtil.findType(expectedType, context, true);

    if (!(expectedClass instanceof JSClass)) return null;
    PsiElement actualClass = JSResolveUtil.findType(actualType, context, true);
    if (!(actualClass instanceof JSClass)) return null;
    if (JSProjectUtil.isInLibrary(actualClass)) return null;
    JSAttributeList attributeList = ((JSClass)expectedClass).getAttributeList();
    if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.FINAL)) return null;
    // A class cannot take a second superclass. So when the expected type is a class and the actual
    // class already extends something other than Object, no fix is offered.
    if (!((JSClass)expectedClass).isInterface() && ((JSClass)actualClass).getSuperClasses().length > 0 &&
        !JSResolveUtil.isObjectClass(((JSClass)actualClass).getSuperClasses()[0])) {

      return null;
    }

    // An interface cannot extend a class, so no fix is offered for that pairing either.
    if (!((JSClass)expectedClass).isInterface() && ((JSClass)actualClass).isInterface()) {
      return null;
    }

    return createInheritanceFix((JSClass)expectedClass, actualClass);
  }

  private static LocalQuickFix createInheritanceFix(final JSClass expectedClass, final PsiElement actualClass) {
    return JSFixFactory.getInstance().createInheritanceFix(expectedClass, actualClass);
  }

  /**
   * True only for a literal whose first token is `null`, typed `*`, going into Number, int or
   * uint. An example is `i == null` with `i:int`.
   */
  public static boolean checkIfNullIsAssignedToNumeric(final JSExpression expr, final String type, final String expressionType) {
    if ("*".equals(expressionType) &&
        expr instanceof JSLiteralExpression &&
        expr.getFirstChild().getNode().getElementType() == JSTokenTypes.NULL_KEYWORD) {

      if ("Number".equals(type) || "int".equals(type) || "uint".equals(type)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when one side's type comes from a parameter in plain JS and the other side is null or
   * undefined, as in `if (p === undefined)`. Because && binds tighter than ||, the two halves
   * cover either operand order.
   */
  private static boolean isParameterTypeValidityCheck(@NotNull JSType lOpType, @NotNull JSType rOpType) {
    JSTypeSource lOpTypeSource = lOpType.getSource();
    JSTypeSource rOpTypeSource = rOpType.getSource();

    return lOpTypeSource.getLanguage() == JSTypeSource.SourceLanguage.JS &&
           lOpTypeSource.getSourceElement() instanceof JSParameter &&
           (rOpType instanceof JSNullType ||
            rOpType instanceof JSUndefinedType) ||

           rOpTypeSource.getLanguage() == JSTypeSource.SourceLanguage.JS &&
           rOpTypeSource.getSourceElement() instanceof JSParameter &&
           (lOpType instanceof JSNullType ||
            lOpType instanceof JSUndefinedType);
  }

  /**
   * Only exact ECMA_SCRIPT_L4 files get an error here, not dialects that are merely a kind of it.
   * TypeScript nodes get an error only when their file is a JSFile, and every other case returns
   * null.
   */
  @Nullable
  public static ProblemHighlightType getHighlightTypeForTypeOrSignatureProblem(@NotNull PsiElement node) {
    final Language language = node.getContainingFile().getLanguage();

    if (language == JavaScriptSupportLoader.ECMA_SCRIPT_L4) {
      return ProblemHighlightType.GENERIC_ERROR;
    }
    else if (DialectDetector.isTypeScript(node)) {
      if (!(node.getContainingFile() instanceof JSFile)) {
        return null;
      }
      return ProblemHighlightType.GENERIC_ERROR;
    }
    return null;
  }

  /**
   * Builds the removal fix from the element's AST node and the given message key.
   */
  public static LocalQuickFix removeASTNodeFix(final PsiElement expression, final String propKey) {
    return JSFixFactory.getInstance().removeASTNodeFix(propKey, expression.getNode());
  }

  public static void checkTypesInComparison(@NotNull JSBinaryExpression node, @NotNull final JSTypeChecker checker) {
    final IElementType sign = node.getOperationSign();
    // Only the four equality operators are checked. Relational and arithmetic operators return at
    // once.
    if (sign != JSTokenTypes.EQEQ &&
        sign != JSTokenTypes.NE &&
        sign != JSTokenTypes.EQEQEQ &&
        sign != JSTokenTypes.NEQEQ) {
      return;
    }

    final JSExpression lOperand = node.getLOperand();
    final JSExpression rOperand = node.getROperand();
    if (lOperand == null || rOperand == null) return; // parse error

    final boolean ecma = DialectDetector.isActionScript(node);
    // One cached processing context is shared by every assignability test in this method for the
    // same node.
    ProcessingContext context = JSTypeComparingContextService.getProcessingContextWithCache(node);
    JSType lOpType = JSTypeUtils.unwrapDecorations(JSResolveUtil.getExpressionJSType(lOperand));
    // An unknown or any-typed left operand leaves nothing to compare. On the right, only an
    // unknown type stops the check.
    if (lOpType == null || lOpType instanceof JSAnyType) {
      return;
    }
    JSType rOpType = JSTypeUtils.unwrapDecorations(JSResolveUtil.getExpressionJSType(rOperand));
    if (rOpType == null) return;

    JSTypeSource lOpTypeSource = lOpType.getSource();
    JSTypeSource rOpTypeSource = rOpType.getSource();

    // The types count as compatible when either source is not strict or the right type is
    // assignable to the left. In that case only the ActionScript null-to-numeric comparison is
    // still reported, as a coercion warning.
    if (!lOpTypeSource.isStrict() || !rOpTypeSource.isStrict() || JSResolveUtil.isAssignableJSType(lOpType, rOpType, context)) {
      if (ecma && checkIfNullIsAssignedToNumeric(rOperand, lOpType.getTypeText(), rOpType.getTypeText())) {
        final String message = JSBundle.message(
          "javascript.expression.type.implicitly.coerced.to.unrelated.type",
          lOpType.getTypeText(JSType.TypeTextFormat.PRESENTABLE),
          rOpType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
        );

        //noinspection SSBasedInspection
        checker.registerProblem(rOperand, message, getHighlightTypeForTypeOrSignatureProblem(lOperand));
      }
    }
    else if (rOpType instanceof JSBooleanType) {
      return;
    }
    else if (isParameterTypeValidityCheck(lOpType, rOpType)) {
      return;
    }
    else {
      // === and !== do no coercion, so the loose-comparison escape below applies only to == and
      // !=.
      boolean strictComparison = sign == JSTokenTypes.EQEQEQ || sign == JSTokenTypes.NEQEQ;

      // With == and !=, object, string, number, null and undefined coerce into each other, as in
      // `"1" == 1`. When both sides are only such types, or unions of them, nothing is reported.
      if (!strictComparison &&
          isSkippableForNonStrictBinaryComparison(lOpType) &&
          isSkippableForNonStrictBinaryComparison(rOpType)) {
        return;
      }

      // interfaces can normally derive from Object, we cannot check it so handle AS separately
      if (DialectDetector.isActionScript(node)) {
        final JSClass rOpTypeClass = rOpType.resolveClass();
        if (rOpTypeClass != null && rOpTypeClass.isInterface()) {
          return;
        }
        final JSClass lOpTypeClass = lOpType.resolveClass();
        if (lOpTypeClass != null && lOpTypeClass.isInterface()) {
          return;
        }
      }

      // The expanded forms are used for the shape tests below, while the assignability test still
      // uses the original types.
      final JSType rExpanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(rOpType);
      final JSType lExpanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(lOpType);

      // Union against union and any generic parameter are not judged here and are skipped.
      if ((lExpanded instanceof JSUnionType && rExpanded instanceof JSUnionType) ||
          rExpanded instanceof JSGenericParameterImpl ||
          lExpanded instanceof JSGenericParameterImpl) {
        return;
      }

      // The earlier test checked right-to-left assignability, and this one checks the reverse.
      // Comparing a subtype with its supertype in either order therefore passes.
      if (JSResolveUtil.isAssignableJSType(rOpType, lOpType, context)) {
        return;
      }

      final boolean r;

      // The right side is tried first when it is primitive. Otherwise the left side is tried, and
      // two non-primitive types that reach this point are reported.
      if (rExpanded instanceof JSPrimitiveType) { // compare primitive versions first
        r = checkPrimitiveTypeCompatibility((JSPrimitiveType)rExpanded, lExpanded, context);
      }
      else if (lExpanded instanceof JSPrimitiveType) {
        r = checkPrimitiveTypeCompatibility((JSPrimitiveType)lExpanded, rExpanded, context);
      }
      else {
        r = false;
      }

      if (r) return;

      LocalQuickFix[] fixes = LocalQuickFix.EMPTY_ARRAY;

      // The cast fix is offered only in ActionScript, and it casts the right operand to the left
      // operand's type text.
      if (ecma) {
        fixes = new LocalQuickFix[]{jsInsertCastFix(lOpType.getTypeText(), rOperand)};
      }

      final String message = JSBundle
        .message(
          "js.incompatible.types.comparison.message",
          JSTypeGuardChecker.isNegativeSign(sign) ? 1:0,
          lOpType.getTypeText(JSType.TypeTextFormat.PRESENTABLE),
          rOpType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
        );

      // The problem is anchored on the operator token rather than on the whole expression.
      checker.registerProblem(
        node.getNode().findChildByType(sign).getPsi(),
        message,
        getHighlightTypeForTypeOrSignatureProblem(node),
        fixes
      );
    }
  }

  /**
   * Unions qualify only when every member qualifies, which the method checks by calling itself on
   * each member. Null fails every instanceof test, which matches the contract.
   */
  @Contract("null -> false")
  private static boolean isSkippableForNonStrictBinaryComparison(@Nullable JSType lOpType) {
    return lOpType instanceof JSObjectType ||
           lOpType instanceof JSStringType ||
           lOpType instanceof JSNumberType ||
           lOpType instanceof JSNullType ||
           lOpType instanceof JSUndefinedType ||
           (lOpType instanceof JSUnionType &&
            ((JSUnionType)lOpType).getTypes().stream().allMatch(ValidateTypesUtil::isSkippableForNonStrictBinaryComparison));
  }

  /**
   * Walks the expanded components of toCompare and skips those that are not primitive. It is true
   * when any primitive component is assignable to primitiveType in either direction.
   */
  private static boolean checkPrimitiveTypeCompatibility(@NotNull JSPrimitiveType primitiveType, @NotNull JSType toCompare, @NotNull ProcessingContext context) {
    final Ref<Boolean> result = Ref.create(false);

    JSTypeUtils.processExpandedType(type -> {
      // Once a match is found, the processor returns false so the walk stops and the true result
      // is not overwritten.
      if (result.get()) return false;

      if (type instanceof JSPrimitiveType) {
        result.set(JSResolveUtil.isAssignableJSType(type, primitiveType, context) || JSResolveUtil.isAssignableJSType(primitiveType, type, context));
      }
      return true;
    }, toCompare, false, true, true);
    return result.get();
  }

  /**
   * A parameter counts as required unless it is rest or has an initializer. Other optional markers
   * are not consulted, and an empty parameter list gives false.
   */
  public static boolean hasRequiredParameters(final JSFunction method) {
    for (JSParameterListElement p : method.getParameters()) {
      if (!p.isRest() && !p.hasInitializer()) return true;
    }
    return false;
  }

  /**
   * Decides whether a return without a value fits the declared type. TypeScript always passes. In
   * an async function a Promise type is judged by its component, so `Promise<void>` passes through
   * void, and a Promise with no component passes outright.
   */
  public static boolean emptyReturnIsAcceptable(@NotNull JSFunction function, @NotNull JSType type) {
    if (DialectDetector.isTypeScript(function)) return true;

    if (ES6PsiUtil.isAsyncContext(function) &&
        JSTypeUtils.isPromiseType(type)) {

      JSType componentType = JSTypeUtils.getPromiseComponentTypeOrNull(JSTypeUtils.getValuableType(type));
      if (componentType == null) return true;
      return emptyReturnIsAcceptable(function, componentType);
    }

    // In a generator, the iterable component is checked when it exists and differs from the type
    // itself, which avoids recursing on the same type.
    if (ES6PsiUtil.isGeneratorContext(function)) {
      JSType componentType = JSTypeUtils.getIterableComponentType(type);
      if (type != componentType && componentType != null) return emptyReturnIsAcceptable(function, componentType);
    }

    // A fresh undefined type, with the function as its source, stands for the missing return value
    // in the assignability test below.
    final JSType undefinedType = new JSUndefinedType(JSTypeSourceFactory.createTypeSource(function));
    type = JSTypeUtils.getValuableType(type);

    final JSCompositeTypeImpl compositeType = type instanceof JSCompositeTypeImpl ? (JSCompositeTypeImpl)type : null;

    // A composite type passes when any member passes, such as `number|void` passing through its
    // void member.
    if (compositeType != null) {

      final List<JSType> components = compositeType.getTypes();
      for (JSType component : components) {
        if (emptyReturnIsAcceptable(function, component)) return true;
      }
    }

    if (type instanceof JSAnyType || type instanceof JSVoidType) return true;

    // Object is excluded on purpose. Other types pass if they accept undefined directly and their
    // substitute either takes undefined without coercion or is code-based.
    if (!(type instanceof JSObjectType) && type.isDirectlyAssignableType(undefinedType, new ProcessingContext())) {

      JSType substitute = type.substitute();

      if (JSTypeUtils.typeCanBeAssignedWithoutCoercion(substitute, undefinedType) || substitute instanceof JSCodeBasedType) {
        return true;
      }
    }

    return false;
  }
}
