package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Makes the sources of record type members: the declarations a member comes from and how they were combined.
 */
public final class JSRecordMemberSourceFactory {
  /**
   * Shared by every source with no elements and the Empty kind, since such sources carry nothing
   * that could tell them apart.
   */
  private static final JSRecordType.MemberSource EMPTY = new MemberSourceImpl(Collections.emptyList(), JSRecordType.MemberSourceKind.Empty);

  private JSRecordMemberSourceFactory() {
  }

  @NotNull
  public static JSRecordType.MemberSource createEmptySource() {
    return EMPTY;
  }

  @NotNull
  public static JSRecordType.MemberSource createSource(@Nullable PsiElement element) {
    // A null element gives the shared empty source, whose kind is Empty rather than Identity, so
    // isIdentity() is false for it.
    return element == null ? EMPTY : new MemberSourceImpl(Collections.singletonList(element), JSRecordType.MemberSourceKind.Identity);
  }

  @NotNull
  public static JSRecordType.MemberSource createSource(@NotNull List<? extends PsiElement> elements, @NotNull JSRecordType.MemberSourceKind kind) {
    // Null entries are dropped so that getSingleElement() and isMerged() count only real
    // declarations.
    List<PsiElement> list = ContainerUtil.filter(elements, e -> e != null);
    // Only the Empty kind maps to the shared instance; an empty list with any other kind keeps
    // that kind, and so its forced readonly or optional flags.
    if (list.isEmpty() && kind == JSRecordType.MemberSourceKind.Empty) return EMPTY;
    return new MemberSourceImpl(list, kind);
  }

  private static final class MemberSourceImpl implements JSRecordType.MemberSource {
    @NotNull private final List<PsiElement> myElements;
    @NotNull private final JSRecordType.MemberSourceKind myKind;

    private MemberSourceImpl(@NotNull List<PsiElement> elements, @NotNull JSRecordType.MemberSourceKind kind) {
      myElements = elements;
      myKind = kind;
    }

    @Override
    public boolean isEmpty() {
      return myElements.isEmpty();
    }

    @Override
    public boolean isUnion() {
      return myKind.isUnion();
    }

    @Override
    public boolean isMerged() {
      // Merged when more than one declaration contributes, or when the kind itself says so even
      // for one element: a TypeScript merge kind or a composite signature.
      return myElements.size() > 1 || myKind.isTypeScriptMergedTypeKind() || myKind == JSRecordType.MemberSourceKind.CompositeSignature;
    }

    @Override
    public boolean isReadonly() {
      // The kind's forced flags win over any declaration; only a lone declaration's own readonly
      // modifier is consulted, so two or more declarations are not readonly unless the kind forces
      // it.
      if (myKind.isForceReadonly()) return true;
      if (myKind.isForceNonReadonly()) return false;
      PsiElement element = getSingleElement();
      if (!(element instanceof JSAttributeListOwner)) return false;
      JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
      return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.READONLY);
    }

    @Override
    public boolean isOptional() {
      return myKind.isForceOptional();
    }

    @Override
    public boolean isIdentity() {
      return myKind == JSRecordType.MemberSourceKind.Identity;
    }

    @Override
    public boolean hasSingleDocumentation() {
      // Documentation comes from one declaration only, and only when the kind keeps it or the
      // member comes from a mapped type.
      return myElements.size() == 1 && (myKind.hasSingleDocumentation() || myKind.isMapped());
    }

    @Nullable
    @Override
    public PsiElement getSingleElement() {
      return myElements.size() == 1 ? myElements.get(0) : null;
    }

    @NotNull
    @Override
    public List<PsiElement> getAllSourceElements() {
      return myElements;
    }

    @Override
    public JSRecordType.MemberSource copyWithKind(JSRecordType.MemberSourceKind mergeKind) {
      // Gives back this instance for the same kind; otherwise the element list is shared with the
      // copy.
      return mergeKind == myKind ? this : new MemberSourceImpl(myElements, mergeKind);
    }

    @Override
    public JSRecordType.MemberSourceKind getSourceKind() {
      return myKind;
    }
  }
}
