/*
 * Narrows JavaScript and TypeScript types through the pending apply steps (call, property, indexed
 * access) held on an evaluation context, and works out the types that destructuring patterns bind.
 * getTypeDecoratorWithAppliedContext pops one step, derives the inner type (return type, property
 * type or array component), recurses for the remaining steps, and pushes the step back so the
 * context's pending steps are restored before it returns. applyTypeToContext goes the other way:
 * it turns a deferred call type into a call step wrapped around its base type. processProperty and
 * processDestructuringArray pass derived types to callbacks rather than returning them, so one
 * lookup may report several results or none.
 */
package com.intellij.lang.javascript.psi.resolve.context;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationResultContext;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOperatorJSTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSApplyContextUtil {

  /**
   * Returns the decorator itself when no steps are pending, and null when a step does not fit the
   * current type. For example, with a call step on top and a property step "x" below it, the
   * function type () => {x: number} gives a decorator for number.
   */
  public static @Nullable JSParameterTypeDecorator getTypeDecoratorWithAppliedContext(@NotNull JSParameterTypeDecorator decorator,
                                                                                             @NotNull JSEvaluateContext context) {
    if (context.isJSElementsToApplyEmpty()) {
      return decorator;
    }

    // The popped step is pushed back after the branches on every path, so callers see the
    // context's pending steps unchanged; each recursion level consumes one step.
    JSApplyContextElement pop = context.popJSElementToApply();
    JSParameterTypeDecorator result = null;
    JSType type = decorator.getSimpleType();

    if (pop instanceof JSApplyCallElement) {
      if (type instanceof JSFunctionTypeImpl) {
        JSType innerType = ((JSFunctionTypeImpl)type).getReturnType();

        if (innerType != null) {
          // A call result is never marked optional; only the explicit-declaration flag is carried
          // over from the outer decorator.
          JSParameterTypeDecoratorImpl newDecorator = new JSParameterTypeDecoratorImpl(innerType, false, false, decorator.isExplicitlyDeclared());
          result = getTypeDecoratorWithAppliedContext(newDecorator, context);
        }
      }
    } else if (pop instanceof JSApplyPropertyElement) {
      if (type instanceof JSRecordType) {
        JSRecordType.PropertySignature signature = ((JSRecordType)type).findPropertySignature(((JSApplyPropertyElement)pop).getName());

        if (signature != null) {
          // The property's optionality is carried into the new decorator, so `x?: T` stays
          // optional after this step.
          JSParameterTypeDecoratorImpl propertyDecorator = new JSParameterTypeDecoratorImpl(signature.getJSType(), signature.isOptional(), false, decorator.isExplicitlyDeclared());
          result = getTypeDecoratorWithAppliedContext(propertyDecorator, context);
        }
      }
    } else if (pop instanceof JSApplyIndexedAccessElement) {
      JSType componentType = null;

      if (type != null) {
        // Normalizes a generic array form into a JSArrayType where possible, so its component can
        // be read the same way as for T[].
        type = JSArrayType.GenericArrayBuilder.asArrayIfGenericType(type);
      }

      if (type instanceof JSArrayType) {
        componentType = ((JSArrayType)type).getType();
      }

      if (componentType != null) {
        JSParameterTypeDecoratorImpl newDecorator = new JSParameterTypeDecoratorImpl(componentType, false, false, decorator.isExplicitlyDeclared());
        result = getTypeDecoratorWithAppliedContext(newDecorator, context);
      }
    }

    context.pushJSElementToApply(pop);

    // Null means some step could not be applied, for example a property step on a non-record type
    // or an indexed step on a non-array type.
    return result;
  }

  /**
   * Reports the type bound by one element of an array destructuring pattern, given the type of the
   * destructured value. The callback is called at most once, and not at all when no component type
   * can be found.
   */
  public static void processDestructuringArray(@NotNull JSApplyIndexedAccessElement pop,
                                                     @NotNull JSType type,
                                                     @NotNull Consumer<? super JSType> callback) {
    JSDestructuringArray destructuringArray = pop.getDestructuringArray();

    PsiElement arrayElement = pop.getArrayElement();
    JSDestructuringArrayRestElement restElement = destructuringArray.getRestElement();

    // Expanded first so the tuple check below sees the resolved form of the type.
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);

    if (type instanceof JSTupleType) {
      JSTupleType tupleType = (JSTupleType)type;
      // For `[a, b]` over [string, number], b sits at index 1 and gets number; an element not
      // found gives -1, which hasTypeByIndex then judges.
      int indexMatched = ArrayUtil.indexOf(destructuringArray.getElements(), arrayElement);

      if (tupleType.hasTypeByIndex(indexMatched)) {
        callback.accept(tupleType.getTypeByIndex(indexMatched));
        return;
      } else if (restElement != null && arrayElement == restElement) {
        // The rest element takes the tuple minus as many leading members as the pattern lists
        // elements.
        JSType newType = tupleType.excludePrefix(destructuringArray.getElements().length);

        if (newType != null) {
          callback.accept(newType);
          return;
        }
      }
    }

    // Outside the tuple case, the rest binding gets the whole expanded type unchanged.
    if (restElement != null && arrayElement == restElement) {
      callback.accept(type);
      return;
    }

    // Every other element gets the indexable component type, for example string for string[].
    JSType componentType = JSTypeUtils.getIndexableComponentType(type);
    if (componentType != null) {
      JSType optimizeTypeIfComposite = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(componentType);

      if (optimizeTypeIfComposite instanceof JSCompositeTypeImpl) {
        // Composite component types are reported as a copy with strict set to false.
        optimizeTypeIfComposite = JSTypeUtils.copyWithStrict(optimizeTypeIfComposite, false);
      }
      
      callback.accept(optimizeTypeIfComposite);
    }
  }

  /**
   * Passes a type to the consumer together with the context to evaluate it in. With no context, or
   * a type that is not a JSApplyCallType, the consumer gets the pair unchanged. For a
   * JSApplyCallType it gets the base type, with a call step for that call made pending on the
   * context, so the call is applied to the base type later.
   */
  public static void applyTypeToContext(@NotNull final JSType type,
                                             @Nullable final JSEvaluationResultContext evaluateContext,
                                             @NotNull final BiConsumer<? super JSType, ? super JSEvaluationResultContext> consumer) {
    if (evaluateContext == null) {
      consumer.accept(type, null);
      return;
    }

    JSApplyContextElement newElement = null;
    JSType baseType = null;

    if (type instanceof JSApplyCallType) {
      baseType = ((JSApplyCallType)type).getBaseType();
      newElement = new JSApplyCallElement(((JSApplyCallType)type));
    }

    if (newElement == null) {
      consumer.accept(type, evaluateContext);
      return;
    }

    // An effectively final copy is needed for capture by the lambda below.
    final JSType capturedBaseType = baseType;

    JSEvaluateContext.processWithJSElementToApply(newElement, evaluateContext, context -> consumer.accept(capturedBaseType, context));
  }

  /**
   * Reports the types bound by a property step on a value of the given type. The callback gets
   * each type with a source element: the destructuring property, a member's source element, or
   * null. Rest properties in object patterns take a separate path, and an empty name reports
   * nothing.
   */
  public static void processProperty(@NotNull JSApplyPropertyElement pop,
                                           @NotNull final JSType type,
                                           @NotNull BiConsumer<? super JSType, ? super PsiElement> callback) {
    JSType valuableType = JSTypeUtils.getValuableType(type);

    JSDestructuringProperty property =
      (pop instanceof JSApplyDestructuringPropertyElement) ? ((JSApplyDestructuringPropertyElement)pop).getProperty() : null;
    if (property != null && property.isRest()) {
      JSDestructuringObject objectPattern = ObjectUtils.tryCast(property.getParent(), JSDestructuringObject.class);
      if (objectPattern == null) return;

      // Collects the pattern's non-rest property names; the rest entry maps to null. For `{a, b,
      // ...rest}` this gives {a, b, null}, which is why createRestPropertyType filters out nulls.
      Set<String> existingNames = ContainerUtil.map2Set(objectPattern.getProperties(), p -> {
        return !p.isRest() ? p.getName() : null;
      });

      JSType result = createRestPropertyType(valuableType, property, existingNames);

      callback.accept(result, property);
      return;
    }

    // In a TypeScript context (the property's file or the type itself), a non-record type is
    // turned into a record type so its members can be looked up; otherwise named types fall
    // through to the qualified-name branch below.
    JSType valuableTypeUpdated =
      !(valuableType instanceof JSRecordType) && ((property != null && DialectDetector.isTypeScript(property)) || valuableType.isTypeScript())
      ? valuableType.asRecordType()
      : valuableType;

    String propertyName = pop.getName();
    if (StringUtil.isEmpty(propertyName)) return;

    if (valuableTypeUpdated instanceof JSRecordType) {
      processRecordTypeDestructuringProperty((JSRecordType)valuableTypeUpdated, callback, propertyName);
    } else if (valuableTypeUpdated instanceof JSNamedType) {
      // For a named type Foo and property bar, builds a static named type "Foo.bar". Its source is
      // moved to the destructuring property when there is one.
      final String newTypeName = valuableTypeUpdated.getTypeText(JSType.TypeTextFormat.RESOLVED) + "." + propertyName;

      JSTypeSource newTypeSource = valuableTypeUpdated.getSource();
      if (property != null) {
        newTypeSource = JSTypeSourceFactory.copyTypeSource(newTypeSource, property);
      }
      JSType newType = JSNamedTypeFactory.createType(
        newTypeName,
        newTypeSource,
        JSContext.STATIC
      );

      callback.accept(newType, property);
    }
  }

  /**
   * Builds the type of `...rest` in object destructuring: the value type minus the properties
   * already named in the pattern. A record {a: string, b: number, c: boolean} with names {a} gives
   * a record of b and c. Only property signatures survive, so indexers and other members are
   * dropped. Other types get the symbolic Pick form below.
   */
  @NotNull 
  private static JSType createRestPropertyType(@NotNull JSType type, @NotNull JSDestructuringProperty property, @NotNull Set<String> existingNames) {
    JSTypeSource jsTypeSource = JSTypeSourceFactory.copyTypeSource(type.getSource(), property);
    if (type instanceof JSRecordType) {
      List<JSRecordType.TypeMember> typeMembers = ContainerUtil.filter(((JSRecordType)type).getTypeMembers(),
                                                                       member -> member instanceof JSRecordType.PropertySignature
                                                                                 && !existingNames.contains(((JSRecordType.PropertySignature)member).getMemberName()));
      return new JSRecordTypeImpl(jsTypeSource, typeMembers);
    } else {
      // Pick<T, Exclude<keyof T, "name1" | "name2" | ...>>
      JSRecordType recordType = type.asRecordType();
      TypeScriptTypeOperatorJSTypeImpl keyOf = new TypeScriptTypeOperatorJSTypeImpl(type, jsTypeSource);
      // Builds a composite of key types, one per named property, for example "a" | "b"; the null
      // left by the rest entry is skipped.
      JSCompositeTypeImpl existingPropsType = new JSCompositeTypeImpl(jsTypeSource,
                                                                      existingNames.stream()
                                                                        .filter(n -> n != null)
                                                                        .map(name -> new JSTypeKeyTypeImpl(name, recordType, jsTypeSource))
                                                                        .collect(Collectors.toList()));
      JSType excludeNamedType = JSNamedTypeFactory.createType("Exclude", jsTypeSource, JSTypeContext.INSTANCE);
      JSGenericTypeImpl exclude = new JSGenericTypeImpl(jsTypeSource, excludeNamedType, ContainerUtil.list(keyOf, existingPropsType));
      JSType pickNamedType = JSNamedTypeFactory.createType("Pick", jsTypeSource, JSTypeContext.INSTANCE);
      JSGenericTypeImpl impl = new JSGenericTypeImpl(jsTypeSource, pickNamedType,
                                  ContainerUtil.list(type, exclude));
      return impl;
    }
  }

  /**
   * Looks the name up in a fixed order: a declared property first, then the numeric indexer if the
   * name parses as a number (such as "0"), then the string indexer. When none matches, nothing is
   * reported.
   */
  private static void processRecordTypeDestructuringProperty(@NotNull JSRecordType type,
                                                             @NotNull BiConsumer<? super JSType, ? super PsiElement> callback,
                                                             @NotNull String propertyName) {
    final JSRecordType.PropertySignature signature = type.findPropertySignature(propertyName);
    if (signature != null) {
      acceptMemberType(callback, signature, signature.getJSType());
      return;
    }

    JSRecordType.IndexSignature numericIndexer = type.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC);
    if (numericIndexer != null && JSNumberParser.tryParseNumericValue(propertyName, false) != null) {
      acceptMemberType(callback, numericIndexer, numericIndexer.getMemberType());
      return;
    }

    JSRecordType.IndexSignature stringIndexer = type.findIndexer(JSRecordType.IndexSignatureKind.STRING);
    if (stringIndexer != null) {
      acceptMemberType(callback, stringIndexer, stringIndexer.getMemberType());
    }
  }

  /**
   * Reports the member type once for each of the member's source elements, or once with null when
   * it has none; a null type reports nothing.
   */
  private static void acceptMemberType(@NotNull BiConsumer<? super JSType, ? super PsiElement> callback, @NotNull JSRecordType.TypeMember member, @Nullable final JSType propertyType) {
    if (propertyType == null) {
      return;
    }

    JSRecordType.MemberSource source = member.getMemberSource();
    List<PsiElement> elements = source.getAllSourceElements();

    if (elements.size() == 0) {
      callback.accept(propertyType, null);
      return;
    }

    for (PsiElement e : elements) {
      callback.accept(propertyType, e);
    }
  }

  /**
   * A `new` expression becomes an instance step; any other call becomes a call step.
   */
  @NotNull
  public static JSApplyContextElement fromCallExpression(@NotNull JSCallExpression callExpression) {
    return callExpression instanceof JSNewExpression ?
           new JSApplyInstanceContextElement((JSNewExpression)callExpression) :
           JSApplyCallElement.fromCall(callExpression);
  }
}
