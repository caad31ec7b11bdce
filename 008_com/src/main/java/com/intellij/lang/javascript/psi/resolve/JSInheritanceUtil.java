/*
 * Walks the member and class hierarchies of JavaScript-family code. The upward walk, from a member
 * to the members it overrides, goes through JSResolveUtil.iterateType with a JSOverrideHandler
 * callback and recurses with a shared set of visited class names. The downward walk, to overriding
 * and implementing functions, uses JSFunctionsSearch. Top-member lookups combine the upward walk
 * with interface lookups from findImplementedMembers, and processHierarchy chains all three in a
 * fixed order. A thread-local enforced search scope is set only inside withEnforcedScope; the
 * ActionScript parent check uses it, and CacheByEnforcedResolveScope subclasses can read it to
 * keep one cached result per scope.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.lang.javascript.search.JSFunctionsSearch;
import com.intellij.lang.javascript.validation.JSFunctionCollector;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unchecked"})
public class JSInheritanceUtil {
  // Scope installed by withEnforcedScope for the current thread only; it is null whenever no
  // withEnforcedScope call is running on that thread, and getEnforcedScope reads it.
  private final static ThreadLocal<GlobalSearchScope> ourEnforcedScope = new ThreadLocal<GlobalSearchScope>();

  // Starts the upward walk with a fresh visited set. The processor gets each batch of matches
  // found in one ancestor type, together with that type's qualified name; returning false ends the
  // walk and this method then returns false. With recursive false, the walk does not continue
  // upward from the members it found.
  public static <T extends JSPsiElementBase> boolean iterateOverriddenMembersUp(@NotNull final JSPsiElementBase method,
                                                                                final boolean recursive,
                                                                                final @NotNull PairFunction<List<T>, String, Boolean> methodsProcessor,
                                                                                final boolean onlyFunctions
  ) {
    return iterateOverriddenMembersUp(method, recursive, methodsProcessor, new THashSet<>(), onlyFunctions);
  }

  private static <T extends JSPsiElementBase> boolean iterateOverriddenMembersUp(@NotNull final JSPsiElementBase member,
                                                                                 final boolean recursive,
                                                                                 final @NotNull PairFunction<List<T>, String, Boolean> membersProcessor,
                                                                                 @NotNull final Set<String> visitedTypes,
                                                                                 final boolean onlyFunctions
  ) {
    // If the start name ends with the member's own name, the member is treated as not nested in a
    // type. For example, a top-level function foo with start name a.foo is skipped, while member
    // foo with start name a.B is walked.
    final String qName = JSResolveUtil.getQNameToStartHierarchySearch(member);
    final String methodName = member.getName();

    if (qName != null && methodName != null) {
      final PsiElement parent = JSResolveUtil.findParent(member);
      final boolean nodeIsMember = !qName.endsWith(methodName);

      if (!nodeIsMember) return true;
      // The enclosing class is the lookup scope when the member's parent is a JSClass; otherwise
      // the containing file is used.
      return JSResolveUtil.iterateType(member, parent instanceof JSClass ? parent:member.getContainingFile(), qName,
                                       new JSOverrideHandler() {
                                         public boolean process(@NotNull List<JSPsiElementBase> elements, PsiElement scope, String className) {
                                           // Each class name is handled once per whole walk. A
                                           // repeat returns true, so the walk goes on without
                                           // reporting it again, which keeps diamond or cyclic
                                           // hierarchies from looping during recursion.
                                           if (!visitedTypes.add(className)) return true;
                                           
                                           // Unchecked cast to T: the caller's T must match the
                                           // element kinds iterateType reports.
                                           List<T> results = new ArrayList<>(elements.size());
                                           
                                           for (PsiElement element : elements) {
                                             results.add((T)element);
                                           }
                                        
                                           // The batch goes to the processor before any recursion,
                                           // so nearer types are reported before the types above
                                           // them.
                                           if (!membersProcessor.fun(results, className)) return false;
                                           if (recursive) {
                                             for (PsiElement element : elements) {
                                               // With onlyFunctions set, non-function matches such
                                               // as fields are still reported in the batch but are
                                               // not walked further up.
                                               if (onlyFunctions && !(element instanceof JSFunctionItem)) continue;
                                               
                                               // The recursion shares visitedTypes, so a type
                                               // reached through several paths is processed only
                                               // once.
                                               if (!iterateOverriddenMembersUp((JSPsiElementBase)element, true, membersProcessor, visitedTypes, onlyFunctions)) {
                                                 return false;
                                               }
                                             }
                                           }
                                           return true;
                                         }
                                       },onlyFunctions
      );
    }
    // With no start name or no member name there is nothing to walk, and the result counts as not
    // stopped.
    return true;
  }

  public static boolean iterateOverriddenMethodsUp(@NotNull final JSFunction method,
                                                   @NotNull final Processor<? super JSFunction> methodsProcessor) {
    // Because a JSFunction argument makes onlyFunctions true in the overload below, every element
    // reaching this cast has passed the JSFunction check.
    return iterateOverriddenMemberUp(method, element -> methodsProcessor.process((JSFunction)element));
  }

  public static boolean iterateOverriddenMemberUp(@NotNull final JSPsiElementBase el,
                                                  @NotNull final Processor<? super JSPsiElementBase> methodsProcessor) {
    // Functions match only functions upward; fields and other members may match members of any
    // kind.
    return iterateOverriddenMemberUp(el, methodsProcessor, (el instanceof JSFunction));
  }

  public static boolean iterateOverriddenMemberUp(@NotNull final JSPsiElementBase el,
                                                  @NotNull final Processor<? super JSPsiElementBase> methodsProcessor,
                                                  boolean onlyFunctions) {
    // Only the first element of each batch is passed on. An empty batch, or a non-function first
    // element when onlyFunctions is set, returns false and so ends the walk just as a stopping
    // processor would.
    return iterateOverriddenMembersUp(el, true, (elements, className) -> {
      List<JSPsiElementBase> jsNamedElements = elements;
      if (jsNamedElements.isEmpty()) return false;
      JSPsiElementBase toProcess = ContainerUtil.<JSPsiElementBase>getFirstItem(jsNamedElements);
      if (onlyFunctions && !(toProcess instanceof JSFunction)) return false;
      if (!methodsProcessor.process(toProcess)) return false;
    
      return true;
    }, onlyFunctions);
  }

  // Keeps only the function results of findImplementedMembers; implemented fields or properties
  // are dropped.
  public static Collection<JSFunction> findImplementedMethods(@NotNull JSFunction implementingFunction) {
    return findImplementedMembers(implementingFunction).stream().filter(el -> el instanceof JSFunction).map(el -> (JSFunction)el).collect(Collectors.toList());
  }

  @NotNull
  public static Collection<JSPsiElementBase> findImplementedMembers(@NotNull final JSQualifiedNamedElement implementingMember) {
    // Only attribute-list owners qualify. TypeScript type members always pass; other members need
    // a non-null attribute list without a static modifier, as canHaveSuperMember requires.
    if (!(implementingMember instanceof JSAttributeListOwner) ||
        (!(implementingMember instanceof TypeScriptTypeMember) && !canHaveSuperMember(((JSAttributeListOwner)implementingMember).getAttributeList()))
       ) {
      return Collections.emptyList();
    }

    final JSClass containingClass = JSUtils.getMemberContainingClass(implementingMember);
    if (containingClass == null) return Collections.emptyList();

    // A hash set removes members reported through several interface paths, so the returned order
    // is not declaration order.
    final Collection<PsiElement> collectedObjects = ContainerUtil.newHashSet();
    final String name = implementingMember.getName();

    if (name == null) return ContainerUtil.emptyList();

    JSCollectMembersToImplementProcessor processor = new JSCollectMembersToImplementProcessor(implementingMember, true) {
      @Override
      protected void processMembers(@NotNull List<PsiElement> processorResults) {
        collectedObjects.addAll(processorResults);
      }

      @NotNull
      @Override
      protected ResultSink createResultSink() {
        return new ResolveResultSink(place, name);
      }

      @Override
      protected boolean shouldProcessClass(@NotNull JSClass jsClass) {
        // Non-TypeScript classes and the containing class itself are always processed. Any other
        // TypeScript class is skipped when it declares a function or field with this member's
        // name.
        return !DialectDetector.isTypeScript(jsClass) ||
               containingClass.isEquivalentTo(jsClass) ||
               (jsClass.findFunctionByName(name) == null && jsClass.findFieldByName(name) == null);
      }
    };
    // Hands the containing class to the interface-member pass; matches arrive through
    // processMembers into collectedObjects.
    JSResolveUtil.processInterfaceMembers(containingClass, processor);

    return ContainerUtil.map(collectedObjects, element -> (JSPsiElementBase)element);
  }

  @NotNull
  public static Collection<JSPsiElementBase> findNearestOverriddenMembers(@NotNull JSPsiElementBase method, boolean onlyFunctions) {
    // Non-recursive walk that keeps every element of every batch, not just the first one, in a set
    // without duplicates.
    final Collection<JSPsiElementBase> result = new THashSet<>();
    iterateOverriddenMembersUp(method, false, (functions, className) -> {
      result.addAll(functions);
      return true;
    },onlyFunctions);
    return result;
  }

  public static boolean processNearestOverriddenMethods(@NotNull final JSFunctionItem method,
                                                        @NotNull final Processor<? super JSFunction> processor) {
    // The Ref records whether the processor stopped, because the walk's own return value is
    // ignored here. Each element is turned into a function with getPossibleFunction before it is
    // processed, and findMatchedSuperParameter checks the result for null.
    final Ref<Boolean> result = Ref.create(Boolean.TRUE);
    iterateOverriddenMembersUp(method, false, (functions, className) -> {
      for (JSPsiElementBase function : functions) {
        final JSFunction overridden = JSPsiImplUtils.getPossibleFunction(function);
        if (!processor.process(overridden)) {
          result.set(Boolean.FALSE);
          return false;
        }
      }
      return true;
    },true);
    return result.get();
  }


  @Nullable
  public static JSClass findSomeDeclaringClass(@NotNull final JSQualifiedNamedElement method) {
    // Returns the class of the first top member, since findDeclaringClassesMap keeps insertion
    // order; null when there is none.
    return ContainerUtil.getFirstItem(findDeclaringClasses(method), null);
  }

  public static Map<JSClass, JSPsiElementBase> findDeclaringClassesMap(@NotNull final JSQualifiedNamedElement method) {
    // The linked map keeps the order of findTopMembers. Top members without a containing class are
    // dropped, and when two top members share a class, the later one replaces the earlier.
    final Map<JSClass, JSPsiElementBase> result = ContainerUtil.newLinkedHashMap();
    Collection<JSPsiElementBase> topMethods = findTopMembers(method);

    for (final JSPsiElementBase topMethod : topMethods) {
      JSClass containingClass = JSUtils.getMemberContainingClass(topMethod);
      if (containingClass != null) {
        result.put(containingClass, topMethod);
      }
    }

    return result;
  }

  public static Collection<JSClass> findDeclaringClasses(@NotNull final JSQualifiedNamedElement method) {
    return findDeclaringClassesMap(method).keySet();
  }

  /**
   * Returns either set of top implementations for the specified Method in implemented interfaces,
   * or top methods, or itself if there is no such set
   */
  @NotNull
  public static Collection<JSPsiElementBase> findTopMembers(@NotNull JSQualifiedNamedElement member) {
    // First climbs to the topmost overridden member. Then, if that member implements interface
    // members, each one is replaced by its own topmost overridden member. For example, if C.foo
    // overrides B.foo and B.foo implements I.foo, the result is [I.foo], or the member above I.foo
    // if it overrides one.
    JSPsiElementBase currentMember = (JSPsiElementBase)member;
    JSPsiElementBase topParent = findTopOverriddenMember((JSPsiElementBase)member);
    if (topParent != null) currentMember = topParent;

    final Collection<JSPsiElementBase> implementedMembers = findImplementedMembers((JSQualifiedNamedElement)currentMember);
    if (!implementedMembers.isEmpty()) {
      ArrayList<JSPsiElementBase> result = ContainerUtil.newArrayListWithCapacity(implementedMembers.size());

      for (JSPsiElementBase implementedMember : implementedMembers) {
        JSPsiElementBase topOverriddenForInterface = findTopOverriddenMember(implementedMember);
        result.add(topOverriddenForInterface != null ? topOverriddenForInterface : implementedMember);
      }
      return result;
    }
    else {
      // With no implemented interface members, the result is a one-element list holding the top
      // overridden member, or the member itself when it overrides nothing.
      return Collections.singletonList(currentMember);
    }
  }

  public static Collection<JSFunction> findTopMethods(@NotNull JSFunction method) {
    return findTopMembers(method).stream().filter(el -> el instanceof JSFunction).map(el -> (JSFunction)el).collect(Collectors.toList());
  }

  // Keeps every element the recursive walk reports, so the last one visited remains; for a chain
  // C.foo → B.foo → A.foo this ends as A.foo. Null when nothing is overridden.
  @Nullable
  public static JSPsiElementBase findTopOverriddenMember(@NotNull final JSPsiElementBase member) {
    final Ref<JSPsiElementBase> result = new Ref<JSPsiElementBase>();
    iterateOverriddenMemberUp(member, element -> {
      result.set(element);
      return true;
    });
    return result.get();
  }

  @Nullable
  public static JSFunction findTopOverriddenMethod(@NotNull final JSFunction method) {
    // Same approach as findTopOverriddenMember, limited to functions.
    final Ref<JSFunction> result = new Ref<JSFunction>();
    iterateOverriddenMethodsUp(method, element -> {
      result.set(element);
      return true;
    });
    return result.get();
  }

  public static Collection<JSClass> findAllParentsForClass(@NotNull JSClass clazz,
                                                           boolean includeNotProject
  ) {
    // Duplicates are filtered by equivalence in the overload below, not by the set's equals.
    final Set<JSClass> supers = new HashSet<>();
    findAllParentsForClass(clazz, supers, includeNotProject);
    return supers;
  }

  public static void findAllParentsForClass(@NotNull JSClass clazz,
                                            @NotNull Collection<JSClass> result,
                                            boolean includeNotProject
  ) {
    // Recursive depth-first collection. Supers outside the project are skipped unless
    // includeNotProject is set; a super equivalent to the class or to one already collected is
    // skipped, which also stops cycles.
    for (final JSClass superClass : clazz.getSupers()) {
      if (!includeNotProject && !clazz.getManager().isInProject(superClass)) continue;
      
      if (superClass.isEquivalentTo(clazz) || JSPsiImplUtils.containsEquivalent(result, superClass)) continue;
      
      // The Object class is added but never recursed into, and it is not added when the class
      // declaring it as a super is an interface.
      if (!JSResolveUtil.isObjectClass(superClass)) {
        result.add(superClass);
        findAllParentsForClass(superClass, result, includeNotProject);
      }
      else if (!clazz.isInterface()) {
        result.add(superClass);
      }
    }
  }

  public static boolean canBeSuperMethod(@NotNull JSFunction method) {
    return canBeSuperMember(method);
  }

  // TypeScript type members can always be overridden, constructors never; other members must not
  // be static, final or private. A null attribute list counts as overridable.
  public static boolean canBeSuperMember(@NotNull JSAttributeListOwner member) {
    if (member instanceof TypeScriptTypeMember) {
      return true;
    }
    if (member instanceof JSFunction && ((JSFunction)member).isConstructor()) return false;
    return canBeSuperMember(member.getAttributeList());
  }

  private static boolean canBeSuperMember(final @Nullable JSAttributeList methodAttributeList) {
    if (methodAttributeList != null &&
        (methodAttributeList.hasModifier(JSAttributeList.ModifierType.STATIC)
         || methodAttributeList.hasModifier(JSAttributeList.ModifierType.FINAL)
         || methodAttributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE)
      ) {
      return false;
    }

    return true;
  }

  // Constructors never have a super member and TypeScript type members always may. Unlike
  // canBeSuperMember, a null attribute list gives false here.
  public static boolean canHaveSuperMember(@NotNull JSAttributeListOwner member) {
    if (member instanceof JSFunction && ((JSFunction)member).isConstructor()) return false;
    return member instanceof TypeScriptTypeMember || canHaveSuperMember(member.getAttributeList());
  }

  public static boolean canHaveSuperMethod(@NotNull final JSFunction method) {
    return canHaveSuperMember(method);
  }

  @Contract("null -> false")
  public static boolean canHaveSuperMember(@Nullable JSAttributeList methodAttributeList) {
    return methodAttributeList != null && !methodAttributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
  }

  @Nullable
  public static JSClass findNearestBaseClass(@NotNull final JSClass aClass,
                                             boolean includeNonProject
  ) {
    // Takes the first super, but when that is the Object class and a second super exists, the
    // second is used instead: supers [Object, Base] give Base. Null when there are no supers, or
    // when the chosen super is outside the project and includeNonProject is false.
    final JSClass[] supers = aClass.getSupers();
    if (supers.length > 0) {
      JSClass superClass = supers[0];
      if (JSResolveUtil.isObjectClass(superClass) && supers.length > 1) superClass = supers[1];

      if (includeNonProject || superClass.getManager().isInProject(superClass)) {
        return superClass;
      }
    }

    return null;
  }

  public static boolean isMemberOfSubclass(@NotNull final JSClass superClass,
                                           @NotNull JSElement classMember,
                                           boolean allowSuperClass
  ) {
    // A member outside any class never matches. A member of superClass itself counts only when
    // allowSuperClass is set; otherwise strict ancestry decides.
    final JSClass memberClass = JSUtils.getMemberContainingClass(classMember);
    if (memberClass == null) return false;
    if (superClass.isEquivalentTo(memberClass)) return allowSuperClass;
    return isParentClass(memberClass, superClass);
  }

  public static Collection<JSClass> findDirectSubClasses(@NotNull JSClass jsClass, boolean skipSubInterfaces) {
    List<JSClass> result = new ArrayList<>();

    // Class inheritors are searched unless the class is an interface and sub-interfaces are to be
    // skipped.
    if (!jsClass.isInterface() || !skipSubInterfaces) {
      JSClassSearch.searchClassInheritors(jsClass, false).forEach((Processor)element -> {
        JSClass candidate = (JSClass)element;
        if (!JSPsiImplUtils.containsEquivalent(result, candidate)) result.add(candidate);
        return true;
      });
    }

    if (jsClass.isInterface()) {
      JSClassSearch.searchInterfaceImplementations(jsClass, false).forEach((Processor)element -> {
        JSClass candidate = (JSClass)element;

        // With skipSubInterfaces, every implementation is kept. Otherwise only candidates whose
        // direct supers contain the interface are kept; equivalence checks prevent duplicates in
        // the list.
        if (skipSubInterfaces || JSPsiImplUtils.containsEquivalent(candidate.getSupers(), jsClass)) {
          if (!JSPsiImplUtils.containsEquivalent(result, candidate)) result.add(candidate);
        }

        return true;
      });
    }

    return result;
  }

  public static boolean isParentClass(@NotNull final JSClass clazz, @NotNull final JSClass parentClass, boolean strict) {
    return isParentClass(clazz, parentClass, strict, JSResolveUtil.getResolveScope(clazz));
  }

  public static boolean isParentClass(@NotNull final JSClass clazz, @NotNull final JSClass parentClass, boolean strict, @Nullable PsiElement context) {
    // The resolve scope comes from the context when one is given, otherwise from the class.
    return isParentClass(clazz, parentClass, strict,JSResolveUtil.getResolveScope(context != null? context:clazz));
  }

  public static boolean isParentClass(@NotNull final JSClass clazz, @NotNull final JSClass parentClass, boolean strict, @NotNull final GlobalSearchScope resolveScope) {
    // In non-strict mode a class counts as its own parent.
    if (!strict && clazz.isEquivalentTo(parentClass)) return true;

    if (DialectDetector.isActionScript(clazz)) {
      // ActionScript checks run under the enforced scope; withEnforcedScope asserts that no other
      // enforced scope is active on this thread.
      return withEnforcedScope(() -> JSInheritanceUtil.isParentClass(clazz, parentClass, new THashSet<>()), resolveScope);
    }

    return isParentClass(clazz, parentClass, new THashSet<>());
  }

  public static boolean isParentClass(@NotNull JSClass clazz, @NotNull JSClass parentClass) {
    return isParentClass(clazz, parentClass, true);
  }

  private static boolean isParentClass(@NotNull final JSClass aClass,
                                       @Nullable final JSClass parent,
                                       @NotNull final Set<JSClass> visited
  ) {
    // The visited set prevents loops in cyclic hierarchies. A class is marked only once at least
    // one of its supers has been examined.
    if (visited.contains(aClass)) return false;

    for (JSClass superClazz : aClass.getSupers()) {
      if (superClazz.isEquivalentTo(parent)) {
        return true;
      }
      visited.add(aClass);
      if (isParentClass(superClazz, parent, visited)) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static JSFunction findMethodInClass(@Nullable final JSFunction pattern,
                                             @NotNull JSClass aClass,
                                             boolean lookInSupers
  ) {
    // The class's own function is looked up first by name and kind, so a getter pattern matches
    // only a getter.
    if (pattern == null) return null;
    final JSFunction method = aClass.findFunctionByNameAndKind(pattern.getName(), pattern.getKind());
    if (method != null) return method;

    // Otherwise, for patterns that may have a super method, the first element of the first batch
    // found upward is taken and the walk stops there; onlyFunctions is true so that function
    // matches are expected.
    if (lookInSupers && canHaveSuperMethod(pattern)) {
      final Ref<JSFunction> result = new Ref<JSFunction>();

      JSResolveUtil.iterateType(pattern, aClass, aClass.getQualifiedName(), new JSOverrideHandler() {
        public boolean process(@NotNull List<JSPsiElementBase> elements, PsiElement scope, String className) {
          result.set((JSFunction)elements.iterator().next());
          return false;
        }
      }, true);

      return result.get();
    }
    return null;
  }

  // processHierarchy stops on the first related function because the processor returns false, so a
  // false result means at least one related function exists.
  public static boolean participatesInHierarchy(JSFunction fun) {
    return !processHierarchy(fun, function -> false);
  }

  public static boolean participatesInMemberHierarchy(JSQualifiedNamedElement el) {
    return !processMemberHierarchy(el, element -> false);
  }

  // The order is implemented interface methods first, then overridden methods upward, then
  // overriding and implementing functions downward. A function outside any class has no hierarchy
  // and returns true.
  public static boolean processHierarchy(@NotNull JSFunction fun, @NotNull Processor<JSFunction> processor) {
    if (JSUtils.getMemberContainingClass(fun) == null) {
      return true;
    }
    if (!ContainerUtil.process(findImplementedMethods(fun), processor)) {
      return false;
    }
    if (!iterateOverriddenMethodsUp(fun, processor)) {
      return false;
    }
    if (!iterateMethodsDown(fun, processor)) {
      return false;
    }

    return true;
  }

  public static boolean processMemberHierarchy(@NotNull JSQualifiedNamedElement member, @NotNull Processor<? super JSPsiElementBase> processor) {
    if (JSUtils.getMemberContainingClass(member) == null) {
      return true;
    }
    if (!ContainerUtil.process(findImplementedMembers(member), processor)) {
      return false;
    }
    if (!iterateOverriddenMemberUp((JSPsiElementBase)member, processor)) {
      return false;
    }

    // Adapts the processor to the function-only type; the downward search runs only for functions,
    // so fields get just the implemented and upward passes.
    Processor<JSFunction> functionProcessor = element -> processor.process(element);
    if (member instanceof JSFunction) {
      if (!iterateMethodsDown((JSFunction)member, functionProcessor)) {
        return false;
      }
    }
    return true;
  }

  public static boolean iterateMethodsDown(@NotNull final JSFunction fun, @NotNull final Processor<JSFunction> processor) {
    return iterateMethodsDown(fun, processor, false);
  }

  public static boolean iterateMethodsDown(@NotNull final JSFunction fun, @NotNull final Processor<JSFunction> processor, boolean checkOverrideModifier) {
    Processor<JSFunction> p = processor;

    // With checkOverrideModifier, overriding functions are passed on only if they carry an
    // explicit override modifier; implementing functions still go to the unfiltered processor.
    if (checkOverrideModifier) {
      p = jsFunction -> {
        JSAttributeList attributeList = jsFunction.getAttributeList();
        if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.OVERRIDE)) {
          return processor.process(jsFunction);
        }
        return true;
      };
    }

      // The && short-circuits, so a stop during the overriding search skips the implementing
      // search.
      return (JSFunctionsSearch.searchOverridingFunctions(fun, true).forEach(p) &&
              JSFunctionsSearch.searchImplementingFunctions(fun, true).forEach(processor));
  }

  public static boolean hasSuperMethods(@NotNull JSFunction method) {
    // Any reported batch stops the walk, so true means the upward walk found something.
    return !iterateOverriddenMethodsUp(method, function -> false);
  }

  public static Collection<JSFunction> collectFunctionsToOverride(@NotNull final JSClass clazz) {
    // Interfaces have nothing to override.
    if (clazz.isInterface()) return Collections.emptyList();
    
    JSFunctionCollector collector = null;
    // Excludes static, final and private functions, and those not accessible from the class's
    // ActionScript package.
    Predicate<JSFunction> functionFilter = function -> {
      final JSAttributeList attributeList = function.getAttributeList();
      if (attributeList != null &&
          (attributeList.hasModifier(JSAttributeList.ModifierType.STATIC) || attributeList.hasModifier(JSAttributeList.ModifierType.FINAL)
           || attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE)) {
        return false;
      }
      return JSResolveUtil.isAccessibleFromCurrentActionScriptPackage(function, clazz);
    };
    // The collector is threaded through every super class, so visible functions accumulate across
    // all of them; it stays null when there are no super classes.
    for (JSClass superClazz : clazz.getSuperClasses()) {
      collector = JSFunctionCollector.collectAllVisibleClassFunctions(superClazz, collector, functionFilter);
    }
    final JSFunctionCollector _functionsToOverride = collector;

    //noinspection ConstantConditions
    final ResolveProcessor collectOwnFunctions = new ResolveProcessor(null,clazz) {
      {
        // Restricts resolution to the class's own members, without the hierarchy, so that only its
        // own declarations reach execute.
        setToProcessMembers(true);
        setToProcessHierarchy(false);
        setLocalResolve(true);
      }

      @Override
      public boolean execute(@NotNull final PsiElement element, @NotNull final ResolveState state) {
        if (element instanceof JSFunction) {
          final JSFunction function = (JSFunction)element;
          if (function.isConstructor()) return true;
          if (_functionsToOverride != null) {
            // Each own non-constructor function removes the inherited entry with the same name and
            // kind, leaving only functions not yet overridden.
            _functionsToOverride.removeFunctionByNameAndKind(function.getName(), function.getKind());
          }
        }
        return true;
      }
    };


    clazz.processDeclarations(collectOwnFunctions, ResolveState.initial(), clazz, clazz);
    // A null collector, meaning no super classes, yields an empty list.
    return _functionsToOverride != null ? _functionsToOverride.getFunctions() : Collections.emptyList();
  }

  public static Collection<JSCallExpression> findSuperConstructorCalls(@NotNull JSFunction constructor) {
    JSClass clazz = JSUtils.getMemberContainingClass(constructor);

    // A constructor outside any class has no super calls to find.
    return clazz != null ? findSuperConstructorCalls(clazz) : Collections.emptyList();
  }

  public static Collection<JSCallExpression> findSuperConstructorCalls(@NotNull JSClass clazz) {
    final Collection<JSCallExpression> result = new ArrayList<>();
    final Processor<JSCallExpression> p = element -> {
      result.add(element);
      return true;
    };
    
    // Only direct subclasses are searched, and sub-interfaces are skipped.
    final Collection<JSClass> subClasses = findDirectSubClasses(clazz, true);

    for(JSClass subClass:subClasses) {
      processSuperCallsIn(subClass, p);
    }

    return result;
  }

  public static boolean processSuperCallsIn(@NotNull JSClass subClass,
                                                   @NotNull Processor<? super JSCallExpression> processor) {
    // Only the first super(...) call in traversal order of the subclass constructor is reported;
    // subclasses without a constructor contribute nothing.
    JSFunction subClassConstructor = subClass.getConstructor();
    if (subClassConstructor != null) {
      final JSCallExpression superCall = SyntaxTraverser.psiTraverser(subClassConstructor)
        .filter(JSCallExpression.class)
        .filter(c -> c.getMethodExpression() instanceof JSSuperExpression)
        .first();
      if (superCall != null && !processor.process(superCall)) return false;
    }

    return true;
  }

  @NotNull
  private static SinkResolveProcessor<?> createFindSuperMemberByNameProcessor(@NotNull String name,
                                                                              @Nullable final String namespace,
                                                                              @Nullable PsiElement context,
                                                                              final boolean onlyFunctions
  ) {
    final SinkResolveProcessor<?> resolveProcessor = new SinkResolveProcessor<ResolveResultSink>(name, context, new ResolveResultSink(context, name)) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Functions always pass; fields pass only when onlyFunctions is false; every other element
        // is ignored and lookup continues.
        if ((onlyFunctions || !(element instanceof JSField)) && !(element instanceof JSFunction)) return true;
        if (!isRealOverride((JSAttributeListOwner)element, namespace, context)) return true;
        return super.execute(element, state);
      }
    };

    // The lookup walks the hierarchy with local resolve and skips implicit declarations.
    resolveProcessor.setToProcessHierarchy(true);
    resolveProcessor.setLocalResolve(true);
    resolveProcessor.setSkipImplicitDeclarations(true);

    return resolveProcessor;
  }

  public static boolean isRealOverride(@NotNull JSAttributeListOwner member, @Nullable String namespace, @Nullable PsiElement context) {
    final JSAttributeList attributeList = member.getAttributeList();

    if (attributeList != null) {
      final JSAttributeList.AccessType type = attributeList.getAccessType();

      // Private members never take part in overriding.
      if (type == JSAttributeList.AccessType.PRIVATE) return false;
      // For package-local members with no namespace that are not declared directly in a file, the
      // answer depends on ActionScript package access from the context class; a context that is
      // not a class always passes.
      if (type == JSAttributeList.AccessType.PACKAGE_LOCAL &&
          attributeList.getNamespace() == null &&
          !(member.getParent() instanceof JSFile)
        ) {
        return !(context instanceof JSClass) || JSResolveUtil.isAccessibleFromCurrentActionScriptPackage((JSPsiElementBase)member, (JSClass)context);
      }
    }

    final String elementNs = JSResolveUtil.getNamespaceValue(attributeList);
    // Namespaces must match exactly: both null, or equal strings. A requested "ns" against a
    // member with no namespace gives false, and so does the reverse.
    if (namespace == null && elementNs != null || namespace != null && !namespace.equals(elementNs)) return false;
    return true;
  }

  public static boolean processOverrides(JSClass clazz,
                                         final JSOverrideHandler handler,
                                         @NotNull String name,
                                         final String namespace,
                                         final PsiElement context,
                                         final boolean onlyFunctions
  ) {
    final SinkResolveProcessor<?> resolveProcessor = createFindSuperMemberByNameProcessor(name, namespace, context,onlyFunctions);
    // Supers are tried in getSuperClasses order; the loop breaks if a class lists itself.
    for (JSClass superClazz : clazz.getSuperClasses()) {
      if (superClazz == clazz) break;
      boolean b = superClazz.processDeclarations(resolveProcessor, ResolveState.initial(), superClazz, context);
      // A false return from processDeclarations means the sink stopped on a match, and only then
      // are results reported.
      if (!b) {
        PsiElement element = resolveProcessor.getResult();
        if (element != null) {
          JSClass resultMemberContainingClass = JSUtils.getMemberContainingClass(element);
          if (resultMemberContainingClass != null) {
            final List<PsiElement> unfilteredResults = resolveProcessor.getResults();
            // Null results and elements that are not JSPsiElementBase are dropped; the class name
            // passed to the handler is that of the first result's containing class.
            List<JSPsiElementBase> results = ContainerUtil.mapNotNull(ContainerUtil.notNullize(unfilteredResults), element1 -> ObjectUtils.tryCast(element1, JSPsiElementBase.class));
            if (!handler.process(results, superClazz, resultMemberContainingClass.getQualifiedName())) return false;
          }
        }
      }
    }

    return true;
  }

  private static boolean searchClassInHierarchy(@NotNull JSClass classToSearch, @NotNull final Ref<JSPsiElementBase> overriddenMember) {
    final Ref<Boolean> success = Ref.create();
    // Walks upward and succeeds as soon as a reported member belongs to classToSearch. Otherwise
    // the Ref advances to each member seen, and the walk goes on only while that member has an
    // override modifier. On failure the Ref holds the last member reached, which the caller uses
    // as the starting point for the interface lookup.
    iterateOverriddenMemberUp(overriddenMember.get(), element -> {
      final JSClass containingClass = JSUtils.getMemberContainingClass(element);
      if (classToSearch.isEquivalentTo(containingClass)) {
        success.set(true);
        return false;
      }
      overriddenMember.set(element);
      final JSAttributeList attributeList = element instanceof JSAttributeListOwner ? ((JSAttributeListOwner)element).getAttributeList() : null;
      return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.OVERRIDE);
    });

    return !success.isNull();
  }

  // Checks the override chain first, then the interface members implemented by the last member
  // reached: each one matches if its own class, or a class on its own override chain, is
  // elementParent.
  public static boolean checkMemberHierarchyIncludeClass(@NotNull JSPsiElementBase resolvedElement, @NotNull JSClass elementParent) {
    Ref<JSPsiElementBase> topOverriddenMember = new Ref<>(resolvedElement);
    if (searchClassInHierarchy(elementParent, topOverriddenMember)) return true;

    Collection<JSPsiElementBase> implementedMembers = findImplementedMembers((JSQualifiedNamedElement)topOverriddenMember.get());
    for (JSPsiElementBase member : implementedMembers) {
      final JSClass containingClass = JSUtils.getMemberContainingClass(member);
      if (elementParent.isEquivalentTo(containingClass)) return true;
      if (searchClassInHierarchy(elementParent, Ref.create(member))) return true;
    }

    return false;
  }

  @Nullable
  public static Pair<JSClass, JSPsiElementBase> findSuperMembersFromContextType(@NotNull JSPsiElementBase element) {
    PsiElement parent = element.getParent();

    // Only TypeScript properties whose parent is an expression qualify. The contextual expected
    // type is expanded, a generic is reduced to its base type, and the result is resolved to a
    // class; a field with the element's name is preferred over a function. Null if any step fails.
    if (element instanceof JSProperty && parent instanceof JSExpression && DialectDetector.isTypeScript(element)) {
      JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)parent, JSExpectedTypeKind.CONTEXTUAL);
      expectedType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(expectedType);
      if (expectedType instanceof JSGenericTypeImpl) expectedType = ((JSGenericTypeImpl)expectedType).getType();
      if (!(expectedType instanceof JSResolvableType)) return null;
      JSResolvedTypeInfo info = ((JSResolvableType)expectedType).resolveType();
      JSClass jsClass = info.getDeclarationOfType(JSClass.class);

      if (jsClass == null) return null;
      JSField fieldByName = jsClass.findFieldByName(element.getName());
      JSFunction functionByName = jsClass.findFunctionByName(element.getName());
      JSPsiElementBase match = fieldByName != null ? fieldByName : functionByName;
      return match == null ? null : Pair.create(jsClass, match);
    }
    return null;
  }

  public enum SearchedMemberType {
    Fields, Methods, FieldsAndMethods
  }

  /**
   * Finds a field and/or method by name in the class, optionally looking through its super classes.
   */
  @Nullable
  public static JSQualifiedNamedElement findMember(@NotNull String name,
                                            @NotNull JSClass jsClass,
                                            @NotNull SearchedMemberType searchedMemberType,
                                            @Nullable JSFunction.FunctionKind limitByFunctionKind,
                                            final boolean lookInSupers
                                 ) {
    // A visited set is needed only when supers are searched; the immutable empty set is never
    // added to, because marking happens only with lookInSuperClasses set.
    return findMember(name, jsClass, searchedMemberType, limitByFunctionKind, lookInSupers, lookInSupers ? new THashSet<>() : Collections.emptySet());
  }

  @Nullable
  private static JSQualifiedNamedElement findMember(@NotNull String name,
                                            @NotNull JSClass jsClass,
                                            @NotNull SearchedMemberType memberType,
                                            @Nullable JSFunction.FunctionKind limitByFunctionKind,
                                            final boolean lookInSuperClasses,
                                            @NotNull Set<JSClass> visited
                                            ) {
    // Within one class, fields are checked before methods; the class comes before its supers, and
    // supers are searched depth-first in getSuperClasses order, so the first hit wins.
    if (visited.contains(jsClass)) return null;
    if (memberType == SearchedMemberType.Fields || memberType == SearchedMemberType.FieldsAndMethods) {
      final JSField field = jsClass.findFieldByName(name);
      if (field != null) {
        return field;
      }
    }

    if (memberType == SearchedMemberType.Methods || memberType == SearchedMemberType.FieldsAndMethods) {
      // With a kind limit, only functions of that kind match, so a search limited to getters skips
      // a same-named setter.
      final JSFunction function =
        limitByFunctionKind == null ? jsClass.findFunctionByName(name) : jsClass.findFunctionByNameAndKind(name, limitByFunctionKind);
      if (function != null) {
        return function;
      }
    }

    if (lookInSuperClasses) {
      visited.add(jsClass);
      for (JSClass superClass : jsClass.getSuperClasses()) {
        final JSQualifiedNamedElement inSuper = findMember(name, superClass, memberType, limitByFunctionKind, true, visited);
        if (inSuper != null) return inSuper;
      }
    }
    return null;
  }
  
  // Caches one computed value per enforced scope; the value computed with no enforced scope is
  // cached under a separate marker key.
  public abstract static class CacheByEnforcedResolveScope<T> {
    /**
     * Scope that matches no file, module or library; it is used only as the cache key when no
     * scope is enforced.
     */
    private static class NoEnforcedScopeMarker extends GlobalSearchScope {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return false;
      }

      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        return false;
      }

      @Override
      public boolean isSearchInLibraries() {
        return false;
      }
    }

    private final static GlobalSearchScope NO_ENFORCED_SCOPE_MARKER = new NoEnforcedScopeMarker();

    private final Map<GlobalSearchScope, T> myCache = ContainerUtil.newConcurrentMap();

    /**
     * The get and the put are separate steps, so two threads that miss at the same time may both
     * call computeForScope, and the later put replaces the earlier value.
     */
    public T compute() {
      final GlobalSearchScope enforcedScope = getEnforcedScope();
      final GlobalSearchScope key = enforcedScope != null ? enforcedScope : NO_ENFORCED_SCOPE_MARKER;
      T value = myCache.get(key);
      if (value == null) {
        // The actual enforced scope, possibly null, is passed on, not the marker key.
        value = computeForScope(enforcedScope);
        myCache.put(key, value);
      }
      return value;
    }

    protected abstract T computeForScope(@Nullable GlobalSearchScope scope);
  }

  // Not reentrant: an active scope on this thread fails the assertion. The finally block clears
  // the scope even when the computation throws, so it applies only while r.compute runs.
  public static <T> T withEnforcedScope(Computable<T> r, GlobalSearchScope scope) {
    assert getEnforcedScope() == null;

    ourEnforcedScope.set(scope);
    try {
      return r.compute();
    }
    finally {
      ourEnforcedScope.set(null);
    }
  }

  public static GlobalSearchScope getEnforcedScope() {
    return ourEnforcedScope.get();
  }

  @Nullable
  public static JSParameter findMatchedSuperParameter(@NotNull JSParameter parameter, @NotNull JSFunction function) {
    // stays Integer.MAX_VALUE when the parameter is not found, so no super parameter matches
    int _parameterIndex = Integer.MAX_VALUE;
    // The parameter's position is found by identity. Then the parameter at the same position is
    // taken from the first nearest overridden function that has enough parameters. For parameter b
    // of foo(a, b), index 1: an overridden foo(x) is skipped, while foo(x, y) gives y.
    final JSParameter[] parameters = function.getParameterVariables();
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i] == parameter) {
        _parameterIndex = i;
        break;
      }
    }
    // A final copy is needed so the lambda below can capture it.
    final int parameterIndex = _parameterIndex;
    final Ref<JSParameter> matchedSuperParameter = Ref.create(null);

    processNearestOverriddenMethods(function, overridden -> {
      if (overridden == null) return true;

      final JSParameter[] overriddenParameters = overridden.getParameterVariables();
      if (parameterIndex < overriddenParameters.length) {
        matchedSuperParameter.set(overriddenParameters[parameterIndex]);
        return false;
      }
      return true;
    });

    return matchedSuperParameter.get();
  }

  public static boolean iterateAllMethodsInHierarchy(@NotNull JSFunction function, @NotNull Processor<? super JSFunction> processor) {
    // The unique processor passes each function to the processor once, even when several top
    // methods reach it.
    final CommonProcessors.UniqueProcessor<JSFunction> uniqueProcessor = new CommonProcessors.UniqueProcessor<JSFunction>((Processor)processor);

    Collection<JSFunction> topMethods = findTopMethods(function);

    for (JSFunction topMethod : topMethods) {
      // Each top method is visited before its overriding and implementing functions; any stop ends
      // the whole walk with false.
      if (!uniqueProcessor.process(topMethod) || !iterateMethodsDown(topMethod, uniqueProcessor)) {
        return false;
      }
    }

    return true;
  }
}
