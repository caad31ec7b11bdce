/*
 * Models a JavaScript or TypeScript type that is named by text and resolved lazily, through the
 * dialect's import handler, to a qualified name and its declaring elements. The resolution result
 * lives in a per-instance cached value bound to the source element's project. Copies made for a
 * new source, for widening or for the allow-widening flag can seed that cache with an already
 * computed result. Serialization writes the name and three flags after the base state, and the
 * iterator constructor reads them back in that order. Assignability layers TypeScript enum,
 * enum-literal and static-abstract rules in front of the base class and the type helper.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CachedValueImpl;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.text.CharacterIterator;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeImpl extends JSNamedType implements JSResolvableType, JSTypeWithWidening {

  /**
   * Key for the local cache of the record type that expandTypeOrBuildRecordTypeWithCache builds
   * from the resolved elements.
   */
  public static final LocalTypeKey RECORD_TYPE_CACHE = JSType.createLocalTypeKey("js.resolve.qualified.type");
  /**
   * Key for typedef expansion stored on the resolved type id; the Ref wrapper lets a null
   * expansion be cached too, so the expansion is not recomputed each time.
   */
  private static final Key<Ref<JSType>> ourTypedefsExpandedKey = Key.create("typedefs.expanded");

  /**
   * Name as written at the source, possibly unqualified; it is what gets serialized and is the
   * fallback text whenever the source element is missing or invalid.
   */
  @NotNull private final String myType;
  /**
   * Only when true can widen() change the type; copyWithAllowWidening refuses to turn it on for
   * names without a dot.
   */
  private final boolean myAllowWidening;
  private final boolean myInheritsFunction;
  /**
   * Set by widen(false) on the copy it makes, so a second widen(false) returns that copy
   * unchanged.
   */
  private final boolean myIsWidened;
  /**
   * Holds the resolution result; create it only through createResolvedTypeInfoCachedValue so
   * invalid sources and seeded values are handled.
   */
  @NotNull private final CachedValue<JSResolvedTypeInfo> myCachedValue;

  /**
   * Starts with widening disallowed and no seed, so the first resolveType() always runs
   * resolveTypeImpl.
   */
  protected JSTypeImpl(@NotNull String type,
                       @NotNull JSTypeSource source,
                       @NotNull JSTypeContext staticOrInstance,
                       boolean inheritsFunction,
                       boolean isWidened) {
    this(type, source, staticOrInstance, inheritsFunction, isWidened, false, null);
  }

  /**
   * Reads fields in exactly the order serialize writes them (name, inheritsFunction, isWidened,
   * allowWidening); reordering either side corrupts round trips.
   */
  protected JSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator iterator) {
    super(source, iterator);
    myType = JSTypeSerializer.readString(iterator);
    myInheritsFunction = JSTypeSerializer.readBoolean(iterator);
    myIsWidened = JSTypeSerializer.readBoolean(iterator);
    myAllowWidening = JSTypeSerializer.readBoolean(iterator);
    PsiElement sourceElement = source.getSourceElement();
    myCachedValue = createResolvedTypeInfoCachedValue(sourceElement, () -> resolveTypeImpl(), null);
  }

  /**
   * prevInfo, when not null, is reused as the resolution result until the PSI modification count
   * changes.
   */
  private JSTypeImpl(@NotNull String type, @NotNull JSTypeSource source,
                     @NotNull JSTypeContext staticOrInstance,
                     boolean inheritsFunction, boolean isWidened, boolean allowWidening,
                     @Nullable JSResolvedTypeInfo prevInfo) {

    super(source, staticOrInstance);
    myType = type;
    myInheritsFunction = inheritsFunction;
    myIsWidened = isWidened;
    myAllowWidening = allowWidening;
    PsiElement element = source.getSourceElement();
    myCachedValue = createResolvedTypeInfoCachedValue(element, () -> resolveTypeImpl(), prevInfo);
  }

  @Override
  public void serialize(@NotNull StringBuilder sb) {
    // The base state goes first because the iterator constructor calls super before reading this
    // class's fields.
    super.serialize(sb);
    JSTypeSerializer.writeString(myType, sb);
    JSTypeSerializer.writeBoolean(myInheritsFunction, sb);
    JSTypeSerializer.writeBoolean(myIsWidened, sb);
    JSTypeSerializer.writeBoolean(myAllowWidening, sb);
  }

  /**
   * Project-wide PSI modification counter; a seeded value is trusted only while this number is
   * unchanged.
   */
  private static long calcModification(@NotNull PsiElement element) {
    return PsiModificationTracker.SERVICE.getInstance(element.getProject()).getModificationCount();
  }

  @NotNull
  private static CachedValue<JSResolvedTypeInfo> createResolvedTypeInfoCachedValue(@Nullable PsiElement element,
                                                                                   @NotNull Getter<JSResolvedTypeInfo> builder,
                                                                                   @Nullable JSResolvedTypeInfo prevValue) {
    // With no valid element there is nothing to track, so the value never invalidates;
    // resolveTypeImpl then yields the raw name with no elements.
    if (isSourceElementNotValid(element)) return new CachedValueImpl<>(
      () -> CachedValueProvider.Result.create(builder.get(), ModificationTracker.NEVER_CHANGED)
    );
    // -1 is never compared, because the check in the provider first requires prevValue to be
    // non-null.
    long startModification = prevValue == null ? -1 : calcModification(element);
    CachedValue<JSResolvedTypeInfo> cachedValue =
      CachedValuesManager.getManager(element.getProject()).createCachedValue(() -> {
        // Example: a copy made when the count was 42 returns prevValue if first computed at 42;
        // after an edit moves it to 43, the builder resolves afresh.
        if (prevValue != null && calcModification(element) == startModification) {
          return CachedValueProvider.Result.create(prevValue, JSTypeUtils.getTypeInvalidationDependency());
        }
        return CachedValueProvider.Result.create(builder.get(), JSTypeUtils.getTypeInvalidationDependency());
      }, false);
    return cachedValue;
  }

  @Override
  @NotNull
  public final JSResolvedTypeInfo resolveType() {
    // Recomputed whenever the type invalidation dependency reports a change; otherwise the stored
    // info is returned.
    return myCachedValue.getValue();
  }

  @NotNull
  private JSResolvedTypeInfo resolveTypeImpl() {
    PsiElement sourceElement = getSource().getSourceElement();
    if (isSourceElementNotValid(sourceElement)) return new JSResolvedTypeInfoImpl(myType, ContainerUtil.emptyList());
    JSContext context = getTypeContext().toJSContext();
    JSTypeResolveResult result =
      JSDialectSpecificHandlersFactory.forElement(sourceElement).getImportHandler().resolveMainElementName(myType, sourceElement, context);
    return new JSResolvedTypeInfoImpl(result.getQualifiedName(), result.getElements());
  }

  @Nullable
  @Override
  @Deprecated
  public JSClass resolveClass() {
    // Only ECMA types are looked up; for any other kind the method returns null without resolving.
    if (!isEcma()) return null;

    ProgressManager.checkCanceled();

    String qualifiedType = myType;
    PsiElement resolvedElement = null;
    JSTypeSource source = getSource();

    PsiElement element = source.getSourceElement();

    if (element != null) {
      JSImportHandler handler = JSDialectSpecificHandlersFactory.forElement(getScope()).getImportHandler();
      // Uses resolveTypeName rather than resolveMainElementName, so the result can differ from
      // resolveType().
      JSTypeResolveResult result = handler.resolveTypeName(myType, element);
      qualifiedType = result.getQualifiedName();
      // Only the first candidate is kept; the loop exits at once.
      for (PsiElement aClassCandidate : result.getElements()) {
        resolvedElement = aClassCandidate;
        break;
      }
    }

    // Falls back to a global lookup by the qualified name when the import handler found nothing or
    // there was no source element; only a JSClass result is returned.
    PsiElement resolved = resolvedElement != null ? resolvedElement : JSResolveUtil.findType(qualifiedType, getScope(), true);
    return resolved instanceof JSClass ? (JSClass)resolved : null;
  }

  public static boolean isSourceElementNotValid(PsiElement sourceElement) {
    return sourceElement == null || !sourceElement.isValid() ;
  }

  @Nullable
  public static JSType fromElement(final PsiElement resolved, final PsiElement place) {
    JSType type = null;
    if (resolved instanceof JSVariable) {
      type = ((JSVariable) resolved).getJSType();
    }
    else if (resolved instanceof JSFunction) {
      type = JSFunctionImpl.getReturnTypeInContext((JSFunction) resolved, JSTypeUtils.getScopeInOriginalTree(place));
    }
    return type;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {

    // RESOLVED and CODE print the qualified name, but CODE keeps the written name when the
    // qualified name contains an ambient external module; every other format prints the written
    // name.
    if (format == TypeTextFormat.RESOLVED || format == TypeTextFormat.CODE) {
      String qualifiedName = getSimpleResolvedTypeText();

      if (format == TypeTextFormat.CODE && TypeScriptUtil.hasAmbientExternalModuleInQName(qualifiedName)) {
        builder.append(myType);
      } else {
        builder.append(qualifiedName);
      }
    }
    else {
      builder.append(myType);
    }
  }
  
  @NotNull
  private String getSimpleResolvedTypeText() {
    PsiElement sourceElement = getSource().getSourceElement();
    if (isSourceElementNotValid(sourceElement)) return myType;
    return resolveType().getResolvedTypeText();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // For strict non-ECMA sources a typedef expansion, when found, fully decides the answer.
    if (getSource().isStrict() && !isEcma()) {
      final JSType typedef = getJSTypedef();
      if (typedef != null) return typedef.isDirectlyAssignableType(elementType, processingContext);
    }

    JSResolvedTypeInfo ownType = resolveType();
    // Example: with enum E { A }, any number type is accepted where E is expected.
    if (elementType instanceof JSNumberType && ownType.isEnum()){
      return true;
    }
    boolean ownIsEnumLiteral = ownType.isEnumLiteral();
    boolean otherIsEnumLiteral = false;
    boolean otherIsEnum = false;
    JSResolvedTypeInfo otherResolvedType = null;
    // Enum information is only gathered from JSTypeImpl operands; any other kind is treated as
    // neither enum nor enum literal.
    if (elementType instanceof JSTypeImpl) {
      otherResolvedType = ((JSTypeImpl)elementType).resolveType();
      otherIsEnumLiteral = otherResolvedType.isEnumLiteral();
      otherIsEnum = otherResolvedType.isEnum();
    }

    //if both are enum literals: return true if equal, return false if different
    if (ownIsEnumLiteral && otherIsEnumLiteral) {
      EnumConstantValue ownConstantValue = ownType.getEnumConstValue();
      EnumConstantValue otherConstantValue = otherResolvedType.getEnumConstValue();
      if (!enumValuesIdentical(ownConstantValue, otherConstantValue)) return false;

      TypeScriptEnumField ownField = ownType.getDeclarationOfType(TypeScriptEnumField.class);
      TypeScriptEnumField otherField = otherResolvedType.getDeclarationOfType(TypeScriptEnumField.class);
      // Matching values are not enough: both literals need field declarations and the same owning
      // enum, else the result is false.
      if (ownField != null && otherField != null) {
        TypeScriptEnum ownEnum = ownField.getOwner();
        TypeScriptEnum otherEnum = otherField.getOwner();
        if (!Objects.equals(ownEnum, otherEnum)) return false;
      } else {
        return false;
      }
      return true;
    }

    //if other is an enum literal: check if other enumClass is assignable to our type
    if (otherIsEnumLiteral && ownType.isEnum()) {
      TypeScriptEnumField enumField = otherResolvedType.getDeclarationOfType(TypeScriptEnumField.class);
      if (enumField != null) {
        TypeScriptEnum parentEnumElement = PsiTreeUtil.getContextOfType(enumField, TypeScriptEnum.class);
        if (parentEnumElement != null ) {
          String qualifiedName = parentEnumElement.getQualifiedName();
          if (qualifiedName != null) {
            return isDirectlyAssignableType(JSNamedTypeFactory.createExplicitlyDeclaredType(qualifiedName, parentEnumElement), processingContext);
          }
        }
      }
    }

    if (ownIsEnumLiteral && otherIsEnum) return false;

    //if some other number is assigned to an enum literal return true, if the enum literal was generated from a number
    if (elementType instanceof  JSNumberType && ownIsEnumLiteral) {
      TypeScriptEnumField field = ownType.getDeclarationOfType(TypeScriptEnumField.class);
      if (field == null) return false;
      Double value = field.getConstantValue().getNumericValue();
      return value != null;
    }

    // Return false if assigning a string literal type to an enum literal type
    if (elementType instanceof JSStringLiteralTypeImpl && ownIsEnumLiteral) {
      return false;
    }

    // Other non-enum types are not assignable to an enum literal type unless they have a foreign generic parameter
    if (!otherIsEnum && ownIsEnumLiteral && !JSTypeUtils.hasForeignGenericParameter(elementType)) {
      return false;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  /**
   * Values match only when both have the same kind (number, then string, then bigint) and are
   * equal, so 1 and "1" differ; both arguments are dereferenced and must be non-null.
   */
  private boolean enumValuesIdentical(EnumConstantValue ownConstantValue, EnumConstantValue otherConstantValue) {
    Double ownDouble = ownConstantValue.getNumericValue();
    Double otherDouble = otherConstantValue.getNumericValue();
    if (ownDouble!= null && otherDouble != null && Objects.equals(ownDouble, otherDouble)) return true;

    String ownString = ownConstantValue.getStringValue();
    String otherString = otherConstantValue.getStringValue();
    if (ownString != null && otherString != null && Objects.equals(ownString, otherString)) return true;

    BigInteger ownBigInt = ownConstantValue.getBigIntValue();
    BigInteger otherBigInt = otherConstantValue.getBigIntValue();
    if (ownBigInt!= null && otherBigInt != null && Objects.equals(ownBigInt, otherBigInt)) return true;
    return false;
  }

  @Override
  @NotNull
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    // A strict answer from the base class wins; only a non-strict one is refined below.
    if (result.isStrict()) return result;

    if (elementType instanceof JSTypeImpl) {
      JSTypeContext elementTypeContext = ((JSTypeImpl)elementType).getTypeContext();
      // Between two static sides, a non-abstract target rejects an abstract source, since only
      // static contexts are compared here.
      if (getTypeContext() == JSTypeContext.STATIC && elementTypeContext == JSTypeContext.STATIC) {
        JSResolvedTypeInfo ownResolvedType = resolveType();
        JSResolvedTypeInfo otherResolvedType = ((JSTypeImpl)elementType).resolveType();
        if (!ownResolvedType.isAbstract() && otherResolvedType.isAbstract()) return JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
      }
    }

    // Everything else is decided by the type helper's named-type check, turned into a strict
    // result.
    return JSTypeCastUtil.toStrictAssignable(getTypeHelper().isAssignableToNamedType(this, elementType, processingContext));
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast to JSTypeImpl below relies on the same-class check performed by super.
    if (!super.isEquivalentToWithSameClass(type, processingContext, allowResolve)) return false;

    final Object l1 = getSource().getLanguage();
    final Object l2 = type.getSource().getLanguage();
    // Languages are compared by reference, not with equals.
    if (l1 != l2) return false;

    final JSTypeImpl typeImpl = (JSTypeImpl)type;
    JSContext context = getJSContext();
    if (context != typeImpl.getJSContext()) return false;

    // Without resolution only the written names are compared, so "Foo" and "ns.Foo" differ even if
    // they name the same type.
    if (!allowResolve) return myType.equals(((JSTypeImpl)type).myType);

    // For ECMA types equal resolved text suffices; for others the full resolved infos must also be
    // equal.
    return getSimpleResolvedTypeText().equals(((JSTypeImpl)type).getSimpleResolvedTypeText()) &&
           (isEcma() || Objects.equals(resolveType(), typeImpl.resolveType()));
  }

  @Nullable
  public JSType getJSTypedef() {
    // Returns null for aliased types; otherwise expands typedefs in the resolved text within this
    // type's scope, cached on the resolved type id.
    JSResolvedTypeInfo info = resolveType();
    if (info.getAliasedType() != null) return null;
    String text = info.getResolvedTypeText();
    @NotNull JSTypeBaseImpl.JSResolvedTypeIdImpl id = getResolvedTypeId();
    Ref<JSType> type = id.getLocalCachedValue(ourTypedefsExpandedKey, () -> Ref.create(JSTypeEvaluateManager.expandTypedefs(getScope(), text)));
    assert type != null;
    return type.get();
  }

  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitJSTypeImpl(this);
  }

  @Override
  public boolean inheritsFunction() {
    return myInheritsFunction;
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // A different source element may resolve the same text differently, so the cached result is
    // reused only for the identical element.
    boolean sameContext = source.getSourceElement() == getSource().getSourceElement();
    JSTypeImpl result = new JSTypeImpl(getTypeText(), source, getTypeContext(), myInheritsFunction, myIsWidened, myAllowWidening,
                                       sameContext ? getCachedResolvedTypeInfo() : null);
    return result;
  }

  @Nullable
  private JSResolvedTypeInfo getCachedResolvedTypeInfo() {
    // Returns null unless the value is current, so a stale result never seeds a new copy.
    return myCachedValue.hasUpToDateValue() ? resolveType() : null;
  }

  @NotNull
  @Override
  public JSType substitute() {
    return expandTypeOrBuildRecordTypeWithCache(this);
  }

  @NotNull
  public static JSType expandTypeOrBuildRecordTypeWithCache(@NotNull JSTypeBaseImpl type) {
    // ECMA types are returned unchanged.
    if (type.isEcma()) return type;
    JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (expanded instanceof JSWrapperType) expanded = ((JSWrapperType)expanded).getOriginalType();
    // An expansion that produced a different type, or any plain JavaScript type, is returned
    // without building a record type.
    if (expanded != type || type.isJavaScript()) {
      return expanded;
    }
    if (type instanceof JSTypeImpl) {
      // The cache lookup and the build run on the copy with widening turned off.
      type = ((JSTypeImpl)type).copyWithAllowWidening(false);
    }
    JSTypeBaseImpl finalType = type;
    JSType localCachedType = type.getLocalCachedType(() -> {
                                                       Collection<? extends PsiElement> elements = TypeScriptTypeParser.resolveElementsByType(finalType);
                                                       // An import type that resolves to nothing becomes
                                                       // the any type instead of an empty record.
                                                       if (elements.size() == 0 && TypeScriptUtil.isImportType(finalType)) {
                                                         return JSAnyType.get(finalType.getSource());
                                                       }
                                                       return TypeScriptTypeParser.buildResolvedType(elements, finalType);
                                                     }, RECORD_TYPE_CACHE);
    return localCachedType;
  }

  @NotNull
  @Override
  public JSTypeImpl copyWithAllowWidening(boolean allowWidening) {
    // Example: enabling widening on "Color" returns this, while "Color.Red" gets a copy seeded
    // with any current resolution.
    if (myAllowWidening == allowWidening) return this;
    if (allowWidening && !myType.contains(".")) return this;
    JSResolvedTypeInfo info = getCachedResolvedTypeInfo();
    JSTypeImpl result = new JSTypeImpl(getTypeText(), getSource(), getTypeContext(), myInheritsFunction, myIsWidened,
                                       allowWidening, info);
    return result;
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Both widening flags are hashed, so widened and non-widened variants of one name hash
    // differently.
    return Objects.hash(getClass(), myInheritsFunction, isTypeScript(), super.resolvedHashCodeImpl(), allowWidening(), isWidened());
  }

  @NotNull
  @Override
  public JSType widen(boolean onlyResolved) {
    // Without allowWidening, every call returns this.
    if (!myAllowWidening) return this;
    if (onlyResolved) {
      JSResolvedTypeInfo info = resolveType();
      // With onlyResolved, only enum literals change, becoming the base type of their enum literal
      // type; the assert expects that base type to exist.
      if (info.isEnumLiteral()) {
        JSType baseTypeOfEnumLiteralType = TypeScriptUtil.getBaseTypeOfEnumLiteralType(this);
        assert baseTypeOfEnumLiteralType != null;
        return baseTypeOfEnumLiteralType;
      }
      else {
        return this;
      }
    } else if (myIsWidened) return this;

    // The copy is marked widened and has widening turned off, so calling widen on it returns it
    // unchanged at the first check.
    return new JSTypeImpl(getTypeText(), getSource(), getTypeContext(),
                          myInheritsFunction, true, false, getCachedResolvedTypeInfo()
    );
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public boolean isWidened() {
    return myIsWidened;
  }
}
