/*
 * Works out the type that the surrounding code expects at one expression's position, for
 * completion and inference. findExpectedType first asks framework handlers for the language, then
 * visits the expression's PSI parent, and the visit method for that node kind writes myResult.
 * Many visits climb one level by asking the dialect factory for a fresh evaluator on an enclosing
 * expression, so an outer expected type flows down into operands, array elements, object property
 * values and return expressions. The JSExpectedTypeKind value chooses between the stricter
 * EXPECTED rules and the contextual rules. For CONTEXTUAL, a final step wraps unions as contextual
 * unions.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationProcessor;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeWithSignature;
import com.intellij.lang.javascript.ecmascript6.types.TypeScriptOverloadContextualType;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSContextualUnionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Protected non-final methods (evaluateIndexedAccessType, fixResultForOrOrRightOp, calcFunctions,
 * findRestParameterExpectedType, createNamedType) are the points a subclass can replace, and
 * findExpectedTypeWithNewEvaluator obtains each nested evaluator from the dialect factory.
 */
public class ExpectedTypeEvaluator extends JSElementVisitor {
  /**
   * Several visits return at once unless this is EXPECTED, and others branch on isContextual() or
   * on the CONTEXTUAL_WITH_OVERLOADS and CONTEXTUAL_FOR_INFERENCE values.
   */
  protected final JSExpectedTypeKind myExpectedTypeKind;
  /**
   * Holds the expression whose expected type is wanted, and visits compare children against it by
   * identity with ==.
   */
  protected final JSExpression myParent;

  /**
   * The PSI parent of the expression, and the node that findExpectedType dispatches on, so it must
   * not be null.
   */
  protected final PsiElement myGrandParent;
  /**
   * Null means no expected type was found. Some visits read it after setting it (conditional,
   * binary, array literal, call), and findExpectedType never clears it, so a second call on the
   * same instance starts from the previous value.
   */
  protected JSType myResult;

  public ExpectedTypeEvaluator(final JSExpression expression, JSExpectedTypeKind expectedTypeKind) {
    myParent = expression;
    myExpectedTypeKind = expectedTypeKind;
    myGrandParent = myParent.getParent();
  }

  /**
   * Builds a new evaluator through the dialect factory for an enclosing node and runs it. This
   * recursion climbs one PSI level per call and stops when a visit does not recurse.
   */
  private static JSType findExpectedTypeWithNewEvaluator(JSExpression parent, JSExpectedTypeKind kind) {
    return JSDialectSpecificHandlersFactory
      .forElement(parent)
      .newExpectedTypeEvaluator(parent, kind)
      .findExpectedType();
  }

  @Nullable
  public final JSType findExpectedType() {
    final Language language = myParent.getLanguage();
    // Framework handlers registered for the language are tried in order, and the first non-null
    // answer wins and skips the visitor and convertToContextual entirely.
    final JSType typeFromFramework = JSFrameworkSpecificHandlersFactory.EP_NAME
      .allForLanguage(language).stream()
      .map(factory -> factory.findExpectedType(myParent, myExpectedTypeKind))
      .filter(Objects::nonNull)
      .findFirst().orElse(null);

    if (typeFromFramework != null) return typeFromFramework;

    // Dispatches to the visit method for the parent's node kind. A node kind with no override here
    // leaves myResult null.
    myGrandParent.accept(this);
    return convertToContextual(myResult);
  }

