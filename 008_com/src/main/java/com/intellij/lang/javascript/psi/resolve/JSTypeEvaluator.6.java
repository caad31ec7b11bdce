package com.intellij.lang.javascript.psi.resolve;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSForInStringType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns resolved elements into types and hands them to the type processor through addType;
 * subclasses add dialect rules through the protected hooks.
 */
public class JSTypeEvaluator {

  protected final JSEvaluateContext myContext;
  protected final JSTypeProcessor myTypeProcessor;

  protected final JSTypeEvaluationHelper myHelper;

  /**
   * The first matching branch wins, so order matters: merged elements before plain implicit ones,
   * a class with a pending instance context before a plain class, and the dialect hook before the
   * plain function and named-element cases. Returns false for object literals and named elements
   * even when a type was added.
   */
  protected boolean addTypeFromElementResolveResult(@Nullable final PsiElement resolveResult) {
    boolean hasSomeType = false;

    if (resolveResult instanceof TypeScriptMergedTypeImplicitElement) {
      addTypeFromMergedElementResolveResult((TypeScriptMergedTypeImplicitElement)resolveResult);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSImplicitElement) {
      final JSImplicitElement implicitElement = (JSImplicitElement)resolveResult;
      addTypeFromImplicitElementResolveResult(implicitElement);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSProperty) {
      hasSomeType = addTypeFromProperty((JSProperty)resolveResult);
    }
    else if (resolveResult instanceof JSClass && myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement) {
      hasSomeType = processInstanceContextForClass((JSClass)resolveResult);
    }
    else if (resolveResult instanceof JSClass) {
      addTypeFromClassCandidate((JSClass)resolveResult);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSFunction &&
             ((JSFunction)resolveResult).isConstructor() &&
             resolveResult.getContext() instanceof JSClass) {
      addTypeFromClassCandidate((JSClass)resolveResult.getContext());
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSObjectLiteralExpression) {
      addTypeFromObjectLiteralExpression(((JSObjectLiteralExpression)resolveResult), false);
    }
    else if (resolveResult instanceof JSDefinitionExpression) {
      JSType parameterType = null;
      PsiElement resolveResultParent;
      // Only the loop's own variable is treated as a loop variable; any other definition inside
      // the for-in header goes to addTypeFromDefExpr.
      if ((resolveResultParent = resolveResult.getContext()) instanceof JSForInStatement &&
          resolveResult == ((JSForInStatement)resolveResultParent).getVariableExpression()) {
        parameterType = addLoopVariable(myContext.getProcessedExpression(), resolveResult, (JSForInStatement)resolveResultParent);
      }

      // A for-each over a collection with no component types yields null here, so the definition
      // expression is evaluated instead.
      if (parameterType == null) {
        addTypeFromDefExpr((JSDefinitionExpression)resolveResult);
      }
      hasSomeType = true;
    }
    else if (addTypeFromDialectSpecificElements(resolveResult)) {
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSFunction) {
      if (processFunction((JSFunction)resolveResult)) {
        hasSomeType = true;
      }
    }
    else if (resolveResult instanceof JSNamedElement) {
      final String name = getElementQName((JSNamedElement)resolveResult);

      if (name != null) {
        final JSType jsType = JSNamedTypeFactory
          .createType(name, JSTypeSourceFactory.createTypeSource(resolveResult, false), JSContext.STATIC);
        addType(jsType, resolveResult);
      }
    }
    else if (resolveResult instanceof JSLiteralExpression) {
      // we try to infer "type of" for resolveResult here
      addTypeFromLiteralExpression(((JSExpression)resolveResult));
      hasSomeType = true;
    }
    else if (resolveResult instanceof JsonElement) {
      applyContextAndProcessResolvedElement(resolveResult);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSFile) {
      addTypeFromExternalModuleReferenceResolveResult(resolveResult);
      hasSomeType = true;
    }

    return hasSomeType;
  }

