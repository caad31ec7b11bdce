/*
 * Resolves the constant value of each TypeScript enum member. It reads the value from the green
 * stub when one exists, and otherwise computes values for every member of the owning enum in one
 * pass. That per-enum map is built in declaration order and cached on the enum, so later lookups
 * from sibling members reuse it. A member's value comes from its literal text, a reference to an
 * earlier member, an increment of the previous value, or the type of its constant-folded
 * initializer. Anything unresolved becomes the invalid constant.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.ecmascript6.EnumTypeConstValue;
import com.intellij.lang.javascript.ecmascript6.InvalidEnumConstantValue;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumFieldStub;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.util.ExpressionUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptEnumFieldImpl extends TypeScriptFieldImpl implements TypeScriptEnumField {
  /**
   * Builds the value map for the enum passed as the parameter and lists that enum as the result's
   * dependency, so changes to it drop the cached map.
   */
  private static final ParameterizedCachedValueProvider<Map<TypeScriptEnumField, EnumConstantValue>, TypeScriptEnum>
    VALUES_PROVIDER = property -> CachedValueProvider.Result.create(calculateConstraintValuesImpl(property), property);
  /**
   * Key under which the computed map is stored on the enum element.
   */
  private static final Key<ParameterizedCachedValue<Map<TypeScriptEnumField, EnumConstantValue>, TypeScriptEnum>>
    CACHED_VALUE_KEY = Key.create("enum.fields.values");

  public TypeScriptEnumFieldImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptEnumFieldImpl(JSVariableStub<JSVariable> stub, JSStubElementType<JSVariableStub<JSVariable>, JSVariable> signature) {
    super(stub, signature);
  }

  /**
   * Goes through getConstantValue, so it follows the same stub-or-compute path.
   */
  public @Nullable String getConstantValueDescription() {
    EnumConstantValue v = getConstantValue();
    return v.getDescription();
  }

  @Override
  public @NotNull EnumConstantValue getConstantValue() {
    // A stub already carries the stored value, so the AST and the sibling members need not be
    // loaded.
    TypeScriptEnumFieldStub greenStub = (TypeScriptEnumFieldStub)getGreenStub();
    if (greenStub != null) return greenStub.getConstantValue();
    return computeConstantValue();
  }

  private @NotNull EnumConstantValue computeConstantValue() {
    TypeScriptEnum owner = getOwner();
    // A field outside any TypeScript enum has nothing to number from, so it is invalid.
    if (owner == null) return InvalidEnumConstantValue.INSTANCE;
    Map<TypeScriptEnumField, EnumConstantValue> constraint = calculateConstraintValues(owner);
    EnumConstantValue constantValue = constraint.get(this);
    // A field missing from its owner's map also falls back to the invalid constant.
    return constantValue != null ? constantValue : InvalidEnumConstantValue.INSTANCE;
  }

  public static @NotNull Map<TypeScriptEnumField, EnumConstantValue> calculateConstraintValues(final @NotNull TypeScriptEnum tsEnum) {
    final CachedValuesManager manager = CachedValuesManager.getManager(tsEnum.getProject());
    // The map is computed once per enum and shared by all its members, so resolving one field
    // resolves them all.
    return manager.getParameterizedCachedValue(tsEnum, CACHED_VALUE_KEY, VALUES_PROVIDER, false, tsEnum);
  }

  private static @NotNull Map<TypeScriptEnumField, EnumConstantValue> calculateConstraintValuesImpl(@NotNull TypeScriptEnum tsEnum) {
    // The enum's field list may hold other kinds of fields, and those are dropped.
    List<TypeScriptEnumField> fields =
      Arrays.stream(tsEnum.getFields()).filter(el -> el instanceof TypeScriptEnumField).map(el -> (TypeScriptEnumField)el)
        .collect(Collectors.toList());

    Map<TypeScriptEnumField, EnumConstantValue> result = ContainerUtil.newHashMap();
    // Values are keyed by member name for reference lookups; a repeated name overwrites the entry,
    // so a reference sees the latest earlier member with that name.
    Map<String, EnumConstantValue> processedValues = ContainerUtil.newHashMap();

    EnumConstantValue prevValue = null;
    for (TypeScriptEnumField field : fields) {
      String fieldName = field.getName();
      // A nameless member is not recorded and does not update prevValue, so a following implicit
      // member increments from the member before it.
      if (StringUtil.isEmpty(fieldName)) {
        result.put(field, InvalidEnumConstantValue.INSTANCE);
        continue;
      }
      String text = field.getLiteralOrReferenceInitializerText();
      EnumConstantValue value = InvalidEnumConstantValue.INSTANCE;
      // The initializer is neither a plain literal nor a reference, so only its type is kept,
      // taken from whatever the constant folding yields.
      if (text == null && field.hasInitializer()) {
        Object calculatedValue = calculateValue(field);
        if (calculatedValue instanceof String) {
          JSStringType stringType = new JSStringType(true, JSTypeSourceFactory.createTypeSource(field, true), JSTypeContext.INSTANCE);
          value = new EnumTypeConstValue(stringType);
        } else if (calculatedValue instanceof BigInteger) {
          JSBigIntType bigIntType = new JSBigIntType(true, JSTypeSourceFactory.createTypeSource(field, true), JSTypeContext.INSTANCE);
          value = new EnumTypeConstValue(bigIntType);
        } else if (calculatedValue instanceof Number) {
          JSNumberType numType = new JSNumberType(true, JSTypeSourceFactory.createTypeSource(field, true), JSTypeContext.INSTANCE);
          value = new EnumTypeConstValue(numType);
        } else {
          // The initializer did not fold to a constant, so its type is taken from the expression
          // itself; with no initializer the value stays invalid.
          JSExpression initializer = field.getInitializer();
          if (initializer != null) {
            JSTypeofTypeImpl typeofInitializer =
              new JSTypeofTypeImpl(initializer, JSTypeSourceFactory.createTypeSource(field, true), false);
            value = new EnumTypeConstValue(typeofInitializer);
          }
        }
      } else {
        // Reached when literal or reference text exists, or when there is no initializer at all.
        value = getValueForField(tsEnum, field, text, processedValues, prevValue);
      }
      result.put(field, value);
      processedValues.put(fieldName, value);
      // prevValue advances even when the value is invalid, so the next implicit member increments
      // from it.
      prevValue = value;
    }
    return result;
  }

  private static Object calculateValue(@NotNull TypeScriptEnumField field) {
    var initializer = field.getInitializer();
    return ExpressionUtil.computeConstantExpression(initializer);
  }

  private static @NotNull EnumConstantValue getValueForField(@NotNull TypeScriptEnum tsEnum,
                                                             @NotNull TypeScriptEnumField field,
                                                             @Nullable String valueText,
                                                             @NotNull Map<String, EnumConstantValue> allPrevValues,
                                                             @Nullable EnumConstantValue prevValue) {
    if (valueText != null) {
      boolean stringContent = StringUtil.isQuotedString(valueText);
      // Numeric detection runs only for unquoted text, so '1' stays a string.
      boolean numericContent = !stringContent && JSStringUtil.isNumericValueStart(valueText, true);
      if (stringContent || numericContent) {
        JSTypeSource source = JSTypeSourceFactory.createTypeSource(field, true);
        if (numericContent) {
          // The big-integer parse is tried first, so text it accepts never becomes a double.
          BigInteger bigIntegerValue = JSNumberParser.tryParseBigInt(valueText);
          if (bigIntegerValue != null) {
            return EnumTypeConstValue.createForBigInt(bigIntegerValue, valueText, field);
          }
          Double numericValue = JSNumberParser.tryParseNumericValue(valueText, false);
          if (numericValue != null) {
            return EnumTypeConstValue.createForNumber(numericValue, valueText, field);
          }
        }
        // Quoted text, and numeric-looking text neither parser accepts, becomes a string literal
        // type with its quotes removed; for example 'a' yields the literal type a.
        return new EnumTypeConstValue(new JSStringLiteralTypeImpl(StringUtil.unquoteString(valueText), false, source));
      }
      // a reference to an earlier member, either plain or qualified with the enum name
      EnumConstantValue valueFromPreviousField = allPrevValues.get(valueText);
      // For enum E { A = 1, B = E.A }, "E.A" is not a key, so the prefix "E." is trimmed and "A"
      // is looked up instead.
      if (valueFromPreviousField == null) {
        String ownerName = tsEnum.getName();
        if (ownerName != null) {
          String trimmed = StringUtil.trimStart(valueText, ownerName + ".");
          valueFromPreviousField = allPrevValues.get(trimmed);
        }
      }
      // A reference to a missing or invalid member yields the shared invalid instance.
      return valueFromPreviousField == null || !valueFromPreviousField.isValid()
             ? InvalidEnumConstantValue.INSTANCE
             : valueFromPreviousField;
    }

    // Implicit numbering: in {A, B = 5, C}, A gets 0 and C gets B's value raised by a numeric
    // delta of 1.
    if (!field.hasInitializer()) {
      if (prevValue == null) {
        return EnumTypeConstValue.createForNumber(0.0, "0", field);
      }
      return prevValue.increaseNumericDelta(1);
    }

    return InvalidEnumConstantValue.INSTANCE;
  }

  @Override
  public @Nullable TypeScriptEnum getOwner() {
    // The owner is the containing class only when that class is a TypeScript enum; otherwise the
    // result is null.
    JSClass aClass = JSUtils.getMemberContainingClass(this);
    return aClass instanceof TypeScriptEnum ? (TypeScriptEnum)aClass : null;
  }

  /**
   * Enum members report as never optional and always constant, whatever their syntax.
   */
  public boolean isOptional() {
    return false;
  }

  @Override
  public boolean isConst() {
    return true;
  }
}