  @Nullable
  private JSType convertToContextual(@Nullable JSType type) {
    // This compares with == against CONTEXTUAL only, so the other contextual kinds return the type
    // unchanged.
    if (myExpectedTypeKind == JSExpectedTypeKind.CONTEXTUAL) {
      JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);

      // With a null type the instanceof test fails before isTypeScript is reached. The union is
      // rebuilt from the expanded members but keeps the original type's source.
      if (expanded instanceof JSUnionType && type.isTypeScript()) {
        return new JSContextualUnionTypeImpl(type.getSource(), ((JSUnionType)expanded).getTypes());
      }
    }
    return type;
  }

  @Override
  public void visitJSFunctionExpression(JSFunctionExpression node) {
    // For an expression-bodied arrow such as x => x + 1, the body is the returned value, so it
    // expects the arrow's return type. The body serves as both the expression and the source node.
    if (node.isShorthandArrowFunction()) {
      JSExpression returnExpression = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(node);
      if (returnExpression != null) {
        appendExpectedReturnType(returnExpression, returnExpression, node);
      }
    } else {
      super.visitJSFunctionExpression(node);
    }
  }

  @Override
  public void visitJSReturnStatement(JSReturnStatement node) {
    // The search starts at the return statement and returns its nearest enclosing function. A
    // return outside any function gives no result.
    final JSFunction fun = PsiTreeUtil.getParentOfType(myGrandParent, JSFunction.class);
    if (fun == null) return;
    appendExpectedReturnType(node.getExpression(), node, fun);
  }

  private void appendExpectedReturnType(final JSExpression expression, final PsiElement sourceNode, final JSFunction fun) {
    // The two checks are independent, so EXPECTED takes the declared-return path and any kind
    // reporting isContextual() takes the contextual path.
    if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED) {
      appendReturnResultForExpected(expression, sourceNode, fun);
    }

    if (myExpectedTypeKind.isContextual()) {
      appendReturnResultForContextual(sourceNode, fun);
    }
  }

  private void appendReturnResultForContextual(PsiElement sourceNode, JSFunction fun) {
    final JSType returnType = fun.getReturnType();
    // With no return type, or one computed from code, the expected type comes from where the
    // function expression itself sits. A declared return type is used only when its source is
    // strict.
    if (returnType == null || returnType instanceof JSCodeBasedType) {
      addTypeFromFunctionExpression(sourceNode, fun);
    } else {
      final JSTypeSource typeSource = returnType.getSource();
      if (typeSource.isStrict()) {
        myResult = returnType;
      }
    }
  }

  private void appendReturnResultForExpected(JSExpression expression, PsiElement sourceNode, JSFunction fun) {
    final JSType returnType = fun.getReturnType();
    final JSTypeSource typeSource = returnType != null ? returnType.getSource() : null;

    // Only strict return types count. When the return type's source element is the returned
    // expression itself, that type was derived from this very value, so the expected type is taken
    // from the function expression's context instead.
    if (returnType != null && typeSource.isStrict()) {
      final PsiElement sourceElement = typeSource.getSourceElement();

      if (sourceElement != null && sourceElement.equals(expression)) {
        addTypeFromFunctionExpression(sourceNode, fun);
      } else {
        myResult = returnType;
      }
    }
  }

  private void addTypeFromFunctionExpression(@NotNull PsiElement node, @Nullable JSFunction fun) {
    //infer type from function expression
    if (fun instanceof JSFunctionExpression) {
      final JSType parentExpectedType = findExpectedTypeWithNewEvaluator((JSFunctionExpression)fun, myExpectedTypeKind);
      // A single expected function type gives its return type directly. For a union such as (() =>
      // string) | (() => number), each function member's return type is collected, giving the
      // contextual union string | number with a strict source at the node.
      if (parentExpectedType instanceof JSFunctionTypeImpl) {
        myResult = ((JSFunctionTypeImpl)parentExpectedType).getReturnType();
      } else {
        List<JSType> types = ContainerUtil.newArrayList();
        JSTypeUtils.processExpandedType(t -> {
          if (t instanceof JSFunctionTypeImpl) {
            types.add(((JSFunctionTypeImpl)t).getReturnType());
          }
          return true;
        }, parentExpectedType);
        // When no function type is found among the expanded members, myResult is left as it was.
        if (!types.isEmpty()) {
          myResult = JSContextualUnionTypeImpl.getContextualUnionType(types, JSTypeSourceFactory.createTypeSource(node, true));
        }
      }
    }
  }

  @Override
  public void visitJSIfStatement(JSIfStatement node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;

    // The identity test means only the condition expects Boolean, and expressions in the branches
    // get nothing here.
    if (node.getCondition() == myParent) {
      myResult = createNamedType("Boolean", myGrandParent);
    }
  }

  /**
   * This applies the same rule as if statements to the condition of a loop.
   */
  public void visitJSLoopStatement(JSLoopStatement node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;

    if (node.getCondition() == myParent) {
      myResult = createNamedType("Boolean", myGrandParent);
    }
  }

  @Override
  public void visitJSPrefixExpression(JSPrefixExpression node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;

    // Inside !x, x expects Boolean, but inside !!x the inner operand gets nothing because the
    // enclosing prefix is also a negation.
    if (JSTokenTypes.EXCL == node.getOperationSign() &&
        (!(node.getParent() instanceof JSPrefixExpression) || JSTokenTypes.EXCL != ((JSPrefixExpression)node.getParent()).getOperationSign())
      ) {
      myResult = createNamedType("Boolean", myGrandParent);
    }
  }

  @Override
  public void visitJSThrowStatement(JSThrowStatement node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;

    // Throw statements and throw expressions share one rule.
    evaluateThrowType();
  }

  @Override
  public void visitJSThrowExpression(JSThrowExpression node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;

    evaluateThrowType();
  }

  private void evaluateThrowType() {
    // The function is searched from the thrown expression, and its doc comment may name the thrown
    // type.
    final JSFunction fun = PsiTreeUtil.getParentOfType(myParent, JSFunction.class);
    if (fun != null) {
      final PsiElement docComment = JSDocumentationUtils.findDocComment(fun);

      if (docComment != null) {
        final Ref<String> throwsTypeFromCommentRef = new Ref<>();

        JSDocumentationUtils.processDocumentationTextFromComment(docComment.getNode(), new JSDocumentationProcessor() {
          @Override
          public boolean needsPlainCommentData() {
            return false;
          }

          @Override
          public boolean onCommentLine(@NotNull String line) {
            return false;
          }

          @Override
          public boolean onPatternMatch(@NotNull MetaDocType type,
                                        @Nullable String matchName,
                                        @Nullable String matchValue,
                                        @Nullable String remainingLineContent,
                                        @NotNull String line, @NotNull String patternMatched) {
            // Each THROWS match that has a value overwrites the ref, so if several are reported
            // the last one is used.
            if (type == MetaDocType.THROWS && matchValue != null) {
              throwsTypeFromCommentRef.set(matchValue);
            }
            return true;
          }

          @Override
          public void postProcess() {
            // nothing
          }
        });

        String throwsTypeFromComment = throwsTypeFromCommentRef.get();

        if (throwsTypeFromComment != null) {
          // The type text from the comment is parsed into a type with a strict source at the throw
          // node.
          myResult = JSTypeUtils.createType(throwsTypeFromComment, JSTypeSourceFactory.createTypeSource(myGrandParent, true));
          return;
        }
      }
    }
    // This fallback is reached when there is no enclosing function, no doc comment, or no THROWS
    // entry with a value.
    myResult = createNamedType("Error", myGrandParent);
  }

  @Override
  public void visitJSConditionalExpression(JSConditionalExpression node) {
    // Under EXPECTED, the condition of a ? b : c expects Boolean. The branches and all contextual
    // kinds use the conditional's own expected type from the dialect factory.
    if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED && node.getCondition() == myParent) {
      myResult = createNamedType("Boolean", myGrandParent);
    }
    else {
      final JSType parentType = JSDialectSpecificHandlersFactory.findExpectedType(node, myExpectedTypeKind);

      if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED) {
        final JSExpression then = JSUtils.unparenthesize(node.getThen());
        final JSExpression elze = JSUtils.unparenthesize(node.getElse());

        // Both branches are unwrapped from parentheses, so the other branch is found whichever
        // side holds the expression. When neither branch is the expression, otherExpr is null.
        final JSExpression otherExpr = then == myParent ? elze:(elze == myParent ? then:null);
        if (otherExpr != null) {
          final JSType leftType = JSResolveUtil.getExpressionJSType(otherExpr);
          // For cond ? x : 5 with no outer expected type, x expects the type of 5. With an outer
          // type T it expects the contextual union of T and that type.
          assignFromParentOrOtherSide(parentType, leftType, null);
        }
      }

      // This fallback applies when nothing was set above, which includes every contextual kind.
      if (myResult == null) myResult = parentType;
    }
  }

  @Override
  public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;

    // Only the index in a[i] is handled, and the object being indexed gets nothing.
    if (node.getIndexExpression() == myParent) {
      evaluateIndexedAccessType(node);
    }
  }

  protected void evaluateIndexedAccessType(JSIndexedPropertyAccessExpression node) {
    // Defaults to number, and a subclass can override this for other index rules.
    myResult = createNamedType("number", myGrandParent);
  }

  @Override
  public void visitJSYieldExpression(final JSYieldExpression statement) {
    // The generator is found by context rather than by parent, and a yield outside a generator
    // gives no result.
    final JSFunction function = PsiTreeUtil.getContextOfType(statement, JSFunction.class);
    if (function != null && function.isGenerator()) {
      // Without a return type annotation, contextual kinds get nothing, so only the declared form
      // drives contextual typing of yielded values.
      if (function.getReturnTypeElement() == null && myExpectedTypeKind.isContextual()) {
        return;
      }
      final JSType returnType = function.getReturnType();
      if (returnType == null) return;
      // The yielded value expects the component type obtained from iterating the generator's
      // return type, and stays unset when none can be derived.
      final JSType type = JSTypeUtils.getIterableComponentType(returnType);
      if (type != null) {
        myResult = type;
      }
    }
  }

  @Override public void visitJSBinaryExpression(JSBinaryExpression node) {
    JSType parentType;
    final IElementType opType = node.getOperationSign();

    // First pass, only for the right operand under EXPECTED. Logical operators expect Boolean, and
    // every other operator expects the left operand's type.
    if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED && node.getROperand() == myParent) {
      if (JSTokenTypes.OROR == opType || JSTokenTypes.ANDAND == opType) {
        myResult = createNamedType("Boolean", myGrandParent);
      } else {
        final JSExpression lOperand = node.getLOperand();

        if (lOperand != null) {
          JSType type = JSResolveUtil.getQualifiedExpressionJSType(lOperand, myGrandParent.getContainingFile());
          // Literal left types are widened. With n of literal type 1, n - x makes x expect number.
          // In 'a' === x the literal 'a' widens to string, but a === x with a variable of literal
          // type 'a' keeps 'a'.
          if (type instanceof JSLiteralType && (
            JSTokenTypes.ARITHMETIC_OPERATIONS.contains(opType) ||
            JSTokenTypes.EQUALITY_OPERATIONS.contains(opType) && lOperand instanceof JSLiteralExpression
          )) type = ((JSLiteralType)type).asPrimitiveType();

          myResult = type;
        }
      }
    }

    // The binary expression's own expected type is computed for every kind, including EXPECTED,
    // where it feeds the || merge below.
    parentType = findExpectedTypeWithNewEvaluator(node, myExpectedTypeKind);
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) {
      if (parentType != null) {
        // Contextual right operand. A code-based parent type tied to a source element is dropped,
        // and one without a source element is substituted before the hook adjusts it.
        if (myExpectedTypeKind.isContextual() && node.getROperand() == myParent) {
          if (parentType instanceof JSCodeBasedType) {
            PsiElement sourceElement = parentType.getSource().getSourceElement();
            if (sourceElement != null) {
              parentType = null;
            }
            else {
              parentType = parentType.substitute();
            }
          }
          // The hook is applied to the right operand of any operator, not only ||.
          myResult = fixResultForOrOrRightOp(parentType, node.getLOperand());
        } else {
          myResult = parentType;
        }
      }
      // Contextual kinds stop here. When the parent type is null, myResult is left untouched.
      return;
    }

    JSExpression otherExpr = null;
    // Under EXPECTED, either side of || also takes the other side's type. For the right operand
    // this can replace the Boolean set above, which survives only when both the parent type and
    // the left type are null. With && the Boolean always stays.
    if (JSTokenTypes.OROR == opType && node.getROperand() == myParent) {
      otherExpr = node.getLOperand();
    }
    if (JSTokenTypes.OROR == opType && node.getLOperand() == myParent) {
      otherExpr = node.getROperand();
    }
    if (otherExpr != null) {
      final JSType leftType = JSResolveUtil.getExpressionJSType(otherExpr);
      assignFromParentOrOtherSide(parentType, leftType, null);
    }
  }

  @Contract("null,_ -> null")
  @Nullable
  protected JSType fixResultForOrOrRightOp(@Nullable JSType type, @Nullable JSExpression operand) {
    return type;
  }

  private void assignFromParentOrOtherSide(JSType parentType, JSType leftType, Collection<JSType> miscTypes) {
    // Only the other side is known, so it is used, and with it null myResult keeps its earlier
    // value.
    if (parentType == null && miscTypes == null) {
      if (leftType != null) myResult = leftType;
    } else if (leftType == null && miscTypes == null) {
      myResult = parentType;
    } else {
      // Otherwise the non-null inputs are combined in the order parent, other side, extra types.
      // With parent string and other number, the result is the contextual union string | number
      // with a non-strict source at the expression.
      int count = miscTypes != null ? miscTypes.size() : 0;
      if (parentType != null) count++;
      if (leftType != null) count++;

      final ArrayList<JSType> typeList = new ArrayList<>(count);
      if (parentType != null) typeList.add(parentType);
      if (leftType != null) typeList.add(leftType);
      if (miscTypes != null) typeList.addAll(miscTypes);
      myResult = JSContextualUnionTypeImpl.getContextualUnionType(typeList, JSTypeSourceFactory.createTypeSource(myParent, false));
    }
  }

  @Override public void visitJSCaseClause(JSCaseClause node) {
    if (myExpectedTypeKind != JSExpectedTypeKind.EXPECTED) return;
    // In case x:, x expects the type of the switch discriminant. The switch is searched upward
    // from the case clause.
    if (node.getCaseExpression() == myParent) {
      final JSSwitchStatement switchStatement = PsiTreeUtil.getParentOfType(myGrandParent, JSSwitchStatement.class);
      if (switchStatement != null) {
        final JSExpression switchExpression = switchStatement.getSwitchExpression();
        if (switchExpression != null) {
          myResult = JSResolveUtil.getQualifiedExpressionJSType(switchExpression, myGrandParent.getContainingFile());
        }
      }
    }
  }

  @Override
  public void visitJSProperty(JSProperty node) {
    final PsiElement parent = node.getParent();
    if (parent instanceof JSObjectLiteralExpression) {
      // A property value expects whatever the enclosing object literal's expected type gives for
      // that property name.
      final JSType parentExpectedType = findExpectedTypeWithNewEvaluator((JSObjectLiteralExpression)parent, myExpectedTypeKind);
      if (parentExpectedType == null) return;
      // Bails when the expected type, or any member of a union or intersection, was inferred from
      // this same literal or from a variable initialized with it, since reading it back would be
      // circular.
      if (hasElementInSource(parent, parentExpectedType)) return;
      if (parentExpectedType instanceof JSUnionOrIntersectionType &&
          ((JSUnionOrIntersectionType)parentExpectedType).getTypes().stream().anyMatch(el -> hasElementInSource(parent, el))) {
        return;
      }
      final String name = node.getName();
      // Properties without a usable name, such as some computed keys, get no expected type.
      if (StringUtil.isEmpty(name)) return;
      List<JSType> allTypes = ContainerUtil.newArrayList();
      // Each expanded member is offered to addExpectedObjectPropertyType, and the callback returns
      // false right after a member supplied a type.
      JSTypeUtils.processExpandedType(type -> !addExpectedObjectPropertyType(type, name, allTypes), parentExpectedType);
      if (!allTypes.isEmpty()) {
        // With expected type {a: string} | {a: number}, the value of a: x can expect string |
        // number. The combined type reuses the source of the object's expected type.
        myResult = JSContextualUnionTypeImpl.getContextualUnionType(allTypes, parentExpectedType.getSource());
      }
    }
  }

  private static boolean hasElementInSource(@NotNull PsiElement parent, @NotNull JSType currentType) {
    // True only for a code-based type whose source element is the literal itself, or a variable
    // whose initializer is that literal.
    if (currentType instanceof JSCodeBasedType) {
      final PsiElement sourceElement = currentType.getSourceElement();
      if (parent == sourceElement ||
          sourceElement instanceof JSVariable && ((JSVariable)sourceElement).getInitializer() == parent) {
        return true;
      }
    }
    return false;
  }

  private static boolean addExpectedObjectPropertyType(@Nullable JSType parentExpectedType,
                                                       @NotNull String name,
                                                       @NotNull List<JSType> allTypes) {
    if (parentExpectedType != null) {
      // Turns the member into its record form, and a null result means no properties can be looked
      // up, so nothing is added.
      parentExpectedType = parentExpectedType.asRecordType();
    }
    if (parentExpectedType != null) {
      // A named property wins, and a string index signature is the fallback. For {[k: string]:
      // number} any name gives number. Returns whether something was added.
      final JSRecordType.PropertySignature propertySignature = ((JSRecordType)parentExpectedType).findPropertySignature(name);
      if (propertySignature != null) {
        allTypes.add(propertySignature.getJSType());
        return true;
      }
      else {
        final JSRecordType.IndexSignature indexer = ((JSRecordType)parentExpectedType).findIndexer(JSRecordType.IndexSignatureKind.STRING);
        if (indexer != null) {
          allTypes.add(indexer.getMemberType());
          return true;
        }
      }
    }
    return false;
  }

  @Override public void visitJSArrayLiteralExpression(JSArrayLiteralExpression node) {
    // An element's expected type starts from the whole array literal's expected type.
    JSType arrayType = (findExpectedTypeWithNewEvaluator(node, myExpectedTypeKind));
    if (arrayType != null) {
      // The position of the expression among the elements, or -1 when it is not one of them.
      final OptionalLong indexOptional = StreamEx.of(node.getExpressionStream()).indexOf(myParent);
      long index = indexOptional.isPresent() ? indexOptional.getAsLong() : -1;
      // Generic array types are turned into array form first so that record and iteration lookups
      // work on them.
      if (arrayType instanceof JSGenericTypeImpl) {
        arrayType = JSArrayType.GenericArrayBuilder.asArrayIfGenericType(arrayType);
      }
      // array union types support:        [5, "hello"] should match as [number, string]
      if (index >= 0 && arrayType.isTypeScript() && !(arrayType instanceof JSUtilType)) {
        // For TypeScript, a property is looked up under the index as a string, so with expected
        // [number, string] the element at index 1 reads property "1" and gets string. Otherwise
        // the numeric index signature is used.
        final JSRecordType type = arrayType.asRecordType();
        final JSRecordType.PropertySignature propertySignature = type.findPropertySignature(String.valueOf(index));
        if (propertySignature != null) {
          myResult = propertySignature.getJSType();
        }
        else {
          final JSRecordType.IndexSignature indexer = type.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC);
          if (indexer != null) {
            myResult = indexer.getMemberType();
          }
        }
      }
      // When the lookup found nothing, the iterable component type applies, so number[] gives
      // number.
      if (myResult == null) myResult = JSTypeUtils.getIterableComponentType(arrayType);
    }

    // Under EXPECTED, except for tuples, the types of sibling elements join the result. A null
    // arrayType also passes this test.
    if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED && !(arrayType instanceof JSTupleType)) {
      final List<JSType> allItemTypes = new ArrayList<>();
      boolean found = false;
      // Holes, which are null entries, are skipped, and the expression itself is only marked as
      // found.
      for (JSExpression expr : StreamEx.of(node.getExpressionStream())) {
        if (expr == null) continue;
        if (expr == myParent) {
          found = true;
          continue;
        }

        final JSType expressionType = JSResolveUtil.getExpressionJSType(expr);
        if (expressionType != null) allItemTypes.add(expressionType);
      }

      // When the expression is not a direct element, the result from above is kept.
      if (!found) return;

      // Because the extra list is non-null, this always takes the union branch. For [1, x] with no
      // outer type, x expects the type of 1.
      assignFromParentOrOtherSide(myResult, null, allItemTypes);
    }
  }

  @Override public void visitJSParenthesizedExpression(JSParenthesizedExpression node) {
    // The expression inside (x) expects whatever the parenthesized expression expects.
    myResult = findExpectedTypeWithNewEvaluator(node, myExpectedTypeKind);
  }

  @Override
  public void visitTypeScriptCastExpression(final TypeScriptCastExpression node) {
    final TypeScriptType type = node.getType();
    // x as T and <T>x make x expect T, while as const is skipped because it supplies no target
    // type.
    if (type != null && !node.isConstCast()) {
      myResult = type.getJSType();
    }
  }

  @Override
  public void visitJSStringTemplateExpression(JSStringTemplateExpression node) {
    // Only substitutions inside ${} are handled, and the literal text parts are not.
    final int argumentIndex = ArrayUtil.find(node.getArguments(), myParent);
    if (argumentIndex < 0) return;

    final ES6TaggedTemplateExpression taggedTemplateExpression =
      ObjectUtils.tryCast(node.getParent(), ES6TaggedTemplateExpression.class);
    if (taggedTemplateExpression == null) return;
    // The tag function receives the template strings as its first argument, so substitution i maps
    // to parameter i + 1. The first ${} is parameter 1.
    handleFunctionCall(taggedTemplateExpression, argumentIndex + 1);
  }

  @Override
  public void visitJSArgumentList(@NotNull JSArgumentList node) {
    int index = 0;
    // Counts arguments before the expression. When the expression is not among them, the index
    // equals the argument count.
    for (JSExpression expr : node.getArguments()) {
      if (expr == myParent) break;
      ++index;
    }

    final int paramIndex = index;
    PsiElement firstChild = node.getFirstChild();
    if (firstChild == null) return;
    // The call is found by walking up from the list's first child, and a list with no children
    // gives no result.
    final JSCallExpression originalElement = PsiTreeUtil.getParentOfType(firstChild, JSCallExpression.class);
    if (originalElement == null) return;
    handleFunctionCall(originalElement, paramIndex);
  }

  private void handleFunctionCall(@NotNull final JSCallLikeExpression callLikeExpression, int paramIndex) {
    final JSExpression methodExpression = callLikeExpression.getMethodExpression();
    // Computed before any resolving, this decides further down whether the parameter type is kept
    // strict.
    final boolean isStrict = hasStrictQualifierType(methodExpression);
    // A callee that is not a plain reference, such as getFn()(x), is typed directly, and its
    // single signature supplies the parameter.
    if (!(methodExpression instanceof JSReferenceExpression)) {
      final JSType type = JSResolveUtil.getExpressionJSType(methodExpression);
      myResult = evaluateParamFromExpressionType(type, paramIndex, methodExpression);
      return;
    }

    // The boolean passed to multiResolve is true only for CONTEXTUAL_WITH_OVERLOADS.
    ResolveResult[] results = ((JSReferenceExpression)methodExpression).multiResolve(
      myExpectedTypeKind == JSExpectedTypeKind.CONTEXTUAL_WITH_OVERLOADS);

    results = TypeScriptImplicitOverloadedAliasElement.unwrapElements(results);

    // try to match type that can be known without type functions instantiation
    final List<JSTypeWithSignature> possibleResults = ContainerUtil.newArrayList();

    // Each resolved target is a candidate, and invalid or null elements are skipped.
    for (final ResolveResult r : results) {
      final PsiElement element = r.getElement();
      if (element == null || !element.isValid()) continue;

      // Calling a parameter, as in cb(x), uses the parameter's declared type or an inferred one,
      // and it only counts when it is a function type and the evaluation context reports nothing
      // left to apply.
      if (element instanceof JSParameter) {
        final JSType definedParameterType = ((JSParameter)element).getJSType();
        final JSEvaluateContext context = new JSEvaluateContext(null);
        final JSType type = definedParameterType != null
                            ? definedParameterType
                            : JSContextTypeEvaluator.getParameterType((JSParameter)element, context, myExpectedTypeKind);
        if (context.isJSElementsToApplyEmpty() && type instanceof JSFunctionTypeImpl) {
          final JSType index = JSContextTypeEvaluator.getTypeByFunctionParamIndex((JSFunctionTypeImpl)type, paramIndex);
          if (index != null) {
            possibleResults.add(new JSTypeWithSignature(index));
          }
        }
      }
      else {
        // Other targets are expanded into concrete signatures by calcFunctions, and a target with
        // none is skipped.
        final List<JSFunctionWithSubstitutor> functionsWithSubstitutor = calcFunctions(methodExpression, element);
        if (functionsWithSubstitutor.size() == 0) {
          // no functions found within the current overload element
          continue;
        }

        // Overloaded targets under contextual kinds, except CONTEXTUAL_WITH_OVERLOADS, are merged
        // into one parameter list, and the inferred type at the index becomes one candidate. If
        // that fails, each signature is tried below.
        if (functionsWithSubstitutor.size() > 1 &&
            myExpectedTypeKind.isContextual() && myExpectedTypeKind != JSExpectedTypeKind.CONTEXTUAL_WITH_OVERLOADS) {
          //fallback to implementation signature if this function is overloaded
          JSParameterItem[] params =
            JSUtils.getOverloadParameterList(callLikeExpression, ContainerUtil.map(functionsWithSubstitutor, f -> f.myFunctionItem));
          if (paramIndex >= 0 && paramIndex < params.length) {
            JSParameterItem matchingParam = params[paramIndex];
            if (matchingParam != null) {
              JSType type = matchingParam.getInferredType();
              if (type != null) {
                possibleResults.add(new JSTypeWithSignature(type));
                continue;
              }
            }
          }
        }

        for (final JSFunctionWithSubstitutor functionWithSubstitutor : functionsWithSubstitutor) {
          final JSFunctionItem matchedFunction = functionWithSubstitutor.myFunctionItem;
          final JSTypeSubstitutor typeSubstitutor = functionWithSubstitutor.myTypeSubstitutor;

          // A signature with no substitutor contributes its declared parameter type. A generic one
          // first gets its type arguments applied, so f<T>(a: T) called with T as string
          // contributes string.
          if (typeSubstitutor.isEmpty()) {
            addPossibleTypes(paramIndex, matchedFunction, possibleResults);
          }
          else if (matchedFunction instanceof JSFunction) {
            final JSType functionType = TypeScriptTypeParser.buildFunctionType(matchedFunction);
            final JSType type = JSTypeUtils.applyGenericArguments(functionType, typeSubstitutor);
            if (type instanceof JSFunctionTypeImpl) {
              addPossibleTypes(paramIndex, matchedFunction, (JSFunctionTypeImpl)type, possibleResults);
            }
          }
        }
      }
    }

    if (!possibleResults.isEmpty()) {
      // A single candidate is returned with its generics evaluated against the call. The flag
      // passed is false only for CONTEXTUAL_FOR_INFERENCE.
      if (possibleResults.size() == 1) {
        JSTypeWithSignature signature = possibleResults.get(0);
        myResult = signature.evaluateGenerics(callLikeExpression, paramIndex,
                                                      myExpectedTypeKind != JSExpectedTypeKind.CONTEXTUAL_FOR_INFERENCE);
        // A non-strict qualifier type makes the resulting parameter type non-strict as well.
        if (!isStrict) myResult = JSTypeUtils.copyWithStrict(myResult, false);

        final JSFunctionItem function = signature.getFunction();
        if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED && function != null) {
          final JSParameterItem[] parameters = function.getParameters();
          // An argument at or after a rest parameter expects both the rest type and its element.
          // For f(...a: number[]) called as f(1, x), x expects number[] | number.
          if (parameters.length > 0 && paramIndex >= parameters.length - 1) {
            final JSParameterItem lastParam = parameters[parameters.length - 1];
            if (lastParam.isRest()) {
              final JSType type = JSTypeUtils.getIterableComponentType(myResult);
              if (type != null) {
                myResult = new JSContextualUnionTypeImpl(
                  JSTypeSourceFactory.createTypeSource(myParent, true),
                  ContainerUtil.list(myResult, type)
                );
              }
            }
          }
        }
      }
      else {
        // Several candidates become one overload contextual type, which is returned as is for
        // CONTEXTUAL_WITH_OVERLOADS and is otherwise flattened with generics applied.
        final JSTypeSource source = JSTypeSourceFactory.createTypeSource(myGrandParent, true);
        final TypeScriptOverloadContextualType contextualType = new TypeScriptOverloadContextualType(
          source, possibleResults, paramIndex, callLikeExpression
        );
        myResult = myExpectedTypeKind == JSExpectedTypeKind.CONTEXTUAL_WITH_OVERLOADS
                   ? contextualType
                   : contextualType.asCompositeWithAppliedGenerics(myExpectedTypeKind != JSExpectedTypeKind.CONTEXTUAL_FOR_INFERENCE);
      }
    }
    else {
      // No candidate came from signatures, so each resolved element's own type is read as a
      // function type and the parameter at the index is taken. The results are joined with
      // strictness taken from the qualifier.
      final List<JSType> types = ContainerUtil.newArrayListWithCapacity(results.length);
      for (final ResolveResult result : results) {
        final JSType paramType = evaluateParamFromExpressionType(
          JSTypeUtils.getTypeOfElement(result.getElement()), paramIndex, methodExpression);
        if (paramType != null) types.add(paramType);
      }

      myResult = JSContextualUnionTypeImpl.getContextualUnionType(types, JSTypeSourceFactory.createTypeSource(methodExpression, isStrict));
    }
  }

  @Nullable
  private static JSType evaluateParamFromExpressionType(@Nullable JSType type,
                                                        int paramIndex,
                                                        @Nullable PsiElement expression) {
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    // A callee under super or under new is read for construct signatures. For new C(x), the callee
    // C has a new expression as its parent.
    final boolean isConstructor = expression instanceof JSSuperExpression ||
                                  (expression != null && expression.getParent() instanceof JSNewExpression);
    Stream<JSType> functionTypes = JSTypeUtils.getFunctionType(type, isConstructor, expression);
    List<JSType> list = functionTypes.collect(Collectors.toList());
    // Zero or several signatures, as with overloads or a union of function types, give no answer.
    if (list.size() != 1) {
      return null;
    }
    type = ContainerUtil.getFirstItem(list);

    if (!(type instanceof JSFunctionType)) return null;

    final List<JSParameterTypeDecorator> parameters = ((JSFunctionType)type).getParameters();
    // An index past the last parameter, including arguments that fill a rest parameter, gives null
    // here.
    if (paramIndex >= 0 && paramIndex < parameters.size()) {
      final JSParameterTypeDecorator matchingParam = parameters.get(paramIndex);
      return matchingParam.getSimpleType();
    }

    return null;
  }

  @Override
  public void visitJSVariable(JSVariable node) {
    // Only a type written explicitly on the variable counts, so let v = x gives x no expected type
    // from v.
    final JSType type = JSVariableBaseImpl.doGetExplicitlyDeclaredType(node);
    if (type != null) {
      myResult = type;
    }
  }

  @Override
  public void visitJSDestructuringElement(JSDestructuringElement node) {
    // JavaScript destructuring always takes the element's type. TypeScript only does so when a
    // type annotation is present.
    if (!DialectDetector.isTypeScript(node) || node.getTypeElement() != null) {
      myResult = node.getJSType();
    }
  }

  @Override
  public void visitJSAssignmentExpression(JSAssignmentExpression node) {
    JSExpression lOperand = node.getLOperand();
    if (lOperand != null) {
      // Maps the operand back to the original file when it comes from a completion copy.
      lOperand = CompletionUtilCoreImpl.getOriginalElement(lOperand);
      if (lOperand instanceof JSDefinitionExpression) {
        // In JavaScript, a type written in a comment on the assignment target wins over everything
        // else.
        if (!DialectDetector.isTypeScript(node)) {
          final JSType type = ((JSDefinitionExpression)lOperand).getTypeFromComment();
          if (type != null) {
            myResult = type;
            return;
          }
        }
        JSExpression expression = ((JSDefinitionExpression)lOperand).getExpression();
        if (expression instanceof JSReferenceExpression) {
          PsiElement resolve = ((JSReferenceExpression)expression).resolve();
          // When the target reference resolves to itself, so that this assignment is the
          // definition, no expected type is produced.
          if (resolve != null && JSResolveUtil.isSameReference((JSReferenceExpression)expression, resolve)) return;
        }
      }
      JSType expressionType = JSResolveUtil.getExpressionJSType(lOperand);
      // Compound assignments widen literals. With x of literal type 1, x += y makes y expect
      // number, while x = y keeps the literal type.
      if (expressionType instanceof JSLiteralType && JSTokenTypes.ASSIGNMENT_MODIFYING_OPERATIONS.contains(node.getOperationSign())) {
        expressionType = ((JSLiteralType)expressionType).asPrimitiveType();
      }
      myResult = expressionType;
    }
  }

  protected void findRestParameterExpectedType(JSParameterItem param) {
    // Expects Object by default, with a source placed on the expression rather than on its parent.
    myResult = createNamedType("Object", myParent);
  }

  protected JSType createNamedType(String name, PsiElement context) {
    // Builds a type from its name alone with a strict source at the given element. The names used
    // here are Boolean, Error, number and Object.
    return JSNamedType.createType(name, JSTypeSourceFactory.createTypeSource(context, true), JSContext.INSTANCE);
  }

  private static boolean hasStrictQualifierType(JSExpression methodExpr) {
    // Only a qualified TypeScript callee whose qualifier type is known can be non-strict.
    // Unqualified calls, JavaScript and unknown qualifier types all count as strict.
    if (methodExpr instanceof JSReferenceExpression && DialectDetector.isTypeScript(methodExpr)) {
      final JSExpression qualifier = ((JSReferenceExpression)methodExpr).getQualifier();
      if (qualifier != null) {
        final JSType expressionType = JSResolveUtil.getExpressionJSType(qualifier);
        if (expressionType != null) {
          return TypeScriptUtil.isStrictType(expressionType);
        }
      }
    }
    return true;
  }

  private static void addPossibleTypes(final int paramIndex,
                                       @Nullable final JSFunctionItem matchedFunction,
                                       @NotNull final List<JSTypeWithSignature> possibleResults) {
    if (matchedFunction == null) return;

    final JSParameterItem[] params = matchedFunction.getParameters();
    // A function without parameters adds nothing, even for an argument it does not declare.
    if (params.length == 0) return;
    final List<JSType> parameterTypes = ContainerUtil.newArrayListWithCapacity(params.length);
    for (final JSParameterItem item : params) {
      parameterTypes.add(item.getSimpleType());
    }

    // Only the last parameter can be a rest parameter, and its flag decides how indexes past the
    // end are handled.
    final boolean isLastRest = params[params.length - 1].isRest();
    addPossibleTypes(paramIndex, matchedFunction, parameterTypes, isLastRest, possibleResults);
  }

  private static void addPossibleTypes(
    final int paramIndex,
    @Nullable final JSFunctionItem matchedFunction,
    @Nullable final JSFunctionTypeImpl matchedFunctionType,
    @NotNull final List<JSTypeWithSignature> possibleResults) {

    if (matchedFunctionType == null) return;

    final List<JSParameterTypeDecorator> parameters = matchedFunctionType.getParameters();
    if (parameters.isEmpty()) return;

    // Reads parameter types from a signature whose generic arguments are already applied, so the
    // candidate carries substituted types.
    final List<JSType> parameterTypes = ContainerUtil.map(parameters, JSParameterItem::getSimpleType);
    final boolean isLastRest = parameters.get(parameters.size() - 1).isRest();
    addPossibleTypes(paramIndex, matchedFunction, parameterTypes, isLastRest, possibleResults);
  }

  private static void addPossibleTypes(
    final int paramIndex,
    @Nullable final JSFunctionItem matchedFunction,
    @NotNull final List<JSType> params,
    boolean isLastRest,
    @NotNull final List<JSTypeWithSignature> possibleResults) {

    JSType param = null;
    // An index in range takes that parameter. Past the end, only a trailing rest parameter
    // applies. For (a: string, ...r: number[]), index 3 gives number[].
    if (paramIndex < params.size()) {
      param = params.get(paramIndex);
    }
    else if (params.size() > 0 && isLastRest) {
      // The rest parameter's type is the array type, and the element expansion happens in
      // handleFunctionCall.
      param = ContainerUtil.getLastItem(params);
    }

    if (param != null) {
      possibleResults.add(new JSTypeWithSignature(param, matchedFunction));
    }
  }

  @NotNull
  protected List<JSFunctionWithSubstitutor> calcFunctions(@NotNull JSExpression methodExpression,
                                                          @NotNull PsiElement resolvedElement) {
    final Collection<JSFunctionWithSubstitutor> functions = JSStubBasedPsiTreeUtil
      .calculatePossibleFunctions(resolvedElement, methodExpression, !DialectDetector.isTypeScript(resolvedElement));

    // An element with no callable form gives an empty list, and the caller skips it.
    if (functions.size() == 0) return Collections.emptyList();

    // Under EXPECTED, a single TypeScript function is expanded into all of its overload
    // signatures, each sharing the same substitutor.
    if (myExpectedTypeKind == JSExpectedTypeKind.EXPECTED && functions.size() == 1) {
      final JSFunctionWithSubstitutor overload = ContainerUtil.getFirstItem(functions);
      final JSFunctionItem functionItem = overload == null ? null : overload.myFunctionItem;
      if (functionItem instanceof TypeScriptFunction) {
        final ArrayList<JSFunctionWithSubstitutor> funcs = new ArrayList<>();
        for (JSFunctionItem o : TypeScriptPsiUtil.getAllOverloadSignatures(((TypeScriptFunction)functionItem))) {
          funcs.add(new JSFunctionWithSubstitutor(o, overload.myTypeSubstitutor));
        }
        return funcs;
      }
    }

    // For a TypeScript callee every possible function is kept, and otherwise only the first one
    // is.
    return DialectDetector.isTypeScript(methodExpression) && functions.size() > 0
           ? new ArrayList<>(functions)
           : ContainerUtil.createMaybeSingletonList(ContainerUtil.getFirstItem(functions))
      ;
  }
}
