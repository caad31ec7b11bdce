/*
 * Gathers the outcomes of evaluating a type as a list of elements, each with an optional type,
 * namespace and source element plus an evaluation context. addResultElement creates the list
 * lazily and appends entries. Typed entries are passed through JSTypeUtils.addPossibleOption
 * against the types already gathered, and untyped entries are dropped when an equivalent one is
 * already held. getType merges what was gathered into one type: a contextual union when every
 * type's source is strict, otherwise a composite type. getResults exposes the list.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.resolve.JSEvaluationResultContext;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContextualUnionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ComparatorUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeEvaluationResult {

  public static final class JSTypeEvaluationResultElement {

    @Nullable
    private final JSType myType;
    @Nullable
    private final JSNamespace myNamespace;
    @Nullable
    private final PsiElement mySource;
    @NotNull
    private final JSEvaluationResultContext myEvaluationContext;

    private JSTypeEvaluationResultElement(@Nullable JSType type,
                                          @Nullable JSNamespace namespace,
                                          @Nullable PsiElement source,
                                          @NotNull JSEvaluationResultContext evaluationContext) {
      // At least one of type, namespace and source must be set; an all-null call to
      // addResultElement fails here when assertions are enabled.
      assert type != null || namespace != null || source != null;
      myType = type;
      myNamespace = namespace;
      mySource = source;
      myEvaluationContext = evaluationContext;
    }

    @Nullable
    public JSType getType() {
      return myType;
    }

    @Nullable
    public JSNamespace getNamespace() {
      return myNamespace;
    }

    @Nullable
    public PsiElement getSource() {
      return mySource;
    }

    public @NotNull JSEvaluationResultContext getEvaluationContext() {
      return myEvaluationContext;
    }

    /**
     * Sources are compared with equals, while types, namespaces and contexts are compared with
     * their own equivalence checks; each type or namespace check gets a fresh ProcessingContext.
     */
    public boolean isEquivalentTo(@NotNull JSTypeEvaluationResultElement other) {
      if (!ComparatorUtil.equalsNullable(mySource, other.mySource)) return false;

      if (myType == null) {
        if (other.myType != null) return false;
      }
      else {
        if (other.myType == null || !myType.isEquivalentTo(other.myType, new ProcessingContext(), false)) return false;
      }

      if (myNamespace == null) {
        if (other.myNamespace != null) return false;
      }
      else {
        if (other.myNamespace == null || !myNamespace.isEquivalentTo(other.myNamespace, new ProcessingContext())) return false;
      }

      if (!myEvaluationContext.isEquivalentTo(other.myEvaluationContext)) return false;

      return true;
    }
  }

  /**
   * Null until the first addResultElement call.
   */
  List<JSTypeEvaluationResultElement> myResults;

  @Nullable
  public JSType getType() {
    if (myResults == null) return null;

    // With a single element, that element's type is returned directly, even when it is null.
    if (myResults.size() == 1) return myResults.get(0).myType;

    List<JSType> types = new ArrayList<>(myResults.size());

    JSTypeSource typeSource = null;
    boolean isStrict = true;
    // Strictness is settled in a first pass so that the copied type source below reflects every
    // type, not only the first.
    for (JSTypeEvaluationResultElement result : myResults) {
      JSType type = result.getType();
      if (type != null && !type.isSourceStrict()) isStrict = false;
    }

    for (JSTypeEvaluationResultElement result : myResults) {
      JSType type = result.getType();
      if (type != null) {
        // The merged type's source is copied from the first non-null type; for a strict A and a
        // non-strict B, isStrict is false and a composite type is built.
        if (typeSource == null) typeSource = JSTypeSourceFactory.copyTypeSource(type.getSource(), isStrict);
        types.add(type);
      }
    }
    return types.isEmpty()
           ? null
           : types.size() == 1
             ? types.get(0)
             : isStrict
               ? JSContextualUnionTypeImpl.getContextualUnionType(types, typeSource)
               : new JSCompositeTypeImpl(typeSource, types);
  }

  @Contract("null, null, null, _ -> fail")
  public void addResultElement(@Nullable JSType type,
                               @Nullable JSNamespace namespace,
                               @Nullable PsiElement source,
                               @Nullable JSEvaluationResultContext context) {
    if (myResults == null) {
      myResults = new SmartList<>();
    }
    // A null context is replaced by EMPTY, so every element holds a non-null context.
    context = ObjectUtils.notNull(context, JSEvaluationResultContext.EMPTY);
    if (type != null) {
      // Compares against the types already gathered and appends each type that addPossibleOption
      // returns, each with the same namespace, source and context.
      List<JSType> types = ContainerUtil.mapNotNull(myResults, element -> element.getType());
      var newTypes = JSTypeUtils.addPossibleOption(types, type);
      for (JSType newType : newTypes) {
        myResults.add(new JSTypeEvaluationResultElement(newType, namespace, source, context));
      }
      return;
    }
    JSTypeEvaluationResultElement e = new JSTypeEvaluationResultElement(null, namespace, source, context);
    for (JSTypeEvaluationResultElement result : myResults) {
      if (e.isEquivalentTo(result)) return;
    }
    myResults.add(e);
  }

  public @NotNull List<JSTypeEvaluationResultElement> getResults() {
    // Returns the live list, so callers see any elements added later.
    return myResults != null ? myResults : Collections.emptyList();
  }
}
