package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSType {

  /**
   * A named key for getLocalCachedType; createLocalTypeKey is the factory for it.
   */
  final class LocalTypeKey extends Key<JSType> {

    /**
     * @see #createLocalTypeKey(String)
     */
    public LocalTypeKey(@NotNull String name) {
      super(name);
    }
  }

  @NotNull
  static LocalTypeKey createLocalTypeKey(@NotNull String name) {
    return new LocalTypeKey(name);
  }

  /**
   * Both '|' and '/' count as delimiters here, and callers split on either character.
   */
  String COMMENT_DELIMITERS = "|/"; // comment delimiter characters

  @NotNull
  String getResolvedTypeText();

  int resolvedHashCode();

  /**
   * @return resolved type ID
   */
  @NotNull
  JSResolvedTypeId getResolvedTypeId();

  @NotNull
  String getTypeText();

  @NotNull
  String getTypeText(@NotNull TypeTextFormat format);

  /**
   * The default appends the whole getTypeText(format) string, so it never calls startProcessType,
   * and depth limits in the builder do not apply unless an implementation overrides this.
   */
  default void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(getTypeText(format));
  }

  void accept(JSRecursiveTypeVisitor visitor);

  void acceptChildren(JSRecursiveTypeVisitor visitor);

  /**
   * The method returns a concrete {@link JSClass} corresponding to the given type.
   *
   * @return a corresponding JSClass or null.
   */
  @Deprecated
  @Nullable
  JSClass resolveClass();

  @NotNull
  JSTypeSource getSource();

  /**
   * Checks two types on compatibility without recursion
   */
  boolean isDirectlyAssignableType(@Nullable JSType type, @Nullable ProcessingContext context);

  /**
   * The method checks type structures for deep full matching.
   */
  boolean isEquivalentTo(@Nullable JSType otherType, @Nullable ProcessingContext context, boolean ordered);

  boolean isEquivalentTo(@Nullable JSType otherType, @Nullable ProcessingContext context);

  /**
   * The method copies type hierarchy with substitution of all children types with a given transformer
   *
   * @param typeMapper a transformer that converts all children types
   * @return a copy of type hierarchy with replaced all children types
   */
  @NotNull
  JSType transformTypeHierarchy(@NotNull Function<JSType, JSType> typeMapper);

  /**
   * The method copies type hierarchy with substitution of all children types with a given transformer
   *
   * @param transformer a transformer that converts all children types
   * @return a copy of type hierarchy with replaced all children types
   */
  @NotNull
  JSType transformTypeHierarchy(@NotNull JSRecursiveTypeTransformer transformer);

  /**
   * The method returns copy this type with a strict attribute
   * @param isStrict forces strict type settings
   * @return a copy of this type with forced strict attribute
   */
  @NotNull
  JSType copyWithStrict(boolean isStrict);
  /**
   * The method substitutes complex types with owner-free compact structure.
   * @return a substituted copy of the type
   */
  @NotNull
  JSType substitute();

  /**
   * Non-null, so even a type that is not structured must supply a record view.
   */
  @NotNull
  JSRecordType asRecordType();

  default boolean isTypeScript() {
    return getSource().isTypeScript();
  }

  default boolean isEcma() {
    return getSource().isEcma();
  }

  default boolean isJavaScript() {
    return getSource().isJavaScript();
  }

  default boolean isSourceStrict() {
    return getSource().isStrict();
  }

  /**
   * May be null when the type source has no PSI element.
   */
  @Nullable
  default PsiElement getSourceElement() {
    return getSource().getSourceElement();
  }

  /**
   * The default implementation stores nothing.
   */
  default <T> void setResolvedFlag(@NotNull Key<T> key, @Nullable T value) {}

  /**
   * The default implementation returns null.
   */
  @Nullable
  default <T> T getResolvedFlag(@NotNull Key<T> key) {
    return null;
  }

  /**
   * Returns default value for this type
   * or {@code undefined} if there is no default
   * @return default value for the type
   */
  @NotNull
  default String getDefaultValue() {
    return "undefined";
  }

  /**
   * Returns the type supplied by the factory, or this type if the factory supplies none
   *
   * @param factory a layered type supplier
   * @param cacheKey a cache key of the type supplier
   * @return either this or another type supplied with factory
   */
  @NotNull
  default JSType getLocalCachedType(@NotNull Supplier<? extends JSType> factory, @NotNull LocalTypeKey cacheKey) {
    final JSType localType = factory.get();
    return localType == null ? this : localType;
  }

  /**
   * The default writes nothing, so a type must override this to appear in serialized output.
   */
  default void serialize(@NotNull StringBuilder outputStream) {}

  interface CompositeStructure {}

  /**
   * PRESENTABLE is the format whose text is built through the depth-limited builder.
   */
  enum TypeTextFormat {
    SIMPLE,      // short name text
    RESOLVED,    // fully qualified
    PRESENTABLE, // shorten
    CODE         // serialized
  }
}
