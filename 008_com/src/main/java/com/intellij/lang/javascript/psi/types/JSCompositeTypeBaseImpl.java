/*
 * Base for composite JavaScript types that hold an ordered, immutable list of member types and
 * join them with a separator in type text. Construction replaces null members with undefined
 * types. The flattening helpers recursively expand nested unions or intersections of one chosen
 * class. Subclasses supply the separator, the factory createType, and substituteCompositeImpl.
 * Copying, source replacement and transformTypes all go through createType, and substitute caches
 * the substituteCompositeImpl result under a local key. In CODE format, type text drops members
 * that are presentably equivalent to earlier ones, and it parenthesizes function types and nested
 * composites of another class.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSCompositeTypeBaseImpl extends JSTypeBaseImpl implements JSType.CompositeStructure {

  /**
   * Key under which substitute caches the result of substituteCompositeImpl, so it is computed
   * once per instance.
   */
  protected static final LocalTypeKey COMPOSITE_SUBSTITUTE_RESULT = createLocalTypeKey("js.composite.type.substitute.result");
  @NotNull
  private final List<JSType> myTypes;

  @Contract("null -> true")
  public static boolean isEmptyType(@Nullable JSType type) {
    // Both a missing type and the never type count as empty.
    return type == null || type instanceof TypeScriptNeverJSTypeImpl;
  }

  public static boolean isNullOrUndefinedType(@Nullable JSType type) {
    return type instanceof JSUndefinedType || type instanceof JSNullType;
  }

  @NotNull
  public static List<JSType> flattenTypes(@NotNull Stream<? extends JSType> stream,
                                          @NotNull Class<? extends JSUnionOrIntersectionType> toFlatClass) {
    return flattenTypesStream(StreamEx.of(stream), toFlatClass).toList();
  }

  @NotNull
  public static StreamEx<JSType> flattenTypesStream(@NotNull StreamEx<? extends JSType> stream,
                                                    @NotNull Class<? extends JSUnionOrIntersectionType> toFlatClass) {
    // Checked at every recursion level, so flattening a deeply nested type can be cancelled.
    ProgressManager.checkCanceled();
    // With the union class, for example, A | (B | (C | D)) becomes A, B, C, D in order. Members of
    // any other class are kept as single elements, not expanded.
    return stream
      .flatMap(el -> toFlatClass.isInstance(el) ? flattenTypesStream(StreamEx.of(((JSUnionOrIntersectionType)el).getTypes()), toFlatClass)
                                                : StreamEx.of(el));
  }

  @Nullable
  protected static JSType getTypeOfType(@Nullable JSType type, boolean allowResolve) {
    // Without resolution the type is returned as is. Otherwise widened JSTypeImpl instances are
    // widened and evaluable types are substituted.
    if (!allowResolve) return type;
    if (type instanceof JSTypeImpl && ((JSTypeImpl)type).isWidened()) {
      return ((JSTypeImpl)type).widen(true);
    }
    return type instanceof JSEvaluableType ? type.substitute() : type;
  }

  @NotNull
  private static JSType asNotNull(@Nullable JSType el, @NotNull JSTypeSource source) {
    return el == null ? new JSUndefinedType(source) : el;
  }

  public JSCompositeTypeBaseImpl(JSTypeSource source, JSType... _types) {
    this(source, StreamEx.of(_types));
  }

  public JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, Collection<? extends JSType> _types) {
    this(source, StreamEx.of(_types));
  }

  public JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, StreamEx<? extends JSType> _types) {
    super(source);
    // Each null member becomes an undefined type carrying this composite's source, so myTypes
    // never contains null.
    myTypes = _types.map(el -> asNotNull(el, source)).toImmutableList();
  }

  protected JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the member list in the layout serialize writes: base data first, then the types.
    myTypes = JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written after the base data, in the order the CharacterIterator constructor reads it back.
    JSTypeSerializer.TYPES_SERIALIZER.write(myTypes, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    final String delimiter = getTypeSeparatorForTypeText(format);

    final List<JSType> toProcess = getPresentableTypes(myTypes, format);

    boolean isFirst = true;
    for (JSType currentType : toProcess) {
      // Puts the delimiter before every member except the first.
      if (!isFirst) builder.append(delimiter);
      isFirst = false;

      if (shouldWrapNestedType(currentType)) builder.append("(");
      buildNestedTypePresentation(currentType, format, builder);
      if (shouldWrapNestedType(currentType)) builder.append(")");
    }
  }

  @NotNull
  protected String getTypeSeparatorForTypeText(@NotNull TypeTextFormat format) {
    // PRESENTABLE text, and CODE text for TypeScript, pad the separator with spaces, e.g. " | "
    // instead of "|".
    return format == TypeTextFormat.PRESENTABLE ||
           isTypeScript() && format == TypeTextFormat.CODE ? " " + getTypeSeparator() + " " : getTypeSeparator();
  }

  @NotNull
  private List<JSType> getPresentableTypes(@NotNull List<JSType> types, @NotNull TypeTextFormat format) {
    // Only CODE text removes duplicates; other formats list every member.
    if (format != TypeTextFormat.CODE) {
      return types;
    }

    List<JSType> newTypes = ContainerUtil.newArrayList();
    // One context is shared by all comparisons. Each member is checked against every member
    // already kept, and a later equivalent is skipped, so the first occurrence wins.
    ProcessingContext ctx = new ProcessingContext();

    for (JSType type : types) {
      if (newTypes.stream().anyMatch(t -> areTypesPresentablyEquivalent(t, type, ctx))) {
        continue;
      }

      newTypes.add(type);
    }

    return newTypes;
  }

  protected boolean areTypesPresentablyEquivalent(JSType t, JSType type, ProcessingContext ctx) {
    if (t.isEquivalentTo(type, ctx)) {
      return true;
    }

    // Two widenable primitive literals count as equivalent when their primitive types are, so CODE
    // text keeps only the first of them.
    if (t instanceof JSPrimitiveLiteralType && type instanceof JSPrimitiveLiteralType &&
        ((JSPrimitiveLiteralType)t).allowWidening() && ((JSPrimitiveLiteralType)type).allowWidening()) {

      return ((JSPrimitiveLiteralType)t).asPrimitiveType().isEquivalentTo(((JSPrimitiveLiteralType)type).asPrimitiveType(), ctx);
    }

    return false;
  }

  private boolean shouldWrapNestedType(@NotNull JSType currentType) {
    // Parentheses go around function types and around nested composites of a different class (such
    // as a union inside an intersection), so the printed text keeps the nesting.
    return currentType instanceof JSUnionOrIntersectionType && getClass() != currentType.getClass() || currentType instanceof JSFunctionTypeImpl;
  }

  protected void buildNestedTypePresentation(@NotNull final JSType t, @NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    t.buildTypeText(format, builder);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull final JSType type, final ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on the precondition, given by the method name, that type has this same
    // class.
    return JSTypeCastUtil.areListsEquivalent(getTypes(), ((JSCompositeTypeBaseImpl)type).getTypes(), processingContext, allowResolve);
  }

  @NotNull
  public final List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  public void accept(final JSRecursiveTypeVisitor visitor) {
    visitor.visitJSCompositeBaseType(this);
  }

  @Override
  public void acceptChildren(final JSRecursiveTypeVisitor visitor) {
    for (JSType type : myTypes) {
      type.accept(visitor);
    }
  }

  @NotNull
  @Override
  protected abstract String getTypeSeparator();

  @NotNull
  @Override
  protected final JSType copyTypeHierarchy(@NotNull final Function<JSType, JSType> childTransform) {
    List<JSType> newTypes = ContainerUtil.newArrayList();
    List<JSType> oldTypes = getTypes();
    for (JSType jsType : oldTypes) {
      newTypes.add(JSTypeUtils.transformTypeHierarchySafe(jsType, childTransform));
    }

    // If every transformed member is the identical instance, this object is reused instead of
    // building a new one.
    if (ContainerUtil.equalsIdentity(newTypes, oldTypes)) {
      return this;
    }
    // Passes sourceOnly as false because members may have changed; copyWithNewSource passes true.
    return createType(newTypes, getSource(), false);
  }

  @NotNull
  protected abstract JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, final boolean sourceOnly);

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return createType(getTypes(), source, true);
  }

  @Nullable
  protected JSType getSimpleCompositeTypeResult() {
    List<JSType> types = getTypes();
    // A single member is returned itself, and an empty list yields the any type with this source's
    // element and strictness. Null means neither shortcut applies.
    if (types.size() == 1) return ContainerUtil.getFirstItem(types);
    if (types.isEmpty()) return JSAnyType.get(getSource().getSourceElement(), getSource().isStrict());
    return null;
  }

  @NotNull
  @Override
  public final JSType substitute() {
    return getLocalCachedType(this::substituteCompositeImpl, COMPOSITE_SUBSTITUTE_RESULT);
  }

  @NotNull
  protected abstract JSType substituteCompositeImpl();

  @Override
  protected int resolvedHashCodeImpl() {
    // The class is part of the hash, so a union and an intersection of the same members hash
    // differently.
    return Objects.hash(getClass(), JSTypeResolvedHashCodeUtil.getResolvedHashCode(getTypes()));
  }

  @NotNull
  protected Collection<JSRecordType> getNestedTypesAsRecordType() {
    return ContainerUtil.map(getTypes(), type -> type.asRecordType());
  }

  @NotNull
  public final JSType transformTypes(@NotNull NullableFunction<? super JSType, JSType> converter) {
    List<JSType> originalTypes = getTypes();
    // Null converter results are dropped. For example, [A, B, C] with B mapped to null gives a new
    // composite of A and C. If all are dropped the result is never, and if one is left it is
    // returned on its own.
    List<JSType> result = StreamEx.of(originalTypes).map(t -> converter.fun(t)).nonNull().toList();
    if (ContainerUtil.equalsIdentity(result, originalTypes)) return this;
    if (result.isEmpty()) return new TypeScriptNeverJSTypeImpl(getSource());
    if (result.size() == 1) return result.get(0);

    return createType(result, getSource(), false);
  }
}
