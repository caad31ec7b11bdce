/*
 * Narrows a value's type after a typeof comparison with a given string, on either the branch where
 * the comparison holds or the one where it fails. An empty string leaves the type unchanged. On
 * the true branch, a non-union type is replaced by the named primitive when that primitive is a
 * subtype of it. Otherwise members are filtered by the type facts for the string and branch.
 * inferTypeDecoratorsImpl adds a not-null, not-undefined primitive decoration on the true branch
 * for primitive names other than undefined and object.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Narrows union types using {@code typeof x === 'type'} check result.
 */
public final class JSNarrowTypeByTypeofOperation extends JSConditionalTypeOperationBase {

  @NotNull final private String myValue;

  /**
   * @param value the type name compared with the {@code typeof} result, e.g. number, boolean or string,
   *              but it can also be any other string
   */
  public JSNarrowTypeByTypeofOperation(@NotNull JSTypeOperation prev, @NotNull String value, boolean assumeTrue) {
    super(prev, assumeTrue);
    myValue = value;
  }

  @NotNull @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context,
                                    @NotNull JSType type) {
    if (StringUtil.isEmpty(myValue)) return type;

    boolean isPrimitiveType = JSTypeGuardUtil.isPrimitiveType(myValue);
    // Shortcut: with the string number on the true branch and a non-union type that number is a
    // subtype of, the result is number itself. Any other case falls through to the fact filter.
    if (myAssumeTrue && !(type instanceof JSUnionType) && isPrimitiveType) {
      JSType primitiveType = buildNamedType(myValue, context.getDefaultTypeSource());
      if (TypeScriptTypeRelations.isTypeSubtypeOf(primitiveType, type, context.getSubtypingProcessingContext())) return primitiveType;
    }

    // The fact is chosen from both the string and the branch, and the context's strict-null-checks
    // setting is also passed to the filter.
    JSTypeFacts.SimpleFact fact = JSTypeFacts.getFactsForPrimitiveType(myValue, myAssumeTrue);
    return JSTypeFacts.TYPE_FACTS.getTypeWithFact(type, fact, context.getContextReference(), context.strictNullChecks());
  }

  @NotNull
  private static JSType buildNamedType(@NotNull String name, @NotNull JSTypeSource source) {
    // When the given source is not strict, a strict copy of it is used, so the named type is
    // always built from a strict source.
    return JSNamedTypeFactory.createType(name,
                                         source.isStrict() ? source : JSTypeSourceFactory.copyTypeSource(source, true),
                                         JSContext.INSTANCE);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // Only the compared strings are checked here.
    return Objects.equals(myValue, ((JSNarrowTypeByTypeofOperation) sameTypeOperation).myValue);
  }

  @Override
  @NotNull
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    boolean isPrimitiveType = JSTypeGuardUtil.isPrimitiveType(myValue);
    // typeof yields undefined for undefined and object for null, so these two strings do not prove
    // the value is non-null.
    boolean isUndefinedOrObject = myValue.equals("undefined") || myValue.equals("object");
    Set<JSDecoratedType.TypeDecoration> prevTypeDecorators = super.inferTypeDecoratorsImpl(context);
    // On the false branch, or for non-primitive strings, the decorations inherited from earlier
    // operations are returned unchanged.
    if (isPrimitiveType && myAssumeTrue && !isUndefinedOrObject) {
      return mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE, prevTypeDecorators);
    } else {
      return prevTypeDecorators;
    }
  }
}
