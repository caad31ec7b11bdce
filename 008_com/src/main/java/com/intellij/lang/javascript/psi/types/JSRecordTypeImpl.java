/*
 * Models a structural object type (the shape "{ ... }") as an ordered list of members: property
 * signatures, index signatures and call or construct signatures. The main constructor sorts
 * incoming members into lookup fields: a name-to-property map, at most one string and one numeric
 * indexer, and the call signatures. Duplicate property names are merged in place as it goes.
 * Assignability runs through isDirectlyAssignableTypeImpl. That method normalizes the source type
 * into a record where it can, then applies a fixed chain of checks: weak-type overlap,
 * call-signature presence, indexers, properties, call-signature types and object-literal extras.
 * Derived copies go through createInstance, which subclasses can override, and the nested classes
 * supply plain member implementations.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeAssignableErrorMessage;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureCommonImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureCommonImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.lang.javascript.settings.JSSymbolPresentationProvider;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TObjectIntHashMap;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRecordTypeImpl extends JSTypeBaseImpl implements JSRecordType, JSType.CompositeStructure {

  /**
   * Every member in declaration order, with each duplicate property already replaced by its merged
   * signature at the position of the first occurrence; printing, serialization, equality and
   * hashing all read this list.
   */
  protected final @NotNull List<TypeMember> myAllTypeMembers;
  protected final @NotNull List<CallSignature> myCallSignatures;
  /**
   * The first string-keyed index signature met by the constructor; later ones stay in
   * myAllTypeMembers but are never used for lookup.
   */
  protected final @Nullable IndexSignature myStringIndexer;
  protected final @Nullable IndexSignature myNumericIndexer;
  /**
   * Property lookup by name, holding exactly one (possibly merged) signature per name; its key set
   * is what getPropertyNames exposes.
   */
  protected final @NotNull Map<String, PropertySignature> myProperties;
  /**
   * True only when the type has at least one member and every member is an optional property, e.g.
   * {a?: number; b?: string}; such a type rejects sources that share no property name with it.
   */
  protected final boolean myIsWeakType;

  public JSRecordTypeImpl(@NotNull JSTypeSource source, final @NotNull List<? extends TypeMember> typeMembers) {
    this(source, typeMembers, true);
  }

  protected JSRecordTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Reads the member list back in the form written by serialize, then runs the full constructor,
    // so every derived field is rebuilt rather than stored.
    this(source, JSTypeSerializer.TYPE_MEMBERS_SERIALIZER.read(source, inputStream));
  }

  public JSRecordTypeImpl(@NotNull JSTypeSource source, @NotNull final List<? extends TypeMember> typeMembers, boolean removeFreshness) {
    super(source);
    // Trove map so lookup is hash based; it is wrapped unmodifiable at the end and becomes
    // myProperties.
    final Map<String, PropertySignature> nameToPropertySignature = ContainerUtil.newTroveMap();
    List<TypeMember> allMembers = ContainerUtil.newArrayListWithCapacity(typeMembers.size());
    IndexSignature stringIndex = null;
    IndexSignature numericIndex = null;
    List<CallSignature> callSignatures = null;
    // Maps a property name to its index in allMembers, so that a later duplicate can overwrite the
    // earlier slot instead of appending.
    final TObjectIntHashMap<String> propertyIndices = new TObjectIntHashMap<>();
    boolean isPossiblyWeak = true;
    // Index of the last element appended to allMembers; it starts at -1 so that
    // positionInAllMembers + 1 is the slot the current member is about to occupy.
    int positionInAllMembers = -1;
    for (TypeMember member : typeMembers) {
      if (member instanceof PropertySignature) {
        PropertySignature propertySignature = (PropertySignature)member;
        if (removeFreshness) {
          // Reassigning member as well ensures the unfreshened signature, not the original, is
          // what lands in allMembers.
          member = propertySignature = removePropertyTypeFreshness(propertySignature);
        }
        // Checked before the duplicate test, so a required duplicate also clears weakness even
        // though it never gets its own slot.
        if (!propertySignature.isOptional()) isPossiblyWeak = false;
        String name = propertySignature.getMemberName();
        PropertySignature storedSignature = nameToPropertySignature.get(name);
        if (storedSignature != null) {
          // Duplicate name: the merged signature replaces the stored one both in the list slot and
          // in the map, and continue skips the append and counter bump so allMembers keeps one
          // entry per name. For example, [a, b, a] yields the slots [merged a, b].
          PropertySignature mergedSignature = mergeSignatures(name, propertySignature, storedSignature, source);
          int index = propertyIndices.get(name);
          allMembers.set(index, mergedSignature);
          nameToPropertySignature.put(name, mergedSignature);
          continue;
        }
        nameToPropertySignature.put(name, propertySignature);
        // Records the slot this property will take once the append at the bottom of the loop runs.
        propertyIndices.put(name, positionInAllMembers + 1);
      }
      else {
        if (member instanceof IndexSignature) {
          IndexSignatureKind kind = ((IndexSignature)member).getIndexSignatureKind();
          // Only the first indexer of each kind is kept in the fields; an index signature of
          // UNKNOWN kind falls through the switch and is kept only in the member list.
          switch (kind) {
            case NUMERIC:
              numericIndex = numericIndex == null ? (IndexSignature)member : numericIndex;
              break;
            case STRING:
              stringIndex = stringIndex == null ? (IndexSignature)member : stringIndex;
              break;
          }
        }
        else if (member instanceof CallSignature) {
          if (callSignatures == null) callSignatures = ContainerUtil.newArrayList();
          callSignatures.add((CallSignature)member);
        }
        // Any non-property member (indexer or call signature) makes the type non-weak.
        isPossiblyWeak = false;
      }
      positionInAllMembers++;
      allMembers.add(member);
    }
    // Requiring a non-empty member list keeps "{}" from counting as weak, since the loop starts
    // with isPossiblyWeak true.
    myIsWeakType = isPossiblyWeak && !allMembers.isEmpty();
    myStringIndexer = stringIndex;
    myNumericIndexer = numericIndex;
    // An absent list becomes the shared empty list, so callers can always test
    // myCallSignatures.isEmpty() without a null check.
    myCallSignatures = callSignatures == null ? ContainerUtil.<CallSignature>emptyList() : Collections.unmodifiableList(callSignatures);
    myAllTypeMembers = Collections.unmodifiableList(allMembers);
    myProperties = Collections.unmodifiableMap(nameToPropertySignature);
  }

  /**
   * Takes already-derived fields as they are, with no merging, sorting or wrapping; the caller
   * must pass values that agree with allTypeMembers, as createInstance does when copying from an
   * existing instance.
   */
  protected JSRecordTypeImpl(@NotNull JSTypeSource source,
                             @NotNull List<TypeMember> allTypeMembers,
                             @NotNull List<CallSignature> callSignatures,
                             @Nullable IndexSignature stringIndexer,
                             @Nullable IndexSignature numericIndexer,
                             @NotNull Map<String, PropertySignature> properties,
                             boolean isWeakType) {
    super(source);
    myAllTypeMembers = allTypeMembers;
    myCallSignatures = callSignatures;
    myStringIndexer = stringIndexer;
    myNumericIndexer = numericIndexer;
    myProperties = properties;
    myIsWeakType = isWeakType;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Only the member list is written; indexers, call signatures, the property map and weakness
    // are all re-derived by the CharacterIterator constructor on read.
    JSTypeSerializer.TYPE_MEMBERS_SERIALIZER.write(myAllTypeMembers, outputStream);
  }

  /**
   * Combines two property signatures with the same name into one. The result is optional only if
   * both inputs are. If either is already a composite, the other is folded into it. If the stored
   * type is a function type, both become a new composite, so two method declarations of foo turn
   * into one composite of two members. In every other case the stored signature is returned
   * unchanged and the new one is discarded.
   */
  private static @NotNull PropertySignature mergeSignatures(@NotNull String name,
                                                           final @NotNull PropertySignature newSignature,
                                                           final @NotNull PropertySignature stored,
                                                           final @NotNull JSTypeSource source) {

    boolean isOptional = newSignature.isOptional() && stored.isOptional();
    if (stored instanceof JSCompositeFunctionPropertySignatureImpl) {
      return addPropertyToCompositeFunctions(name, (JSCompositeFunctionPropertySignatureImpl)stored, newSignature, source, isOptional);
    }
    else if (newSignature instanceof JSCompositeFunctionPropertySignatureImpl) {
      return addPropertyToCompositeFunctions(name, (JSCompositeFunctionPropertySignatureImpl)newSignature, stored, source, isOptional);
    }

    else if (stored.getJSType() instanceof JSFunctionTypeImpl) {
      return
        new JSCompositeFunctionPropertySignatureImpl(name, ContainerUtil.newArrayList(stored, newSignature), isOptional, source);
    }
    return stored;
  }

  /**
   * Builds a new composite from the existing composite's members followed by newProperty. A
   * composite newProperty is flattened, so the result never nests composites. For example, a
   * composite of 2 plus a composite of 3 gives a composite of 5. A fresh list is used, so the
   * input composite is left as it was.
   */
  private static @NotNull PropertySignature addPropertyToCompositeFunctions(@NotNull String name,
                                                                           @NotNull JSCompositeFunctionPropertySignatureImpl composite,
                                                                           @NotNull PropertySignature newProperty,
                                                                           @NotNull JSTypeSource source, boolean isOptional) {
    List<PropertySignature> members = composite.getMembers();
    List<PropertySignature> list = ContainerUtil.newArrayListWithCapacity(members.size() + 1);
    list.addAll(members);
    if (newProperty instanceof JSCompositeFunctionPropertySignatureImpl) {
      list.addAll(((JSCompositeFunctionPropertySignatureImpl)newProperty).getMembers());
    }
    else {
      list.add(newProperty);
    }
    return new JSCompositeFunctionPropertySignatureImpl(name, list, isOptional, source);
  }

  /**
   * A property whose type is a fresh object-literal type is rebuilt with the freshness removed,
   * keeping its name, optionality and source. Any other signature is returned as the same
   * instance.
   */
  private static @NotNull PropertySignature removePropertyTypeFreshness(@NotNull PropertySignature propertySignature) {
    JSType type = propertySignature.getJSType();
    if (type instanceof JSFreshObjectLiteralType) {
      return new PropertySignatureImpl(propertySignature.getMemberName(),
                                       ((JSFreshObjectLiteralType)type).removeFreshness(),
                                       propertySignature.isOptional(),
                                       propertySignature.getMemberSource());
    }
    return propertySignature;
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    builder.append("{");

    // TypeScript code output separates members with "; " and every other format uses ", ", so
    // members A and B print as "{A; B}" or "{A, B}".
    boolean useTypeScriptRecordTypeFormat = format == TypeTextFormat.CODE && isTypeScript();
    String prefix = "";
    final String nextPrefix = useTypeScriptRecordTypeFormat ? "; " : ", ";
    final String separator = getTypeSeparator();
    final char quote = getQuote();
    for (TypeMember typeMember : myAllTypeMembers) {
      builder.append(prefix);
      typeMember.appendMemberPresentation(format, builder, separator, quote);
      // The prefix starts empty and becomes the separator after the first member, so no separator
      // appears before the first member or after the last.
      prefix = nextPrefix;
    }

    builder.append("}");
  }

  protected char getQuote() {
    // Uses the first character of the quote string chosen for the source element as the quote char
    // passed to each member's presentation.
    String quote = JSSymbolPresentationProvider.getDefaultQuote(getSource().getSourceElement());
    return quote.charAt(0);
  }

  @Override
  protected final boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                       final @NotNull ProcessingContext processingContext) {

    // In TypeScript a record with an index signature never accepts a primitive value, so this
    // rejects early before any member check runs.
    if (isTypeScript() && hasIndexers() && elementType instanceof JSPrimitiveType && ((JSPrimitiveType)elementType).isPrimitive()) {
      return false;
    }
    if (canSubstitute(elementType)) {
      JSType substitute = elementType.substitute();
      // When substitution produces a different type, the whole check restarts on it. Only when
      // substitution changes nothing is the original converted to its record form.
      if (elementType != substitute) {
        return isDirectlyAssignableType(substitute, processingContext);
      }
      elementType = convertToRecordTypeIfPossible(elementType);
    }
    if (elementType instanceof JSArrayType) {
      // An array is viewed as its generic form and then as a record, so array members such as
      // length and the numeric indexer take part in the structural check below.
      elementType = convertToRecordTypeIfPossible(((JSArrayType)elementType).asGenericType());
    }

    if (elementType instanceof JSRecordType) {
      return isDirectlyAssignableRecordType((JSRecordType)elementType, processingContext);
    }

    // Any non-record object type is accepted outright once the record path has been ruled out.
    if (elementType instanceof JSObjectType) {
      return true;
    }
    // A record with no members at all accepts any JavaScript type; other cases fall back to the
    // base implementation.
    if (!hasMembers() && elementType.isJavaScript()) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  /**
   * Returns the record view when one exists; otherwise the type is returned unchanged, so callers
   * can keep testing it with instanceof.
   */
  private static @NotNull JSType convertToRecordTypeIfPossible(@NotNull JSType elementType) {
    JSRecordType recordTypeCandidate = elementType.asRecordType();
    return recordTypeCandidate != JSTypeCastUtil.NO_RECORD_TYPE ? recordTypeCandidate : elementType;
  }

  /**
   * Function, named and generic types are the kinds that may resolve to a different type through
   * substitute().
   */
  protected static boolean canSubstitute(@NotNull JSType elementType) {
    if (elementType instanceof JSFunctionTypeImpl) {
      return true;
    }
    else if (elementType instanceof JSNamedType || elementType instanceof JSGenericTypeImpl) {
      return true;
    }
    return false;
  }

  private static boolean isObject(@NotNull final JSRecordType recordType) {
    final PsiElement sourceElement = recordType.getSource().getSourceElement();
    // True only for an interface whose qualified name is exactly "Object"; such a source bypasses
    // the weak-type overlap rule.
    return sourceElement instanceof TypeScriptInterface && "Object".equals(((TypeScriptInterface)sourceElement).getQualifiedName());
  }

  /**
   * Runs the checks in a fixed order and stops at the first failure. Presence checks (weak overlap
   * and call-signature existence) come before the type checks, so some mismatches are found
   * without comparing any member types.
   */
  private boolean isDirectlyAssignableRecordType(@NotNull final JSRecordType sourceType,
                                                 @NotNull final ProcessingContext processingContext) {
    final List<CallSignature> rTypeCallSignatures = sourceType.getCallSignatures();
    final boolean hasMembers = sourceType.hasMembers();
    final boolean rTypeWithCallSignatures = !rTypeCallSignatures.isEmpty();

    if (!checkWeakTypeCondition(sourceType, hasMembers)) return false;
    if (!checkCallSignatureExistence(rTypeWithCallSignatures, processingContext)) return false;

    if (!checkStringIndexerTypes(sourceType, processingContext)) return false;
    if (!checkNumericIndexerTypes(sourceType, processingContext)) return false;
    if (!checkPropertyTypes(sourceType, rTypeWithCallSignatures, processingContext)) return false;
    if (!checkCallSignatureTypes(processingContext, rTypeCallSignatures)) return false;
    if (!checkObjectLiteralProperties(sourceType, processingContext)) return false;
    return true;
  }

  private boolean checkObjectLiteralProperties(@NotNull final JSRecordType sourceType,
                                               @NotNull final ProcessingContext processingContext) {
    // Applies only when this type comes from an object literal, the source is object-like and a
    // subtyping context is set. Every source property must then exist here or have the undefined
    // type; in all other cases this check passes.
    if (isObjectLiteralType(this) && isObjectType(sourceType) && processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT) != null) {
      for (PropertySignature property : sourceType.getProperties()) {
        final String propertyName = property.getMemberName();
        if (!hasProperty(propertyName)) {
          final JSType type = property.getJSType();
          if (!(type instanceof JSUndefinedType)) {
            return false;
          }
        }
      }
      return true;
    }
    return true;
  }

  private boolean checkWeakTypeCondition(@NotNull final JSRecordType recordType, boolean hasMembers) {
    // For a weak target, a source with members must share at least one property name. For example,
    // target {a?: number} and source {b: string} share none, so the result is false. A member-less
    // source or the Object interface is exempt.
    if (myIsWeakType && hasMembers && !isObject(recordType)) {
      final Set<String> rNames = recordType.getPropertyNames();
      final Set<String> lNames = myProperties.keySet();
      if (lNames.stream().noneMatch(rNames::contains)) {
        return false;
      }
    }
    return true;
  }

  private boolean checkCallSignatureExistence(boolean rTypeWithCallSignatures, @NotNull final ProcessingContext processingContext) {
    // A target with call signatures needs a source with at least one; otherwise an error-message
    // key is recorded in the context before returning false.
    if (!myCallSignatures.isEmpty() && !rTypeWithCallSignatures) {
      JSTypeAssignableErrorMessage.addMessageToContext("javascript.no.call.signatures", processingContext);
      return false;
    }
    return true;
  }

  /**
   * Defers one property type comparison until every property has passed the presence checks.
   */
  private interface PropertyTypeChecker {
    boolean check(@NotNull ProcessingContext context);
  }

  private boolean checkPropertyTypes(final @NotNull JSRecordType sourceType,
                                     final boolean hasCallSignatures,
                                     final @NotNull ProcessingContext processingContext) {
    // Subtyping mode is turned off when the source comes from an object or array literal
    // expression. With it on, even optional target properties must be present in the source,
    // unless one of the fallbacks below applies.
    final boolean subtyping = processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT) != null && !isExpressionBasedType(sourceType);
    JSType undefinedType = null;
    JSRecordType additionalMembers = null;
    List<PropertyTypeChecker> toCheck = null;
    for (PropertySignature lProperty : getProperties()) {
      String lPropName = lProperty.getMemberName();
      final PropertySignature rProperty = sourceType.findPropertySignature(lPropName);

      // In TypeScript an optional source property cannot satisfy a required target property, so
      // this returns false at once.
      if (rProperty != null && rProperty.isOptional() && !lProperty.isOptional() && isTypeScript()) return false;

      if (rProperty == null && (!lProperty.isOptional() || subtyping)) {
        // Between two JavaScript types a missing property is allowed when its declared type
        // accepts undefined. The undefined type is created once per call, lazily, from the
        // source's type source.
        if (isJavaScript() && sourceType.isJavaScript()) {
          if (undefinedType == null) {
            undefinedType = new JSUndefinedType(sourceType.getSource());
          }
          if (isUndefinedProperty(lProperty, undefinedType, processingContext)) continue;
        }
        if (hasCallSignatures) {
          if (additionalMembers == null) {
            // When the source has call signatures, a missing property may instead be found among
            // the function-type members looked up from this type's source element, for example a
            // property that every function provides.
            additionalMembers = TypeScriptUtil.getFunctionTypeMembers(getSource().getSourceElement());
          }
          if (additionalMembers != null && checkFunctionInterfaceProperties(processingContext, additionalMembers, lProperty)) {
            continue;
          }
        }
        return false;
      }

      if (rProperty != null) {
        // we need to check assignments, when isEquivalent check failed
        if (toCheck == null) toCheck = ContainerUtil.newArrayList();
        // Captures the matched pair now and compares their types later, so the type comparisons
        // run only after no property has failed for being missing.
        toCheck.add(context -> checkPropertySignatureAssignable(lProperty, rProperty, context));
      }
    }
    if (toCheck != null) {
      for (PropertyTypeChecker checker : toCheck) {
        if (!checker.check(processingContext)) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean checkCallSignatureTypes(@NotNull final ProcessingContext processingContext,
                                          @NotNull final List<CallSignature> rTypeCallSignatures) {
    // Each target call signature must be matched by at least one source call signature; an empty
    // target list always passes.
    for (CallSignature lCallSignature : myCallSignatures) {
      if (!checkCallSignaturesAssignable(lCallSignature, rTypeCallSignatures, processingContext)) {
        return false;
      }
    }
    return true;
  }

  private boolean checkStringIndexerTypes(final @NotNull JSRecordType recordType,
                                          final @NotNull ProcessingContext processingContext) {
    if (myStringIndexer == null) {
      return true;
    }
    final IndexSignature stringIndexSignature = recordType.findIndexer(IndexSignatureKind.STRING);
    final JSType memberType = myStringIndexer.getMemberType();
    
    
    // If the source also has a string indexer, the target indexer's member type must accept the
    // source indexer's member type, and nothing else is checked.
    if (stringIndexSignature != null) {
      return memberType.isDirectlyAssignableType(stringIndexSignature.getMemberType(), processingContext);
    }
    else {
      /*
       * For some reason, at the moment TypeScript allows us to assign any values to object's properties if object's
       * string index signature is of type any. Kept this into consideration in the following condition
       */
      if ((!isObjectType(recordType) && !(memberType instanceof JSAnyType)) ||
          hasPropertyNotAssignableToIndexer(recordType, p -> true, myStringIndexer, processingContext)) {
        return false;
      }
    }
    return true;
  }

  private boolean checkNumericIndexerTypes(final @NotNull JSRecordType recordType,
                                           final @NotNull ProcessingContext processingContext) {
    if (myNumericIndexer == null) return true;
    // Both source indexers are read because a source string indexer can stand in for a missing
    // numeric one.
    final IndexSignature stringIndexSignature = recordType.findIndexer(IndexSignatureKind.STRING);
    final IndexSignature numericIndexSignature = recordType.findIndexer(IndexSignatureKind.NUMERIC);

    final JSType memType = myNumericIndexer.getMemberType();

    if (numericIndexSignature != null) {
      // A source numeric indexer decides the result alone, by the assignability of its member
      // type.
      return memType.isDirectlyAssignableType(numericIndexSignature.getMemberType(), processingContext);
    }
    else if (stringIndexSignature != null) {
      // Falling back to the source string indexer, its member type must fit the target's numeric
      // indexer. For object-like sources, every property is also checked against the target
      // numeric indexer's type.
      if (!memType.isDirectlyAssignableType(stringIndexSignature.getMemberType(), processingContext)) return false;
      if (isObjectType(recordType)) {
        if (hasPropertyNotAssignableToIndexer(recordType, p -> true, myNumericIndexer, processingContext)) return false;
      }
    }
    else {
      /*
       * For some reason, at the moment TypeScript allows us to assign any values to object's properties if object's
       * numeric index signature is of type any. Kept this into consideration in the following condition
       */
      if ((!isObjectType(recordType) && !(memType instanceof JSAnyType)) ||
          hasPropertyNotAssignableToIndexer(recordType, JSRecordTypeImpl::isNumericallyNamedProperty, myNumericIndexer, processingContext)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isNumericallyNamedProperty(@NotNull final PropertySignature p) {
    // Enum fields count as numerically named whatever their name. Other names must both start like
    // a number and parse as one, so "12" qualifies and "x" fails the start test.
    if (p instanceof TypeScriptEnumField) {
      return true;
    }
    final String memberName = p.getMemberName();
    return JSStringUtil.isNumericValueStart(memberName, false) && JSNumberParser.tryParseNumericValue(memberName, false) != null;
  }

  private static boolean isExpressionBasedType(@NotNull final JSRecordType type) {
    final PsiElement sourceElement = type.getSourceElement();
    // True for types built from object or array literal expressions; checkPropertyTypes uses it to
    // turn off subtyping mode.
    return sourceElement instanceof JSObjectLiteralExpression || sourceElement instanceof JSArrayLiteralExpression;
  }

  private static boolean isObjectType(@NotNull final JSRecordType type) {
    final PsiElement sourceElement = type.getSourceElement();
    // Object-like sources are object literals, TypeScript object type literals and enums; they are
    // the ones whose properties may substitute for a missing indexer.
    return sourceElement instanceof JSObjectLiteralExpression ||
           sourceElement instanceof TypeScriptObjectType ||
           sourceElement instanceof TypeScriptEnum;
  }

  private static boolean isObjectLiteralType(@NotNull final JSRecordType type) {
    final PsiElement sourceElement = type.getSourceElement();
    return sourceElement instanceof JSObjectLiteralExpression;
  }

  private boolean hasPropertyNotAssignableToIndexer(@NotNull final JSRecordType recordType, @NotNull Predicate<PropertySignature> propertyFilter,
                                                    @NotNull final IndexSignature typeMember,
                                                    @NotNull final ProcessingContext oldProcessingContext) {
    // The property scan runs inside executeJoinInferredGenerics, which hands the lambda its own
    // context derived from oldProcessingContext and this type's source. The scan stops at the
    // first filtered property whose type is not assignable, and properties with a null type are
    // ignored.
    return JSTypeCastUtil.executeJoinInferredGenerics(processingContext -> {
      final JSType memberType = typeMember.getMemberType();
      return recordType.getProperties()
        .stream()
        .filter(propertyFilter)
        .map(PropertySignature::getJSType)
        .anyMatch(t -> t != null &&
                       !memberType
                         .isDirectlyAssignableType(t,
                                                   processingContext));
    }, oldProcessingContext, getSource());
  }

  private static boolean isUndefinedProperty(final @NotNull PropertySignature typeMember,
                                             final @NotNull JSType undefinedType,
                                             final @Nullable ProcessingContext processingContext) {
    final JSType propertyType = typeMember.getJSType();
    // A property with no type counts as accepting undefined; otherwise its type must accept
    // undefined for the missing property to be tolerated.
    if (propertyType != null && !propertyType.isDirectlyAssignableType(undefinedType, processingContext)) {
      return false;
    }
    return true;
  }

  private boolean checkPropertySignatureAssignable(final @NotNull PropertySignature signature,
                                                   final @NotNull PropertySignature otherSignature,
                                                   final @Nullable ProcessingContext processingContext) {
    // Equivalent signatures pass at once. Otherwise types are compared only when neither side is
    // skipped by skipTypeChecking, so a null or lax type on either side makes the pair pass.
    if (signature.isEquivalentTo(otherSignature, true)) return true;

    final JSType type = signature.getJSType();
    final JSType otherType = otherSignature.getJSType();
    if (!skipTypeChecking(type) && !skipTypeChecking(otherType) && !type.isDirectlyAssignableType(otherType, processingContext)) {
      return false;
    }
    return true;
  }

  private static boolean checkCallSignaturesAssignable(@NotNull final CallSignature typeMember,
                                                      @NotNull final List<CallSignature> callSignatures,
                                                      @Nullable final ProcessingContext processingContext) {
    // A first pass looks only for an equivalent signature; the costlier function comparison runs
    // only if none is found.
    for (CallSignature callSignature : callSignatures) {
      if (typeMember.isEquivalentTo(callSignature, true)) {
        return true;
      }
    }

    for (final TypeMember callSignature : callSignatures) {
      // Only signatures of the same kind are compared, call with call and construct with
      // construct. Both function types are cast to JSFunctionTypeImpl, so the signatures must
      // carry that implementation.
      if (typeMember.hasNew() == ((CallSignature)callSignature).hasNew()) {
        final JSFunctionTypeImpl functionType = (JSFunctionTypeImpl)typeMember.getFunctionType();
        final JSFunctionTypeImpl otherFunctionType = (JSFunctionTypeImpl)((CallSignature)callSignature).getFunctionType();
        if (checkFunctionsArgumentsAndReturnType(functionType, otherFunctionType, processingContext)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean checkFunctionsArgumentsAndReturnType(@NotNull final JSFunctionType functionType,
                                                             @NotNull final JSFunctionType otherFunctionType,
                                                             @Nullable final ProcessingContext processingContext) {
    boolean oldCallEnv = false;
    if (processingContext != null) {
      // Saves the current call-environment flag and sets it for the comparison; the finally block
      // restores the saved value on every exit, including the early false return and exceptions.
      oldCallEnv = processingContext.get(CALL_ENV_KEY) == Boolean.TRUE;
      JSTypeComparingContextService.setCallEnvironment(processingContext, true);
    }
    try {

      if (!JSTypeUtils.areArgumentsAssignable(functionType.getParameters(), otherFunctionType.getParameters(),
                                              processingContext, true, !functionType.isTypeScript(),
                                              functionType.isTypeScript())) {
        return false;
      }

      final JSType returnType = functionType.getReturnType();
      final JSType otherReturnType = otherFunctionType.getReturnType();
      // A target return type that is absent or void accepts any source return type; otherwise the
      // source return type must be assignable to it.
      if (returnType == null || returnType instanceof JSVoidType) return true;
      return returnType.isDirectlyAssignableType(otherReturnType, processingContext);
    }
    finally {
      if (processingContext != null) {
        JSTypeComparingContextService.setCallEnvironment(processingContext, oldCallEnv);
      }
    }
  }

  private boolean checkFunctionInterfaceProperties(final @NotNull ProcessingContext processingContext,
                                                   final @NotNull JSRecordType functionRecord,
                                                   final @NotNull PropertySignature typeMember) {

    PropertySignature signature = functionRecord.findPropertySignature(typeMember.getMemberName());

    // A property not provided by the function members cannot stand in for a missing one.
    if (signature == null) return false;

    // A matching member source counts as a match before any type comparison; otherwise the
    // property types must be assignable.
    if (checkSources(typeMember, signature)) return true;

    return checkPropertySignatureAssignable(typeMember, signature, processingContext);
  }

  private static boolean checkSources(final @NotNull PropertySignature typeMember, final @NotNull TypeMember member) {
    MemberSource source = member.getMemberSource();
    PsiElement memberSource = source.getSingleElement();
    final MemberSource typeMemberSource = typeMember.getMemberSource();
    // Matches when the function member's single source element is equivalent to the target
    // property's single source element. Failing that, the two signatures themselves must be
    // equivalent; a null single element goes straight to the second test.
    return memberSource != null && memberSource.isEquivalentTo(typeMemberSource.getSingleElement()) ||
           typeMember.isEquivalentTo(member, true);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull final JSType type, final ProcessingContext processingContext, final boolean allowResolve) {
    // Relies on the caller having already checked that both types have the same class, as the
    // method name requires; the cast fails otherwise.
    JSRecordType otherType = (JSRecordType)type;
    List<TypeMember> otherMembers = otherType.getTypeMembers();
    List<TypeMember> members = getTypeMembers();
    return areMembersEqual(otherMembers, members, allowResolve);
  }

  protected static boolean areMembersEqual(@NotNull final List<? extends TypeMember> otherMembers,
                                           @NotNull final List<? extends TypeMember> members,
                                           final boolean allowResolve) {

    // The comparison is positional, so {a; b} and {b; a} are not equal even though they hold the
    // same members.
    if (otherMembers.size() != members.size()) return false;

    for (int i = 0; i < members.size(); i++) {
      TypeMember otherMember = otherMembers.get(i);
      TypeMember member = members.get(i);

      if (!otherMember.isEquivalentTo(member, allowResolve)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public @NotNull List<TypeMember> getTypeMembers() {
    return myAllTypeMembers;
  }

  @Override
  public final boolean hasProperty(@NotNull final String name) {
    return myProperties.containsKey(name);
  }

  @Override
  public final boolean hasIndexers() {
    return myStringIndexer != null || myNumericIndexer != null;
  }

  @Override
  public final @NotNull List<CallSignature> getCallSignatures() {
    return myCallSignatures;
  }

  @Override
  public final @NotNull Set<String> getPropertyNames() {
    return myProperties.keySet();
  }

  @Override
  public final @NotNull Collection<PropertySignature> getProperties() {
    return myProperties.values();
  }

  @Override
  public final boolean hasMembers() {
    return !myAllTypeMembers.isEmpty();
  }

  @Override
  public final boolean hasProperties() {
    return !myProperties.isEmpty();
  }

  @Override
  @Nullable
  public final PropertySignature findPropertySignature(@NotNull String name) {
    return myProperties.get(name);
  }

  @Override
  public final void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitJSRecordType(this);
  }

  private boolean skipTypeChecking(@Nullable JSType type) {
    // A null type is always skipped. In TypeScript, so is a type whose source is not strict, which
    // makes the comparison pass without checking.
    return type == null || (isTypeScript() && !type.getSource().isStrict());
  }

  @Override
  public final void acceptChildren(final JSRecursiveTypeVisitor visitor) {
    for (final TypeMember typeMember : myAllTypeMembers) typeMember.acceptChildren(visitor);
  }

  @Override
  protected final @NotNull JSType copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform) {

    // Transforms each member and compares the results by identity. If every member comes back as
    // the same instance, this record itself is returned, so unchanged hierarchies allocate nothing
    // new.
    final List<TypeMember> oldMembers = getTypeMembers();
    final ArrayList<TypeMember> newMembers = ContainerUtil.newArrayListWithCapacity(oldMembers.size());
    for (final TypeMember member : oldMembers) {
      newMembers.add(member.copyTypeHierarchy(childTransform));
    }
    if (ContainerUtil.equalsIdentity(oldMembers, newMembers)) {
      return this;
    }
    // membersChanged is true, so the full constructor re-derives indexers, property map, weakness
    // and duplicate merging from the new list.
    return createInstance(getSource(), newMembers, true);
  }

  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source, @NotNull List<TypeMember> newMembers, boolean membersChanged) {
    // With membersChanged false the passed list is ignored and all six derived fields are reused
    // through the field-taking constructor. Subclasses override this method so copies keep their
    // own class.
    return membersChanged ? new JSRecordTypeImpl(source, newMembers) : new JSRecordTypeImpl(source,
                                                                                            myAllTypeMembers,
                                                                                            myCallSignatures,
                                                                                            myStringIndexer,
                                                                                            myNumericIndexer,
                                                                                            myProperties,
                                                                                            myIsWeakType);
  }

  @Override
  protected final @NotNull JSType copyWithNewSource(@NotNull final JSTypeSource source) {
    // Only the source changes, so the existing members and their derived fields are reused without
    // rebuilding.
    return createInstance(source, myAllTypeMembers, false);
  }

  @Override
  public final @Nullable IndexSignature findIndexer(final @NotNull IndexSignatureKind kind) {
    switch (kind) {
      case STRING:
        return myStringIndexer;
      case NUMERIC:
        return myNumericIndexer;
      // UNKNOWN or any other kind has no stored indexer.
      default:
        return null;
    }
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return this;
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Hashes the member list, so two records with equal members in the same order hash alike
    // regardless of their sources.
    return JSTypeResolvedHashCodeUtil.getResolvedHashCodeForMembers(getTypeMembers());
  }

  @Override
  public final boolean isWeak() {
    return myIsWeakType;
  }

  /**
   * Immutable call or construct signature; hasNew marks the construct form.
   */
  public static final class CallSignatureImpl implements CallSignatureCommonImpl {
    private final boolean hasNew;
    private final @NotNull JSFunctionType functionType;

    public CallSignatureImpl(boolean hasNew, final @NotNull JSFunctionType functionType) {
      this.hasNew = hasNew;
      this.functionType = functionType;
    }

    @Override
    public boolean hasNew() {
      return hasNew;
    }

    @Override
    public @NotNull JSFunctionType getFunctionType() {
      return functionType;
    }

    @Override
    public @NotNull MemberSource getMemberSource() {
      // Builds a new member source from the function type's source element on every call rather
      // than storing one.
      return JSRecordMemberSourceFactory.createSource(functionType.getSource().getSourceElement());
    }
  }

  public static final class IndexSignatureImpl implements IndexSignatureCommonImpl {
    private final @Nullable JSType parameterType;
    private final @Nullable JSType type;

    private final boolean myIsForComputedProperty;
    private final @NotNull MemberSource mySource;

    public IndexSignatureImpl(@Nullable JSType parameterType, @Nullable JSType type,
                              @Nullable PsiElement singleSource, boolean isForComputedProperty) {
      // Wraps a single PSI element, or none, into a member source.
      this(parameterType, type, JSRecordMemberSourceFactory.createSource(singleSource), isForComputedProperty);
    }

    public IndexSignatureImpl(@Nullable JSType parameterType, @Nullable JSType type,
                              @NotNull MemberSource source, boolean isForComputedProperty) {
      mySource = source;
      this.parameterType = parameterType;
      this.type = type;
      myIsForComputedProperty = isForComputedProperty;
    }

    @Override
    public final @NotNull JSType getMemberParameterType() {
      // A missing parameter type reads as any, which getIndexerKindFromType maps to UNKNOWN, so
      // such an indexer never fills either indexer slot in the record constructor.
      return parameterType != null ? parameterType : JSAnyType.get(null, false);
    }

    @Override
    public @NotNull IndexSignatureKind getIndexSignatureKind() {
      // The kind comes from the parameter type alone: a string parameter gives STRING and a number
      // parameter gives NUMERIC.
      return getIndexerKindFromType(getMemberParameterType());
    }

    @Override
    public final @NotNull JSType getMemberType() {
      // A missing member type reads as any, so indexer checks treat it as accepting every value.
      return type != null ? type : JSAnyType.get(null, false);
    }

    @Override
    public final @NotNull MemberSource getMemberSource() {
      return mySource;
    }

    @Override
    public boolean isForComputedProperty() {
      return myIsForComputedProperty;
    }

    public static @NotNull IndexSignatureKind getIndexerKindFromType(@Nullable JSType memberParameterType) {
      // Any type that is neither a string nor a number type, including null, yields UNKNOWN.
      if (memberParameterType instanceof JSStringType) {
        return IndexSignatureKind.STRING;
      }
      else if (memberParameterType instanceof JSNumberType) {
        return IndexSignatureKind.NUMERIC;
      }
      return IndexSignatureKind.UNKNOWN;
    }
  }

  public static final class PropertySignatureImpl implements PropertySignatureCommonImpl {
    private final @NotNull String name;
    private final @Nullable JSType type;
    private final boolean optional;
    private final @NotNull MemberSource mySource;

    /**
     * Builds a member source from one PSI element; the name-type-optional overload instead uses an
     * empty source.
     */
    public PropertySignatureImpl(@NotNull String name, @Nullable JSType type, boolean optional, @Nullable PsiElement singleSource) {
      this(name, type, optional, JSRecordMemberSourceFactory.createSource(singleSource));
    }

    public PropertySignatureImpl(@NotNull String name, @Nullable JSType type, boolean optional, @NotNull MemberSource source) {
      this.name = name;
      this.type = type;
      this.optional = optional;
      mySource = source;
    }

    public PropertySignatureImpl(@NotNull String name, @Nullable JSType type, boolean optional) {
      this(name, type, optional, JSRecordMemberSourceFactory.createEmptySource());
    }

    @Override
    public @NotNull String getMemberName() {
      return name;
    }

    @Override
    public @Nullable JSType getJSType() {
      return type;
    }

    @Override
    public boolean isOptional() {
      return optional;
    }

    @Override
    public @NotNull MemberSource getMemberSource() {
      return mySource;
    }

    @Override
    public String toString() {
      return "PropertySignatureImpl@" + name;
    }
  }
}
