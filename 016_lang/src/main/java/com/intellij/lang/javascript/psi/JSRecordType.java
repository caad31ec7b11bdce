/*
 * Describes an object type by its structure, as a list of members: named properties, index
 * signatures and call or construct signatures, with lookups by name or index kind. Each member can
 * compare itself with another, copy itself with every child type passed through a transformer,
 * print itself through a JSTypeTextBuilder and hand its children to a recursive visitor. A
 * MemberSource ties a member to the PSI elements it came from. Its MemberSourceKind tells whether
 * the member arose as identity, union, intersection, a mapped type with optional and readonly
 * modifiers, a composite signature or a type key.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSRecordType extends JSType {

  @NotNull
  List<TypeMember> getTypeMembers();

  boolean hasProperty(@NotNull String memberName);

  @Nullable
  PropertySignature findPropertySignature(@NotNull String memberName);

  @Nullable
  IndexSignature findIndexer(@NotNull IndexSignatureKind kind);

  @NotNull
  List<CallSignature> getCallSignatures();

  @NotNull
  Set<String> getPropertyNames();

  @NotNull
  Collection<PropertySignature> getProperties();

  boolean hasMembers();

  boolean hasProperties();

  boolean hasIndexers();

  boolean isWeak();

  interface TypeMember {

    @Contract(pure = true)
    boolean isEquivalentTo(@Nullable TypeMember rType, boolean ordered);

    int resolvedHashCode();

    @NotNull
    MemberSource getMemberSource();

    /**
     * The method copies member type hierarchy with substitution of all children types with a given transformer
     *
     * @param transformer a transformer that converts all child types
     * @return a copy of member hierarchy with replaced all child types
     */
    @NotNull
    TypeMember copyTypeHierarchy(@NotNull Function<JSType, JSType> transformer);

    void appendMemberPresentation(@NotNull JSType.TypeTextFormat format,
                                  @NotNull JSTypeTextBuilder builder,
                                  @NotNull String indent,
                                  char rowPrefix);

    void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor);
  }

  interface PropertySignature extends TypeMember, JSTypeInfoOwner {

    @NotNull
    String getMemberName();

    /**
     * Overrides only to narrow the return type, so copying a property yields a PropertySignature;
     * the index and call signatures below do the same.
     */
    @NotNull
    @Override
    PropertySignature copyTypeHierarchy(@NotNull Function<JSType, JSType> transformer);

    boolean isOptional();

    /**
     * Forwards to getJSType(), so it may return null just as that method may.
     */
    @Deprecated
    default JSType getType() {
      return getJSType();
    }

    /**
     * Properties count as public unless an implementation overrides this.
     */
    @NotNull
    default JSAttributeList.AccessType getAccessType() {
      return JSAttributeList.AccessType.PUBLIC;
    }
  }

  interface IndexSignature extends TypeMember {

    @NotNull
    IndexSignatureKind getIndexSignatureKind();

    @NotNull
    JSType getMemberParameterType();

    @NotNull
    JSType getMemberType();

    @NotNull
    @Override
    IndexSignature copyTypeHierarchy(@NotNull Function<JSType, JSType> transformer);

    default boolean isForComputedProperty() {
      return false;
    }
  }

  interface CallSignature extends TypeMember {

    boolean hasNew();

    @NotNull
    JSFunctionType getFunctionType();

    @NotNull
    @Override
    CallSignature copyTypeHierarchy(@NotNull Function<JSType, JSType> transformer);

    /**
     * The parameter list is taken straight from the function type returned by getFunctionType().
     */
    @NotNull
    default List<JSParameterTypeDecorator> getParameterTypeDecorators() {
      //noinspection ConstantConditions
      return getFunctionType().getParameters();
    }

    @Nullable
    default JSType getReturnType() {
      return getFunctionType().getReturnType();
    }
  }

  interface MemberSource {
    boolean isEmpty();
    boolean isUnion();
    boolean isMerged();
    boolean isReadonly();
    boolean isOptional();
    boolean isIdentity();
    boolean hasSingleDocumentation();

    @Nullable
    PsiElement getSingleElement();

    @NotNull
    List<PsiElement> getAllSourceElements();

    MemberSource copyWithKind(MemberSourceKind mergeKind);

    MemberSourceKind getSourceKind();
  }

  enum MemberSourceKind {
    Empty, Identity, Union, Intersection,

    MappedNoStatus, MappedReadonly, MappedMinusReadonly,
    MappedOptional, MappedMinusOptional,
    MappedOptionalReadonly, MappedOptionalMinusReadonly,
    MappedMinusOptionalReadonly, MappedMinusOptionalMinusReadonly,

    CompositeSignature,
    TypeKey;

    public boolean isUnion() {
      return this == Union;
    }

    /**
     * Optional takes precedence over minusOptional, and readonly over minusReadonly, when both
     * flags of a pair are set. For example, (true, true, false, true) gives
     * MappedOptionalMinusReadonly, and all four false gives MappedNoStatus.
     */
    public static MemberSourceKind getMappedKind(boolean optional, boolean minusOptional, boolean readonly, boolean minusReadonly) {
      if (optional) {
        return readonly ? MappedOptionalReadonly : minusReadonly ? MappedOptionalMinusReadonly : MappedOptional;
      }
      else if (minusOptional) {
        return readonly ? MappedMinusOptionalReadonly : minusReadonly ? MappedMinusOptionalMinusReadonly : MappedMinusOptional;
      }
      else {
        return readonly ? MappedReadonly : minusReadonly ? MappedMinusReadonly : MappedNoStatus;
      }
    }

    public boolean isMapped() {
      // Relies on declaration order: the nine mapped constants sit together from MappedNoStatus to
      // MappedMinusOptionalMinusReadonly, so inserting or reordering constants changes this range.
      return this.ordinal() >= MappedNoStatus.ordinal() && this.ordinal() <= MappedMinusOptionalMinusReadonly.ordinal();
    }

    /**
     * Union, Intersection and the nine mapped kinds count as merged; Empty, Identity,
     * CompositeSignature and TypeKey do not.
     */
    public boolean isTypeScriptMergedTypeKind() {
      return this == Union || this == Intersection || isMapped();
    }

    /**
     * Each of these four predicates matches the three mapped kinds that carry the matching plus or
     * minus modifier; MappedNoStatus matches none of them.
     */
    public boolean isForceReadonly() {
      return this == MappedReadonly || this == MappedOptionalReadonly || this == MappedMinusOptionalReadonly;
    }

    public boolean isForceNonReadonly() {
      return this == MappedMinusReadonly || this == MappedOptionalMinusReadonly || this == MappedMinusOptionalMinusReadonly;
    }

    public boolean isForceOptional() {
      return this == MappedOptional || this == MappedOptionalReadonly || this == MappedOptionalMinusReadonly;
    }

    public boolean isForceNonOptional() {
      return this == MappedMinusOptional || this == MappedMinusOptionalReadonly || this == MappedMinusOptionalMinusReadonly;
    }

    public boolean hasSingleDocumentation() {
      return this == Union || this == Intersection || this == Identity;
    }

    @Nullable
    public String getDescription() {
      if (isMapped()) return JSBundle.message("typescript.types.mapped");
      if (this == Union) return JSBundle.message("typescript.types.union");
      if (this == Intersection) return JSBundle.message("typescript.types.intersection");
      if (this == TypeKey) return JSBundle.message("typescript.types.key");
      return null;
    }
  }

  enum IndexSignatureKind {
    STRING, NUMERIC, UNKNOWN
  }
}