  private void addTypeFromImplicitElementResolveResult(@NotNull final JSImplicitElement resolveResult) {
    boolean typeAdded = false;

    // Local implicit elements carry their own type, which is attributed to the parent owner; the
    // type-string and namespace steps are skipped.
    if (resolveResult instanceof JSLocalImplicitElementImpl) {
      PsiElement owner = resolveResult.getParent();
      final JSType jsType = ((JSTypeInfoOwner)resolveResult).getJSType();
      addType(jsType, owner);
      return;
    }
    final String typeString = resolveResult.getTypeString();

    if (typeString != null) {
      final JSType type = JSTypeUtils.createType(typeString, JSTypeSourceFactory.createTypeSource(resolveResult, true));
      addType(type, resolveResult);
      typeAdded = true;
    }

    // The else branch also runs after a type string was added, so such an element gets both the
    // type and a namespace.
    if (!typeAdded && resolveResult.getType().providesNamespace()) {
      JSTypeSource typeSource =
        JSTypeSourceFactory.createTypeSource(resolveResult, resolveResult.isNamespaceExplicitlyDeclared());
      final JSType jsType =
        JSNamedTypeFactory.createType(resolveResult.getQualifiedName(), typeSource,
                                      JSContext.STATIC);
      addType(jsType, resolveResult);
    }
    else {
      JSNamespace namespace = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedNamedElement(resolveResult),
                                                                 JSContext.STATIC, resolveResult,
                                                                 resolveResult.isNamespaceExplicitlyDeclared());
      addNamespace(namespace, resolveResult);
    }
  }

  private void addTypeFromMergedElementResolveResult(TypeScriptMergedTypeImplicitElement resolveResult) {
    final PsiElement explicitElement = resolveResult.getExplicitElement();
    JSType jsType = resolveResult.getJSType();

    JSApplyContextElement elementToApply = myContext.peekJSElementToApply();
    // Generics are evaluated only for a call or a `new` expression, and only when the explicit
    // element is a function.
    boolean inCall = elementToApply instanceof JSApplyCallElement ||
                     elementToApply instanceof JSApplyInstanceContextElement &&
                     ((JSApplyInstanceContextElement)elementToApply).getNewExpression() != null;
    if (inCall && explicitElement instanceof JSFunction) {
      JSExpression methodExpression = elementToApply instanceof JSApplyCallElement
                                      ? ((JSApplyCallElement)elementToApply).getMethodExpression()
                                      : ((JSApplyInstanceContextElement)elementToApply).getNewExpression();

      jsType = myHelper.getGenericTypeEvaluator().evaluateGenerics(jsType, methodExpression, explicitElement);
    }

    // With no explicit element, the type is added with a null source.
    final PsiElement source = explicitElement == null ? null : explicitElement.getParent();
    addType(jsType, source);
  }

  private boolean addTypeFromProperty(@NotNull final JSProperty property) {
    boolean typeAdded = false;
    boolean skipEvaluatingProps = false;

    final JSType jsType = property.getJSType();

    if (jsType != null) {
      addType(jsType, property);
      typeAdded = true;
      // A record type still allows the initializer to contribute members; any other declared type
      // ends evaluation here.
      skipEvaluatingProps = !(jsType instanceof JSRecordType);
    } else if (tryAddTypeFromInitializerReference(property)) {
      typeAdded = true;
      skipEvaluatingProps = true;
    }

    if (!skipEvaluatingProps) {
      final JSFunction functionInitializer = property.tryGetFunctionInitializer();
      final JSObjectLiteralExpression objectLiteralExpression = property.getObjectLiteralExpressionInitializer();
      // && binds tighter than ||: either a function initializer that is not a getter or setter, or
      // any object literal initializer.
      final boolean providesNamespace = functionInitializer != null && !functionInitializer.isGetProperty() && 
                                        !functionInitializer.isSetProperty() || objectLiteralExpression != null;

      boolean isTypeScript = DialectDetector.isTypeScript(property);

      // Namespaces come from the initializer only outside TypeScript; an explicit class marker in
      // the doc comment makes it strict.
      if (!isTypeScript && providesNamespace) {
        final JSDocComment docComment = JSStubBasedPsiTreeUtil.findDocComment(property);
        final JSNamespace type = JSNamedTypeFactory.buildProvidedNamespace(property, docComment != null && docComment.isClassExplicitly());
        if (type != null) {
          addType(type, property);
          typeAdded = true;
        }
      }

      if (functionInitializer == null && objectLiteralExpression == null) {
        final JSExpression value;
        // Other values are evaluated only for properties that isFromCurrentFile accepts, and this
        // never sets typeAdded.
        if (isFromCurrentFile(property) && (value = property.getValue()) != null) {
          evaluateCachedTypes(value);
        }
      }
      else if (functionInitializer != null) {
        typeAdded |= processFunction(functionInitializer);
      }
      else {
        addTypeFromObjectLiteralExpression(objectLiteralExpression, false);
      }
    }

    return typeAdded;
  }

  @NotNull
  protected JSNamespace getNamespaceFromQualifiedNamedElement(@NotNull JSQualifiedNamedElement element, boolean isStrict) {
    // An element with a lexical scope produces a local namespace.
    final boolean isLocal = JSUseScopeProvider.getLexicalScope(element) != null;
    final JSQualifiedNameImpl qualifiedName = JSQualifiedNameImpl.fromQualifiedNamedElement(element);
    final JSNamespace namespace = JSNamedTypeFactory.createNamespace(
      qualifiedName, JSContext.STATIC,
      element, isStrict, true, isLocal);
    return namespace;
  }

  protected void addTypeFromClassCandidate(@NotNull final JSClass resolveResult) {
  }

  /**
   * for-each adds every component type of the collection and returns the first; for-in keys are
   * strings. Returns null when there is no statement or a for-each yields no component types.
   */
  @Nullable
  private JSType addLoopVariable(@Nullable final JSReferenceExpression expression,
                                 @NotNull PsiElement element,
                                 @Nullable JSForInStatement forInStatement) {
    if (forInStatement == null){
      return null;
    }

    if (forInStatement.isForEach()) {
      List<JSType> types = getComponentTypeFromArrayExpression(expression, forInStatement.getCollectionExpression());
      for (JSType type : types) {
        addType(type, expression);
      }
      return ContainerUtil.getFirstItem(types);
    } else {
      final JSType parameterType = new JSForInStringType(JSTypeSourceFactory.createTypeSource(element, true), JSTypeContext.INSTANCE);
      addType(parameterType, element);
      return parameterType;
    }
  }

  protected boolean addTypeFromDialectSpecificElements(final PsiElement resolveResult) {
    return false;
  }

  @Nullable
  public final JSType addComponentTypeFromArrayExpression(@Nullable JSExpression rawqualifier, @Nullable JSExpression collectionExpression) {
    final List<JSType> types = getComponentTypeFromArrayExpression(rawqualifier, collectionExpression);
    for (JSType type : types) {
      addType(type, rawqualifier);
    }
    // Every type is added, but a single one is returned only when exactly one was found.
    return types.size() == 1 ? ContainerUtil.getFirstItem(types) : null;
  }

  @NotNull
  protected List<JSType> getComponentTypeFromArrayExpression(@Nullable JSExpression rawqualifier, @Nullable JSExpression collectionExpression) {
    if (collectionExpression == null) return ContainerUtil.emptyList();

    final JSTypeEvaluationResult typeResult = getTypeEvaluationResultInContext(collectionExpression);
    if (typeResult == null) return ContainerUtil.emptyList();

    final List<JSTypeEvaluationResult.JSTypeEvaluationResultElement> results = typeResult.getResults();
    JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(typeResult.getType());
    // Index- and source-aware lookup happens only while resolving; other processors go straight to
    // the generic component type.
    if (myTypeProcessor instanceof ResolveProcessor) {
      // -1 means no usable index, and the array branches then fall back to merging object literals
      // or adding nothing.
      int index = -1;
      JSExpression indexExpression = null;
      if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
        indexExpression = ((JSIndexedPropertyAccessExpression)rawqualifier).getIndexExpression();
        if (indexExpression instanceof JSLiteralExpression && ((JSLiteralExpression)indexExpression).isNumericLiteral()) {
          final Object value = ((JSLiteralExpression)indexExpression).getValue();
          assert value instanceof Double || value instanceof Long || value instanceof BigInteger : indexExpression.getText();
          // Only non-negative integer literals that fit in an int become an index: `a[3]` gives 3,
          // while 2147483648 or a Double value leave -1.
          if (value instanceof Long && (long)value >= 0 && (long)value <= Integer.MAX_VALUE) {
            index = Math.toIntExact((long)value);
          }
          else if (value instanceof BigInteger &&
                   ((BigInteger)value).compareTo(BigInteger.ZERO) >= 0 &&
                   ((BigInteger)value).compareTo(JSLiteralExpressionImpl.INT_MAX_VALUE_AS_BIGINT) <= 0) {
            index = ((BigInteger)value).intValueExact();
          }
        }
      }
      boolean processed = false;
      for (JSTypeEvaluationResult.JSTypeEvaluationResultElement resultElement : results) {
        PsiElement source = resultElement.getSource();
        if (source instanceof JsonFile) {
          JsonFile jsonFile = (JsonFile)source;
          // A JSON file is replaced by its top-level value, and tree loading is forced so the
          // value can be read.
          source = AstLoadingFilter.forceAllowTreeLoading(jsonFile, () -> jsonFile.getTopLevelValue());
        }
        if (source instanceof JSArrayLiteralExpression) {
          JSExpression[] expressions = ((JSArrayLiteralExpression)source).getExpressions();
          // An in-range index picks that one element; otherwise every object-literal element is
          // merged and other elements are ignored.
          if (index >= 0 && index < expressions.length) {
            addTypeFromElementResolveResult(expressions[index]);
            processed = true;
          } else {
            for (JSExpression expr : expressions) {
              if (expr instanceof JSObjectLiteralExpression) {
                addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)expr, false);
                processed = true;
              }
            }
          }
        }
        else if (source instanceof JsonArray) {
          List<JsonValue> values = ((JsonArray)source).getValueList();
          // For JSON arrays an out-of-range index contributes nothing.
          if (index >= 0 && index < values.size()) {
            applyContextAndProcessResolvedElement(values.get(index));
            processed = true;
          }
        }
        else if (source instanceof JsonObject && indexExpression instanceof JSLiteralExpression) {
          final String propertyName = ((JSLiteralExpression)indexExpression).getValueAsPropertyName();
          if (propertyName != null) {
            final JsonProperty property = ((JsonObject)source).findProperty(propertyName);
            if (property != null) {
              applyContextAndProcessResolvedElement(property);
              processed = true;
            }
          }
        }
      }

      // The tuple element type is used only when no source element was matched.
      if (!processed && type instanceof JSTupleType && ((JSTupleType)type).hasTypeByIndex(index)) {
        return Collections.singletonList(((JSTupleType)type).getTypeByIndex(index));
      }
    }

    return getComponentTypeFromProcessor(rawqualifier, type);
  }

  @Nullable
  public final JSType addComponentTypeFromProcessor(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    final List<JSType> types = getComponentTypeFromProcessor(rawqualifier, type);
    for (JSType jsType : types) {
      // When type is null the list holds only the fallback any type, so nothing is added, yet that
      // any type is still returned.
      if (type != null) {
        addType(jsType, rawqualifier);
      }
    }
    return types.size() == 1 ? ContainerUtil.getFirstItem(types) : null;
  }

  @NotNull
  protected List<JSType> getComponentTypeFromProcessor(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    final List<JSType> result = getComponentTypeWithExpandingComposite(rawqualifier, type);

    // Never returns an empty list: no component type becomes a single any type for the qualifier.
    return result.isEmpty() ? ContainerUtil.newArrayList(JSAnyType.get(rawqualifier, false)) : result;
  }

  @NotNull
  protected final List<JSType> getComponentTypeWithExpandingComposite(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type == null) return ContainerUtil.emptyList();

    // Each option is expanded on its own and the results are concatenated; an option with no
    // component type contributes an any type rather than being dropped.
    if (type instanceof JSCompositeTypeImpl) {
      final ArrayList<JSType> result = ContainerUtil.newArrayList();
      for (JSType typeOption : ((JSCompositeTypeImpl)type).getTypes()) {
        result.addAll(getComponentTypeFromProcessor(rawqualifier, typeOption));
      }
      return result;
    }

    // The source is saved before the component type replaces it, because strictness depends on
    // both.
    final JSTypeSource prevSource = type.getSource();

    type = JSTypeUtils.getIndexableComponentType(type);
    if (type == null) return ContainerUtil.emptyList();

    // The result stays strict only if both the container and the component type were strict.
    type = JSTypeUtils.copyWithStrict(type, prevSource.isStrict() && type.isSourceStrict());

    return Collections.singletonList(type);
  }

  protected void addTypeFromLiteralExpression(@NotNull final JSExpression rawqualifier) {
    final JSType type = getTypeFromConstant(rawqualifier);

    if (type != null) {
      addType(type, rawqualifier);
    }
    else {
      // With no constant type, the expression is recorded as unknown instead of getting a type.
      myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

}
