/*
 * Decides during name resolution whether a candidate element is visible from the resolve place. It
 * applies pluggable checkers, constructor visibility under new, private and protected access, "#"
 * private fields and static versus instance context. A resolve walk calls startingParent for each
 * scope it enters before calling accepts for elements in that scope. startingParent sets the class
 * scopes, narrows private and protected acceptance and toggles static processing. Rejections are
 * reported to the SinkResolveProcessor as possible candidates with a message key.
 * processWithStatic temporarily overrides the mutable processStatics flag.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.accessibility.JSAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptClassTypeParametersChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptConfigAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Producer;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccessibilityProcessingHandler {
  /**
   * Starts true and can only be switched off, once a class outside myClassScopes is entered;
   * nothing shown sets it back to true.
   */
  protected boolean acceptPrivateMembers = true;
  protected boolean acceptProtectedMembers = true;
  /**
   * Makes startingParent compute protected acceptance once; a non-null class scope resets it so
   * the next class entry recomputes.
   */
  private boolean acceptProtectedMembersSet;
  /**
   * True while resolving in a static context; instance members are then rejected.
   */
  protected boolean processStatics;
  protected boolean allowUnqualifiedStaticsFromInstance;
  /**
   * The place's class plus every enclosing class, compared by equivalence; null until a scope is
   * configured.
   */
  @Nullable protected Set<JSClass> myClassScopes;
  /**
   * True exactly when the last scope passed to startingParent was a class.
   */
  protected boolean myClassDeclarationStarted;
  @Nullable protected final PsiElement place;
  /**
   * When true, startingParent does not derive the class scope from the place.
   */
  protected boolean myProcessingInheritedClasses;
  /**
   * Set by configureClassScope so that startingParent keeps the explicit scope instead of the
   * place's class.
   */
  private boolean myClassScopeExplicitlySet;
  /**
   * Cleared for the constructor check under new, where the place has no qualifier.
   */
  private boolean myCheckProtectedQualifier = true;
  /**
   * Run in this order by processCheckers; the first non-empty message rejects the element.
   */
  protected static final Collection<JSAccessibilityChecker> CHECKERS = ContainerUtil.immutableList(TypeScriptConfigAccessibilityChecker.INSTANCE,
                                                                                                   TypeScriptModuleAccessibilityChecker.INSTANCE,
                                                                                                   TypeScriptClassTypeParametersChecker.INSTANCE);

  /**
   * The place is mapped back to its original element, so comparisons with classes and parents use
   * real PSI.
   */
  public AccessibilityProcessingHandler(@Nullable PsiElement _place) {
    place = _place != null ? getRealElement(_place) : null;
  }

  /**
   * Order matters: constructor visibility first, then checkers, then hidden tag elements, then
   * member visibility; element kinds not listed below are always accepted.
   */
  public boolean accepts(@NotNull PsiElement element, @NotNull SinkResolveProcessor resolveProcessor) {
    if (!checkConstructorWithNew(element, resolveProcessor)) return false;

    final String errorFromCheckers = processCheckers(element, resolveProcessor);
    if (!StringUtil.isEmpty(errorFromCheckers)) {
      resolveProcessor.addPossibleCandidateResult(element, errorFromCheckers);
      return false;
    }

    // Tag-type implicit elements are silently hidden in static processing inside a class
    // declaration, with no candidate recorded.
    if (processStatics && myClassDeclarationStarted && element instanceof JSImplicitElement &&
        ((JSImplicitElement)element).getType() == JSImplicitElement.Type.Tag) {
      return false;
    }
    if (element instanceof JSVariable || element instanceof JSFunction || element instanceof JSNamespaceDeclaration ||
            element instanceof JSLocalImplicitElementImpl) {
      return acceptsForMembersVisibility((JSPsiElementBase)element, resolveProcessor);
    }

    return true;
  }

  /**
   * Uses a throwaway processor and sink for className, so only the boolean result reaches the
   * caller.
   */
  public boolean acceptsConstructorWithNew(@NotNull PsiElement constructor, @NotNull String className) {
    return checkConstructorWithNew(constructor, new SinkResolveProcessor<>(className, place, new ResolveResultSink(place, className)));
  }

  /**
   * Depth-first over superclasses, returning the first constructor found. Example: if C extends B
   * extends A and only A declares one, C (depth 0) goes to B (1), then to A (2), which returns A's
   * constructor.
   */
  private static JSFunction findOwnOrParentConstructor(@NotNull final JSClass jsClass, int depth) {
    JSFunction constructor = JSResolveUtil.getClassConstructor(jsClass);
    if (constructor == null && depth < MAX_DEPTH) {
      JSClass[] classes = jsClass.getSuperClasses();
      if (classes.length == 0) {
        return null;
      }
      for (JSClass cl : classes) {
        constructor = findOwnOrParentConstructor(cl, depth + 1);
        if (constructor != null) {
          return constructor;
        }
      }
      return null;
    }
    return constructor;
  }

  /**
   * Applies only when the place sits directly in a new expression and the element is a class. A
   * class with no constructor in its hierarchy is accepted.
   */
  protected boolean checkConstructorWithNew(@NotNull PsiElement element, @NotNull SinkResolveProcessor resolveProcessor) {
    if (place != null && place.getContext() instanceof JSNewExpression && element instanceof JSClass) {
      final JSFunction constructor = findOwnOrParentConstructor(((JSClass)element), 0);
      if (constructor == null) return true;
      // A fresh handler is primed with startingParent(class) so that the constructor's private or
      // protected access is judged as if that class were entered. Its nested accepts call passes
      // this method because the constructor is not a class.
      @NotNull final AccessibilityProcessingHandler handler = new AccessibilityProcessingHandler(place);
      handler.myCheckProtectedQualifier = false; // no qualifier
      handler.startingParent(element);
      return handler.accepts(constructor, resolveProcessor);
    }
    else {
      return true;
    }
  }

  /**
   * Members outside classes pass. The checks then run in order: private or protected access, then
   * "#" privacy, then static versus instance context, each recording a message key on rejection.
   */
  protected boolean acceptsForMembersVisibility(@NotNull JSPsiElementBase element,
                                                @NotNull final SinkResolveProcessor resolveProcessor) {
    if (!JSClassUtils.isClassMember(element)) {
      return true;
    }
    JSAttributeList.AccessType accessType = element.getAccessType();
    final PsiElement parentOfElement = JSResolveUtil.findParent(element);

    if (needCheckAccessFromPlace(element, parentOfElement)) {
      if (!acceptPrivateMembers && accessType == JSAttributeList.AccessType.PRIVATE) {
        resolveProcessor.addPossibleCandidateResult(
          element,
          element instanceof JSFunction && ((JSFunction)element).isConstructor() ?
          "javascript.private.constructor.is.not.accessible.message" :
          "javascript.private.member.is.not.accessible.message"
        );
        return false;
      }
      // Protected members are rejected only if a class scope exists, or if the member is declared
      // directly in a class or a TypeScript constructor.
      if (!acceptProtectedMembers &&
          accessType == JSAttributeList.AccessType.PROTECTED &&
          (myClassScopes != null || isParentClassContext(element))
        ) {
        resolveProcessor.addPossibleCandidateResult(
          element,
          element instanceof JSFunction && ((JSFunction)element).isConstructor() ?
          "javascript.protected.constructor.is.not.accessible.message" :
          "javascript.protected.member.is.not.accessible.message"
        );
        return false;
      }
    }

    // A "#" access place may only reach private members; elsewhere "#" items are rejected only
    // when the sink is a ResolveResultSink.
    if (JSUtils.isPrivateFieldSharpAccessContext(place)) {
      if (accessType != JSAttributeList.AccessType.PRIVATE) {
        resolveProcessor.addPossibleCandidateResult(
          element,
          "javascript.public.member.is.not.accessible.via.sharp.message"
        );
        return false;
      }
    }
    else {
      if (JSUtils.isPrivateSharpItem(element)) {
        if (resolveProcessor.getResultSink() instanceof ResolveResultSink) {
          resolveProcessor.addPossibleCandidateResult(
            element,
            "javascript.private.member.is.not.accessible.without.sharp.message"
          );
          return false;
        }
      }
    }

    if (processStatics) {
      if (element.getJSContext() == JSContext.INSTANCE) {
        resolveProcessor.addPossibleCandidateResult(
          element,
          "javascript.instance.member.is.not.accessible.message"
        );
        return false;
      }
    } else if (myClassDeclarationStarted && !allowUnqualifiedStaticsFromInstance && element.getJSContext() == JSContext.STATIC) {
      resolveProcessor.addPossibleCandidateResult(
        element,
        "javascript.static.member.is.not.accessible.message"
      );
      return false;
    }
    return true;
  }

  /**
   * For members of a TypeScript module, access is checked only when the place's parent lies
   * outside that module. Otherwise it is checked when the place's class differs from the member's
   * class, so members of the same class are never restricted here.
   */
  private boolean needCheckAccessFromPlace(@NotNull JSPsiElementBase element, PsiElement parentOfElement) {
    if (place != null && parentOfElement instanceof TypeScriptModule) {
      PsiElement parent = JSResolveUtil.findParent(place);
      return parent != null && !PsiTreeUtil.isAncestor(parentOfElement, parent, false);
    }
    return JSResolveUtil.getClassOfContext(place) != JSUtils.getMemberContainingClass(element);
  }

  protected Collection<JSAccessibilityChecker> getCheckers() {
    return CHECKERS;
  }

  @Nullable
  protected String processCheckers(@NotNull PsiElement element, @NotNull SinkResolveProcessor resolveProcessor) {
    for (JSAccessibilityChecker checker : getCheckers()) {
      if (checker.isAvailable(this, resolveProcessor)) {
        @Nullable String res = checker.check(place, element);
        if (!StringUtil.isEmpty(res)) return res;
      }
    }
    return null;
  }

  protected static boolean isParentClassContext(@NotNull PsiElement element) {
    final PsiElement parent = JSResolveUtil.findParent(element);
    return parent instanceof JSClass ||
           (parent instanceof TypeScriptFunction && ((TypeScriptFunction)parent).isConstructor());
  }

  public void setTypeName(String qualifiedName) {
  }

  /**
   * Marks the scope as explicit so startingParent no longer replaces it with the place's class.
   */
  public void configureClassScope(JSClass jsClass) {
    myClassScopeExplicitlySet = true;
    configureCurrentClassScope(jsClass);
  }

  @Nullable
  private static JSClass getParentClass(@NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSClass.class);
  }

  /**
   * A null class leaves myClassScopes as it was and forbids protected members, marking that
   * decision final until a class scope is configured.
   */
  private void configureCurrentClassScope(@Nullable JSClass jsClass) {
    if (jsClass != null) {
      jsClass = getRealElement(jsClass);
      // Hashing by qualified name, with equality by isEquivalentTo, lets different PSI instances
      // of one class count once. Unnamed classes fall back to identity hashing.
      myClassScopes = new THashSet<>(new TObjectHashingStrategy<JSClass>() {
        @Override
        public int computeHashCode(JSClass object) {
          String name = object.getQualifiedName();
          return name != null ? name.hashCode() : object.hashCode();
        }

        @Override
        public boolean equals(JSClass left, JSClass right) {
          return left.isEquivalentTo(right);
        }
      });
      myClassScopes.add(jsClass);
      JSClass parentClass = getParentClass(jsClass);

      // Adds each enclosing class, so code in a nested class can reach its outer classes' private
      // members.
      while (parentClass != null) {
        myClassScopes.add(parentClass);
        parentClass = getParentClass(parentClass);
      }
      acceptProtectedMembersSet = false;
    } else {
      acceptProtectedMembers = false;
      acceptProtectedMembersSet = true;
    }
  }

  /**
   * Falls back to the element itself when it has no original counterpart.
   */
  private static @NotNull <T extends PsiElement> T getRealElement(@NotNull T psiElement) {
    final T realElement = CompletionUtilCoreImpl.getOriginalElement(psiElement);
    return realElement != null ? realElement : psiElement;
  }

  /**
   * Called for each scope the resolve walk enters, outermost to innermost as the walk orders them.
   * Example: with the place in class A, entering an unrelated class B turns off
   * acceptPrivateMembers for the rest of the walk.
   */
  public void startingParent(PsiElement parent) {
    myClassDeclarationStarted = parent instanceof JSClass;

    if (parent instanceof JSClass) {
      final JSClass jsClass = getRealElement((JSClass)parent);

      if (!myProcessingInheritedClasses && !myClassScopeExplicitlySet) {
        configureCurrentClassScope(JSResolveUtil.getClassOfContext(place));
      }

      if (acceptPrivateMembers) {
        acceptPrivateMembers = myClassScopes != null && myClassScopes.contains(jsClass);
      }

      if (!acceptProtectedMembersSet) {
        acceptProtectedMembersSet = true;
        if (myClassScopes != null) {
          acceptProtectedMembers = computeAcceptProtected(jsClass);
        }
      }
    } else if (parent instanceof JSAttributeListOwner) {
      // A static modifier only turns processStatics on here; file, package and XML tag scopes turn
      // it off.
      if (JSPsiImplUtils.hasModifier((JSAttributeListOwner)parent, JSAttributeList.ModifierType.STATIC)) {
        processStatics = true;
      }
    } else if (parent instanceof JSFile || parent instanceof JSPackageStatement || parent instanceof XmlTag) {
      processStatics = false;
    }
  }

  /**
   * Accepts protected members when jsClass is in the scope set or is reached through a scope
   * class's type hierarchy. Example: for "other.foo" in class Sub extends Base, Base is found in
   * Sub's hierarchy, but the non-super qualifier then keeps acceptance only if processStatics is
   * true; "super.foo" keeps it.
   */
  private boolean computeAcceptProtected(@NotNull final JSClass jsClass) {
    boolean acceptProtected = myClassScopes != null && myClassScopes.contains(jsClass);

    // check if our element could be protected with qualification by other this
    if (place != null && myClassScopes != null) {
      for (PsiElement clazz : myClassScopes) {
        if (acceptProtected) break;
        if (!(clazz instanceof JSClass)) continue;

        // Walks types only; execute returns false on meeting jsClass, which stops the walk, so a
        // false result means the scope class inherits from jsClass.
        boolean b = clazz.processDeclarations(new ResolveProcessor(null) {
          {
            setTypeContext(true);
            setToProcessMembers(false);
            setToProcessHierarchy(true);
            setLocalResolve(true);
          }

          @Override
          public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
            if (!(element instanceof JSClass)) return true;
            return !jsClass.isEquivalentTo(element);
          }
        }, ResolveState.initial(), clazz, clazz);
        acceptProtected = !b;

        // Applies to any reference place whose qualifier is not super, including one with no
        // qualifier, unless the qualifier check is disabled.
        if (place instanceof JSReferenceExpression && myCheckProtectedQualifier && !(((JSReferenceExpression)place).getQualifier() instanceof JSSuperExpression)) {
          acceptProtected = acceptProtected &&
                            processStatics
          ;
        }
      }
    }

    return acceptProtected;
  }

  public void setProcessStatics(boolean processStatics) {
    this.processStatics = processStatics;
  }

  public void setAllowUnqualifiedStaticsFromInstance(boolean allowUnqualifiedStaticsFromInstance) {
    this.allowUnqualifiedStaticsFromInstance = allowUnqualifiedStaticsFromInstance;
  }

  public boolean isProcessStatics() {
    return processStatics;
  }

  /**
   * Non-ResolveProcessor processors just run the action. Otherwise the handler's static flag is
   * swapped for the action's duration and restored in finally, even when the action throws, so
   * nested calls unwind correctly.
   */
  public static <T extends JSResolveProcessor> boolean processWithStatic(@NotNull T processor,
                                                                 boolean newStatic,
                                                                 @NotNull Producer<Boolean> action) {
    if (!(processor instanceof ResolveProcessor)) return action.produce();

    final AccessibilityProcessingHandler handler = ((ResolveProcessor)processor).getAccessibilityProcessingHandler();
    final boolean oldValue = handler.processStatics;

    handler.setProcessStatics(newStatic);
    try {
      return action.produce();
    } finally {
      handler.setProcessStatics(oldValue);
    }
  }

  /**
   * Superclass search stops at depth 10, where a class's own constructor is still checked but its
   * superclasses are not, which bounds cyclic or very deep hierarchies.
   */
  private static final int MAX_DEPTH = 10;
}
