package com.intellij.lang.javascript.psi.resolve;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyPropertyElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyStaticContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSUnwrapPromiseTypeElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluator {

  protected final JSEvaluateContext myContext;

  protected final JSTypeProcessor myTypeProcessor;

  static void applyContextAndProcessNamespace(@NotNull JSNamespace namespace,
                                              @NotNull JSEvaluateContext context,
                                              @Nullable PsiElement source,
                                              @NotNull JSTypeProcessor processor) {
    // The empty list is only chosen when the stack is already empty, in which case the loop below
    // never adds to it.
    List<JSApplyContextElement> elementsToApply =
      context.isJSElementsToApplyEmpty() ? ContainerUtil.emptyList() : new SmartList<>();
    // Consumes the leading instance, static and property elements from the stack, rewriting the
    // namespace for each one. The first element of any other kind stops the loop and is left on
    // the stack.
    while (!context.isJSElementsToApplyEmpty()) {
      final JSApplyContextElement peek = context.peekJSElementToApply();
      if (peek instanceof JSApplyInstanceContextElement) {
        namespace = JSNamedTypeFactory.copyWithJSContext(namespace, JSContext.INSTANCE);
      }
      else if (peek instanceof JSApplyStaticContextElement) {
        namespace = JSNamedTypeFactory.copyWithJSContext(namespace, JSContext.STATIC);
      }
      else if (peek instanceof JSApplyPropertyElement) {
        final String name = ((JSApplyPropertyElement)peek).getName();
        // After a property step the namespace names a member of the old one, so the old source
        // element no longer describes it.
        source = null; // source is no more valid for this namespace
        namespace = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create(name, namespace.getQualifiedName()),
                                                       JSContext.STATIC, null, namespace.isSourceStrict());
      }
      else {
        break;
      }
      //noinspection DataFlowIssue
      elementsToApply.add(context.popJSElementToApply());
    }
    // The namespace is reported only when every pending element could be folded into it. If an
    // unrecognised element remains, nothing is processed at all.
    if (context.isJSElementsToApplyEmpty()) {
      processor.processNamespace(namespace, context, source);
    }
    // push back the elements
    for (int i = elementsToApply.size() - 1; i >= 0; --i) {
      context.pushJSElementToApply(elementsToApply.get(i));
    }
  }

  /**
   * A null qualifier adds nothing and does not mark anything unknown.
   */
  protected void evaluateTypes(@Nullable JSExpression rawqualifier, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    if (rawqualifier == null) return;
    if (myTypeProcessor instanceof ResolveProcessor) {
      processItem(rawqualifier, place, expression -> doEvaluateTypes(rawqualifier, place));
    } else {
      evaluateCachedTypes(rawqualifier);
    }
  }

  private void doEvaluateTypes(JSExpression rawqualifier, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // A type given in an inline comment takes precedence over anything the expression itself would
    // yield.
    if (rawqualifier != null && isAstAccessAllowed(rawqualifier)) {
      final JSType typecast = evaluateTypeFromInlineComment(rawqualifier);
      if (typecast != null) {
        addType(typecast, null);
        return;
      }
    }

    if (rawqualifier instanceof JSDefinitionExpression) {
      rawqualifier = ((JSDefinitionExpression)rawqualifier).getExpression();
    }

    if (rawqualifier instanceof JSReferenceExpression refExpr) {
      // Only an unqualified reference containing the undefined keyword gets the undefined type.
      // Any other reference goes through normal resolution.
      if (refExpr.getQualifier() == null && rawqualifier.getNode().findChildByType(JSTokenTypes.UNDEFINED_KEYWORD) != null) {
        addType(new JSUndefinedType(JSTypeSourceFactory.createTypeSource(rawqualifier, true)), rawqualifier);
        return;
      }

      processRefExpr(refExpr);
    }
    else if (rawqualifier instanceof JSNewExpression) {
      evaluateNewExpressionTypes((JSNewExpression)rawqualifier, place);
    }
    else if (rawqualifier instanceof JSCallExpression) {
      evaluateCallExpressionTypes((JSCallExpression)rawqualifier, place);
    }
    else if (rawqualifier instanceof JSPrefixExpression) {
      JSPrefixExpression prefixExpression = (JSPrefixExpression)rawqualifier;
      final IElementType sign = prefixExpression.getOperationSign();

      String evaluatedType = null;
      JSType evaluatedJsType = null;
      if (JSTokenTypes.EXCL == sign || JSTokenTypes.DELETE_KEYWORD == sign) {
        evaluatedType = "boolean";
      }
      else if (JSTokenTypes.PLUS == sign ||
               JSTokenTypes.PLUSPLUS == sign ||
               JSTokenTypes.TILDE == sign ||
               JSTokenTypes.MINUSMINUS == sign ||
               JSTokenTypes.MINUS == sign) {
        // A literal with a sign, such as -1, keeps its literal type rather than widening to
        // number.
        if (JSSymbolUtil.isLiteralOrLiteralWithSign(prefixExpression)) {
          addTypeFromLiteralExpression(prefixExpression);
          return;
        }
        if (!DialectDetector.isActionScript(rawqualifier)) {
          addNumericOperatorType(prefixExpression.getExpression(), prefixExpression);
          return;
        }
        // ActionScript re-creates the operand's type by name as an instance type instead of
        // forcing number.
        final JSType type = getExpressionTypeInContext(prefixExpression.getExpression());
        if (type != null) evaluatedType = type.getTypeText();
      }
      else if (JSTokenTypes.TYPEOF_KEYWORD == sign) {
        if (!DialectDetector.isActionScript(rawqualifier)) {
          final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
          // Outside ActionScript, typeof yields a union of string literal types, one for each
          // value in TYPEOF_VALUES.
          evaluatedJsType = new JSCompositeTypeImpl(typeSource, ContainerUtil.map(
            JSCommonTypeNames.TYPEOF_VALUES,
            it -> JSStringLiteralTypeImpl.createType(it, typeSource)
          ));
        }
        else {
          evaluatedType = "string";
        }
      }
      else if (JSTokenTypes.AWAIT_KEYWORD == sign) {
        // The pushed unwrap element makes the operand's promise type resolve to its contents. It
        // is not popped here, and no type is added for the await expression itself.
        myContext.pushJSElementToApply(JSUnwrapPromiseTypeElement.INSTANCE);
        if (prefixExpression.getExpression() != null) {
          evaluateCachedTypes(prefixExpression.getExpression());
        }
        return;
      }

      if (evaluatedJsType != null) {
        addType(evaluatedJsType, rawqualifier);
      } else if (evaluatedType != null) {
        JSTypeSource source = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
        final JSType type = JSNamedTypeFactory.createType(evaluatedType, source, JSContext.INSTANCE);
        addType(type, rawqualifier);
      }
      else {
        // Any other prefix sign, or an ActionScript operand with no type, leaves the expression
        // unknown.
        myTypeProcessor.setUnknownElement(rawqualifier);
      }
    }
    else if (rawqualifier instanceof JSPostfixExpression) {
      JSPostfixExpression postfixExpression = (JSPostfixExpression)rawqualifier;
      IElementType sign = postfixExpression.getOperationSign();
      // Postfix signs other than ++ and -- add no type and do not mark the expression unknown.
      if (JSTokenTypes.PLUSPLUS == sign || JSTokenTypes.MINUSMINUS == sign) {
        if (DialectDetector.isActionScript(rawqualifier)) {
          simpleEvalType(rawqualifier, postfixExpression.getExpression());
        }
        else {
          addNumericOperatorType(postfixExpression.getExpression(), rawqualifier);
        }
      }
    }
    else if (rawqualifier instanceof JSBinaryExpression) {
      JSBinaryExpression binaryExpression = (JSBinaryExpression)rawqualifier;
      IElementType sign = binaryExpression.getOperationSign();
      JSExpression rOperand = binaryExpression.getROperand();
      JSExpression lOperand = binaryExpression.getLOperand();
      // If either operand is missing, the expression gets no type and is not marked unknown.
      if (lOperand == null || rOperand == null) {
        // invalid syntax
      }
      else if (sign == JSTokenTypes.AS_KEYWORD) {
        resolveAsBinaryOperationExpression(rawqualifier, rOperand);
      }
      else if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(sign) ||
               JSTokenTypes.EQUALITY_OPERATIONS.contains(sign) ||
               sign == JSTokenTypes.IS_KEYWORD) {
        addType(new JSBooleanType(true, JSTypeSourceFactory.createTypeSource(rawqualifier, false), JSTypeContext.INSTANCE), null);
      }
      else if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(sign) ||
               JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign) ||
               sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.OR || sign == JSTokenTypes.AND ||
               sign == JSTokenTypes.XOR || sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST ||
               sign == JSTokenTypes.MULTMULT) {
        // Division is numeric in every dialect because the && binds only to the grouped operators.
        // Those grouped operators are numeric only outside ActionScript, and in ActionScript they
        // fall through to evaluatePlusType.
        if (sign == JSTokenTypes.DIV ||
            (sign == JSTokenTypes.OR || sign == JSTokenTypes.AND || sign == JSTokenTypes.XOR || sign == JSTokenTypes.MINUS ||
             sign == JSTokenTypes.MULTMULT || JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign)) &&
            !DialectDetector.isActionScript(rawqualifier)) {
          // Only the left operand decides between bigint and number here.
          addNumericOperatorType(lOperand, rawqualifier);
        }
        else {
          final JSType lProcType = JSTypeUtils.getValuableType(getExpressionTypeInContext(lOperand));
          final JSType rProcType = JSTypeUtils.getValuableType(getExpressionTypeInContext(rOperand));

          if (sign == JSTokenTypes.OROR || sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.QUEST_QUEST) {
            // For ||, && and ??, both operand types are added, since the result can be either
            // operand.
            evaluateAndOrOrType(rawqualifier, sign, lProcType, rProcType);
          }
          else {
            evaluatePlusType(binaryExpression, lProcType, rProcType);
          }
        }
      }
      else if (JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS.contains(sign)) {
        JSTypeEvaluationResult result = null;

        // ActionScript types an assignment by its target first and falls back to the assigned
        // value. Other dialects use only the assigned value.
        if (DialectDetector.isActionScript(rawqualifier)) {
          result = getTypeEvaluationResultInContext(lOperand);
        }
        if (result == null) {
          result = getTypeEvaluationResultInContext(rOperand);
        }

        if (result != null) {
          for (JSTypeEvaluationResult.JSTypeEvaluationResultElement element : result.getResults()) {
            addTypeEvaluationResultElement(element);
          }
        }
        else {
          myTypeProcessor.setUnknownElement(rawqualifier);
        }
      }
      else if (JSTokenTypes.SHIFT_OPERATIONS.contains(sign)) {
        // The result of a shift takes the type of the left operand.
        simpleEvalType(rawqualifier, lOperand);
      }
    }
    else if (rawqualifier instanceof JSLiteralExpression) {
      addTypeFromLiteralExpression(rawqualifier);
    }
    else if (rawqualifier instanceof JSArrayLiteralExpression) {
      JSType type;
      JSArrayLiteralExpression literal = (JSArrayLiteralExpression)rawqualifier;
      if (!literal.isEmpty()) {
        type = getArrayTypeFromExpressions(literal, literal.getExpressionStream());
      } else {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
        // An empty literal has no elements to infer from, so TypeScript gets any[] and other
        // dialects get the named Array type.
        if (DialectDetector.isTypeScript(rawqualifier)) {
          type = new JSArrayTypeImpl(JSAnyType.get(rawqualifier, true), typeSource);
        } else {
          type = JSNamedTypeFactory.createType("Array", typeSource, JSContext.INSTANCE);
        }
      }

      addType(type, rawqualifier);

      // Besides the type, a resolve processor also receives the literal itself as a result.
      if (myTypeProcessor instanceof ResolveProcessor) {
        ((ResolveProcessor)myTypeProcessor).execute(rawqualifier, ResolveState.initial());
      }
    }
    else if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
      addType(getIndexedPropertyAccessType((JSIndexedPropertyAccessExpression)rawqualifier), rawqualifier);
    }
    else if (rawqualifier instanceof JSObjectLiteralExpression) {
      addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)rawqualifier, isAstAccessAllowed(rawqualifier));
    }
    else if (rawqualifier instanceof JSParenthesizedExpression) {
      evaluateTypes(((JSParenthesizedExpression)rawqualifier).getInnerExpression(), place);
    }
    else if (rawqualifier instanceof JSThisExpression) {
      final JSThisExpression thisExpression = (JSThisExpression)rawqualifier;
      processThisQualifierExpression(thisExpression);
    }
    else if (rawqualifier instanceof JSSuperExpression) {
      final JSClass jsClass = JSResolveUtil.getClassOfContext(rawqualifier);
      processSuperQualifierExpression((JSSuperExpression)rawqualifier, jsClass);
    }
    else if (rawqualifier instanceof JSFunctionExpression) {
      processFunction((JSFunctionExpression)rawqualifier);
    }
    else if (rawqualifier instanceof JSConditionalExpression) {
      JSConditionalExpression conditionalExpression = (JSConditionalExpression)rawqualifier;
      JSExpression thenPart = conditionalExpression.getThen();
      JSExpression elsePart = conditionalExpression.getElse();

      JSType thenType = getConditionalPartTypeOrAny(conditionalExpression, thenPart);
      JSType elseType = getConditionalPartTypeOrAny(conditionalExpression, elsePart);
      // When at least one branch has a type, the best common choice of the two is added. If
      // neither does, nothing is added and nothing is marked unknown.
      if (thenType != null || elseType != null) {
        JSType common = TypeScriptTypeRelations.getBestChoiceType(thenType, elseType, conditionalExpression);
        addType(common, conditionalExpression);
      }
    }
    else if (rawqualifier instanceof JSEmptyExpression) {
      // An empty expression evaluates to undefined.
      addType(new JSUndefinedType(JSTypeSourceFactory.createTypeSource(rawqualifier, false)), rawqualifier);
    }
    else if (!evaluateDialectSpecificTypes(rawqualifier)) {
      if (rawqualifier != null) myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  protected JSType evaluateTypeFromInlineComment(@NotNull JSExpression rawqualifier) {
    return JSDocumentationUtils.findTypeFromInlineComment(rawqualifier);
  }

  /**
   * The operand's type only picks bigint or number. For example, -x with x: bigint is bigint, and
   * -x with x: string is number.
   */
  private void addNumericOperatorType(JSExpression expressionToGetType, JSExpression evaluatedExpression) {
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(evaluatedExpression, true);
    final JSType expressionType = getExpressionTypeInContext(expressionToGetType);

    if (expressionType instanceof JSBigIntType) {
      addType(new JSBigIntType(true, typeSource, JSTypeContext.INSTANCE), evaluatedExpression);
    } else {
      addType(new JSNumberType(true, typeSource, JSTypeContext.INSTANCE), evaluatedExpression);
    }
  }

  protected void evaluatePlusType(@NotNull JSBinaryExpression binaryExpression, @Nullable JSType lProcType, @Nullable JSType rProcType) {
    JSType evaluatedType = null;
    // The type source is strict only in TypeScript.
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(binaryExpression, DialectDetector.isTypeScript(binaryExpression));

    // The order of checks matters. A string on either side wins, so 1 + "a" is string. Int with
    // uint gives int, and any other mix of numeric types gives number.
    if (lProcType instanceof JSStringType || rProcType instanceof JSStringType) {
      evaluatedType = new JSStringType(true, typeSource, JSTypeContext.INSTANCE);
    }
    else if (((lProcType instanceof JSIntType) || (lProcType instanceof JSUintType)) &&
             ((rProcType instanceof JSIntType) || (rProcType instanceof JSUintType))) {
      evaluatedType = new JSIntType(true, typeSource, JSTypeContext.INSTANCE);
    }
    else if (((lProcType instanceof JSNumberType) || (lProcType instanceof JSIntType) || (lProcType instanceof JSUintType)) &&
             ((rProcType instanceof JSNumberType) || (rProcType instanceof JSIntType) || (rProcType instanceof JSUintType))) {
      evaluatedType = new JSNumberType(true, typeSource, JSTypeContext.INSTANCE);
    }
    else if (lProcType instanceof JSBigIntType && rProcType instanceof JSBigIntType) {
      evaluatedType = new JSBigIntType(true, typeSource, JSTypeContext.INSTANCE);
    }

    if (evaluatedType != null) {
      addType(evaluatedType, binaryExpression);
    }
    else {
      myTypeProcessor.setUnknownElement(binaryExpression);
    }
  }

  protected void evaluateAndOrOrType(@NotNull JSExpression rawqualifier,
                                     @NotNull IElementType sign,
                                     @Nullable JSType lProcType,
                                     @Nullable JSType rProcType) {
    // Each side with a known type is added on its own. The expression is unknown only when both
    // sides are unknown.
    if (lProcType != null) {
      addType(lProcType, rawqualifier);
    }
    if (rProcType != null) {
      addType(rProcType, rawqualifier);
    }
    if (lProcType == null && rProcType == null) myTypeProcessor.setUnknownElement(rawqualifier);
  }

  protected JSType getIndexedPropertyAccessType(@NotNull JSIndexedPropertyAccessExpression rawqualifier) {
    return addComponentTypeFromArrayExpression(rawqualifier, rawqualifier.getQualifier());
  }

  protected void addTypeFromImportCall(@NotNull ES6ImportCall importCall) {
    // Only resolved targets that are JS files contribute a type. Other targets are skipped.
    for (PsiElement module : importCall.resolveReferencedElements()) {
      if (module instanceof JSFile) {
        addTypeFromModuleFile((JSFile)module, false);
      }
    }
  }
}
