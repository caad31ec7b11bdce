/*
 * Gathers the elements found while resolving a reference during code completion, filters them by
 * place and typed prefix, and turns them into ranked lookup items. The constructor reads the
 * completion place once: whether it follows `new`, the expected type for smart completion, the
 * parameter an argument is passed to, and the declaration whose own name is being typed. While the
 * resolve walk runs, startingParent and startGlobalDeclarations record index boundaries in the
 * shared result list: the enclosing-class range, the nesting level and where global declarations
 * begin. resultsToLookupElements, called from getResultsAsObjects or
 * pushVariantsWithOverflowHandling, later reads those boundaries to set priorities, drop
 * duplicates and merge TypeScript overloads.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.completion.JSCompletionContributor;
import com.intellij.lang.javascript.completion.JSCompletionHelper;
import com.intellij.lang.javascript.completion.JSCompletionUtil;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.completion.JSSmartCompletionVariantsHandler;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSPackageWrapper;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSNamesValidation;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionResultSink extends ResultSink {
  /**
   * True only when the place is a reference expression whose direct parent is a `new` expression;
   * it enables TypeScript expected-type lookup and the abstract-class and interface handling in
   * toLookupElements.
   */
  private final boolean myIsAfterNew;
  private JSType mySmartCompletionExpectedType; // if non-null, look for expected or assignable types
  /**
   * Starts as ANY; the constructor builds a place-based filter only if acceptOnlyClasses has not
   * already replaced it.
   */
  @NotNull private JSCompletionPlaceFilter myPlaceFilter = JSCompletionPlaceFilter.ANY;
  /**
   * Start and end indexes in the result list of variants from the enclosing class; -1 means not
   * yet recorded, and an end of -1 makes the range open-ended in checkInThisClassVariants.
   */
  private int myThisClassVariantsStart = -1;
  private int myThisClassVariantsEnd = -1;
  protected ProcessingContext mySmartCompletionInheritanceProcessingContext;
  /**
   * Name of the parameter that receives the argument being completed; a candidate with the same
   * name gets a higher same-file priority.
   */
  private String myReferencedParameterName;
  /**
   * Qualified name of the declaration whose own name is being completed, so that declaration is
   * not offered for itself.
   */
  private String myQualifiedNameToSkip;
  private final PrefixMatcher myPrefixMatcher;
  /**
   * Index of the first result that comes from global declarations; MAX_VALUE until
   * startGlobalDeclarations runs, so every earlier result counts as coming from the same file.
   */
  private int myGlobalDeclarationsStart = Integer.MAX_VALUE;

  public CompletionResultSink(final PsiElement place, final PrefixMatcher matcher) {
    super(place);

    // Processing options are read from the original file because completion runs in a copy; a
    // class filter found there limits results to classes.
    if (place != null) {
      ResolveProcessor.ProcessingOptions processingOptions =
        place.getContainingFile().getOriginalFile().getUserData(ResolveProcessor.PROCESSING_OPTIONS);
      if (processingOptions != null) {
        final Condition<JSClass> filter = processingOptions.getFilter();

        if (filter != null) {
          acceptOnlyClasses(filter);
        }
      }
    }

    myIsAfterNew = place instanceof JSReferenceExpression && place.getParent() instanceof JSNewExpression;

    if (place instanceof JSReferenceExpression) {
      // Only a sink with no class filter from the processing options gets the filter built from
      // the place.
      if (myPlaceFilter == JSCompletionPlaceFilter.ANY) {
        myPlaceFilter = buildSimpleCompletionFilter(place);
      }

      if (computeExpectedType()) {
        // In TypeScript after `new`, the expected type of the whole `new` expression is looked up
        // instead of the bare reference.
        JSType expectedType = JSDialectSpecificHandlersFactory
          .findExpectedType(isTypeScript() && myIsAfterNew ? (JSExpression)place.getParent() : (JSExpression)place);
        if (expectedType != null) {
          mySmartCompletionExpectedType = expectedType;
          mySmartCompletionInheritanceProcessingContext = JSSmartCompletionVariantsHandler.initProcessingContext(place);
        }
      }
      final PsiElement parent = place.getParent();
      // When the reference is an argument, as in completing `foo(x|)`, the name of the matching
      // parameter is kept for priority.
      if (parent instanceof JSArgumentList) {
        JSParameterItem param = JSResolveUtil.findParameterForUsedArgument((JSReferenceExpression)place, (JSArgumentList)parent);
        if (param != null) myReferencedParameterName = param.getName();
      }

      // For a self reference the original element is looked up, because the place sits in a
      // completion copy, and its qualified name is skipped.
      if (JSResolveUtil.isSelfReference(parent, place)) {
        final PsiElement originalParent = PsiUtilBase.getOriginalElement(parent, JSQualifiedNamedElement.class);
        if (originalParent instanceof JSQualifiedNamedElement) myQualifiedNameToSkip = ((JSQualifiedNamedElement)originalParent).getQualifiedName();
      }
    }
    myPrefixMatcher = matcher;
  }

  /**
   * Expected types are computed for ActionScript only during smart completion, for TypeScript also
   * after `new`, and never for other dialects.
   */
  private boolean computeExpectedType() {
    if (isActionScript()) {
      return JSCompletionContributor.getInstance().isDoingSmartCodeCompleteAction();
    }
    else if (isTypeScript()) {
      return JSCompletionContributor.getInstance().isDoingSmartCodeCompleteAction() || myIsAfterNew;
    }
    else return false;
  }

  @Override
  public String getName() {
    return null;
  }

  public void setSmartCompletionInheritanceProcessingContext(final ProcessingContext smartCompletionInheritanceProcessingContext) {
    mySmartCompletionInheritanceProcessingContext = smartCompletionInheritanceProcessingContext;
  }

  public ProcessingContext getSmartCompletionInheritanceProcessingContext() {
    return mySmartCompletionInheritanceProcessingContext;
  }

  /**
   * Rejects an element that fails the place filter or whose known name does not match the prefix;
   * an element with a null name passes the prefix check.
   */
  @Override
  public boolean accepts(PsiElement element) {
    if (element instanceof JSPsiElementBase && !myPlaceFilter.isAcceptable((JSPsiElementBase)element)) {
      return false;
    }

    if (myPrefixMatcher != null) {
      String name = ResolveProcessor.getName(element);
      if (name != null && !myPrefixMatcher.prefixMatches(name)) return false;
    }

    return super.accepts(element);
  }

  @Override public boolean addResult(@Nullable PsiElement element, @Nullable ResolveState state,
                                     @Nullable PsiElement placeTopParent) {
    // In ActionScript smart completion, a variant not acceptable for the expected type is dropped,
    // and true is still returned so processing goes on.
    if (isActionScript() && mySmartCompletionExpectedType != null) {
      if (!JSSmartCompletionVariantsHandler.isAcceptableVariant(
        element,
        mySmartCompletionExpectedType,
        mySmartCompletionInheritanceProcessingContext
      )) return true;
    }

    // Private members are kept when accessed through `this`, when there is no place, or when the
    // place may legally see them; otherwise the element is dropped and true is returned.
    if ((place instanceof JSReferenceExpression && ((JSReferenceExpression)place).getQualifier() instanceof JSThisExpression) ||
        place == null || !JSResolveUtil.isIllegalPlaceForPrivate(element, place)) {
      return super.addResult(element, state, placeTopParent);
    }

    return true;
  }

  /**
   * Installs a filter that accepts package wrappers and classes the condition accepts, and rejects
   * every other element.
   */
  public void acceptOnlyClasses(@NotNull final Condition<? super JSClass> classFilter) {
    myPlaceFilter = new JSCompletionPlaceFilter() {
      boolean isAcceptable(@NotNull JSPsiElementBase element) {
        return element instanceof JSPackageWrapper ||
               element instanceof JSClass && classFilter.value((JSClass)element);
      }
    };
  }

  /**
   * Fixes the end of the this-class range once: 0 for an empty list, otherwise the list size with
   * a trailing JSClass left out, e.g. five results ending in a class give an end of 4.
   */
  private void flushMyThisClassVariantsEnd() {
    if (myThisClassVariantsEnd == -1) {
      List<PsiElement> results = getResults();
      if (results == null || results.isEmpty()) myThisClassVariantsEnd = 0;
      else {
        int classVariantsEnd = results.size();
        // The results list is non-empty here, so the last index is valid.
        if (results.get(classVariantsEnd - 1) instanceof JSClass) --classVariantsEnd;
        myThisClassVariantsEnd = classVariantsEnd;
      }
    }
  }

  @NotNull
  private static JSCompletionPlaceFilter buildSimpleCompletionFilter(final PsiElement place) {
    if (DialectDetector.isActionScript(place) &&
        place instanceof JSReferenceExpression &&
        !ResolveProcessor.completeConstructorName(place) &&
        !(place.getParent() instanceof JSReferenceListMember)) {
      return JSCompletionPlaceFilter.ANY;
    }
    return JSCompletionPlaceFilter.forPlace(place);
  }

  @NotNull
  public List<LookupElement> getResultsAsObjects() {
    List<PsiElement> result = getResults();
    List<LookupElement> list = result == null
                               ? Collections.<LookupElement>emptyList()
                               : resultsToLookupElements(result, -1);
    return list;
  }

  @NotNull
  public Collection<LookupElement> pushVariantsWithOverflowHandling(@NotNull CompletionResultSet resultSet,
                                                                    @NotNull Set<String> pushedSmartVariants) {
    List<PsiElement> result = getResults();
    if (result == null) {
      return Collections.emptyList();
    }

    int limit = JSCompletionUtil.getCompletionLimit();
    List<LookupElement> list = resultsToLookupElements(result, limit);
    if (list.size() > limit) {
      JSCompletionUtil.handleOverflow(resultSet);
    }
    return JSCompletionUtil.pushVariants(list, pushedSmartVariants, resultSet);
  }

  @Nullable
  private JSType getPlaceQualifierType() {
    if (isActionScript()) {
      return null;
    }
    else {
      JSExpression qualifier = place instanceof JSReferenceExpression ? ((JSReferenceExpression) place).getQualifier() : null;
      if (qualifier != null) return JSResolveUtil.getExpressionJSType(qualifier);
      else return null;
    }
  }

  @NotNull
  private List<LookupElement> resultsToLookupElements(@NotNull List<? extends PsiElement> processorResults, int limit) {
    // The results are copied before iteration, and names already offered by smart completion are
    // marked processed so they are not added again.
    processorResults = ContainerUtil.newArrayList(processorResults);
    List<? extends PsiElement> sink = processorResults;
    int numberOfVariants = sink.size();
    List<LookupElement> results = new ArrayList<LookupElement>(numberOfVariants);
    Set<String> variantsFromSmartCompletion = JSCompletionContributor.getInstance().getAlreadyUsedClassesSet();
    Set<String> processedCandidateNames = new THashSet<String>(numberOfVariants);
    // Maps a merge key to the nesting level and context of the first TypeScript complete match
    // with that key; it is shared across all iterations so overloads can be merged.
    final Map<String, Pair<Integer, PsiElement>> typeScriptCompleteMatches = ContainerUtil.newTroveMap();

    if (variantsFromSmartCompletion != null) processedCandidateNames.addAll(variantsFromSmartCompletion);

    final JSType qualifierType = getPlaceQualifierType();

    for (int i = 0; i < numberOfVariants; ++i) {
      List<LookupElement> elements = toLookupElements(i, sink, processedCandidateNames, typeScriptCompleteMatches, qualifierType);
      results.addAll(elements);
      // The limit is checked after each element's items are added, so one element expanding into
      // several items can push the total past the limit.
      if (limit != -1 && results.size() > limit) {
        break;
      }
    }
    return results;
  }

  @Nullable
  private static JSClass getClassFromContextualType(@Nullable JSType contextualType) {
    if (contextualType instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)contextualType).resolveType();
      return info.getDeclarationOfType(JSClass.class);
    }

    if (contextualType instanceof JSGenericTypeImpl) {
      return getClassFromContextualType(((JSGenericTypeImpl)contextualType).getType());
    }

    return null;
  }

  @NotNull
  private List<LookupElement> toLookupElements(int i,
                                               @NotNull List<? extends PsiElement> processorResults,
                                               @NotNull Set<? super String> processedCandidateNames,
                                               @NotNull final Map<String, Pair<Integer, PsiElement>> typeScriptCompleteMatches,
                                               @Nullable final JSType qualifierType) {
    PsiElement namedElement = processorResults.get(i);
    String name = ResolveProcessor.getName(namedElement);

    // An import or export specifier is replaced by what it resolves to, so the target's kind
    // decides the handling while the name read from the specifier is kept.
    if (namedElement instanceof ES6ImportExportSpecifier) {
      PsiElement resolve = ((PsiReference)namedElement).resolve();
      if (resolve != null) {
        namedElement = resolve;
      }
    }

    if (namedElement instanceof ES6ExportDefaultAssignment) name = "default";

    if (name == null) {
      return ContainerUtil.emptyList();
    }
    boolean hasExoticName = false;

    // A name that is not a plain identifier is dropped for implicit variables and TypeScript
    // modules; otherwise it is marked exotic and rewritten with the place's quote char.
    if (!JSNamesValidation.isUnqualifiedType(name)) {
      if (namedElement instanceof ImplicitJSVariableImpl) {
        return ContainerUtil.emptyList();
      }
      if (namedElement instanceof TypeScriptModule) {
        return ContainerUtil.emptyList();
      }
      hasExoticName = true;
      name = JSSymbolUtil.handleSpecialPropertyNames(name, getPlaceQuoteChar(namedElement));
    }

    // The prefix is checked again because the exotic-name rewrite may have changed the name.
    if (!myPrefixMatcher.prefixMatches(name)) {
      return Collections.emptyList();
    }

    String qName = getQualifiedNameForResultElement(namedElement, name);

    if (myQualifiedNameToSkip != null && myQualifiedNameToSkip.equals(qName)) {
      return ContainerUtil.emptyList();
    }

    // An item counts as same-class at nesting level 0, or, outside TypeScript, when its index
    // falls in the this-class range.
    int nestingLevel = getNestingLevelForResultElement(namedElement, i);
    boolean typeScript = DialectDetector.isTypeScript(namedElement);
    boolean sameClass = nestingLevel == 0 || !typeScript && checkInThisClassVariants(i);
    JSLookupPriority priority = getPriorityForResultElement(namedElement, name, i, nestingLevel, typeScript);

    // In TypeScript after `new`, a class inheriting from the expected class gets matched-type
    // priority, but an abstract class or interface gets one implement item per class name, never
    // for the expected class itself; unrelated abstract classes and interfaces are dropped.
    if (isTypeScript() && namedElement instanceof JSClass && myIsAfterNew) {
      boolean isAbstractOrInterface = TypeScriptPsiUtil.isAbstractElement((JSClass)namedElement) ||
                                      ((JSClass)namedElement).isInterface();

      JSClass resolvedContextualJSClass = getClassFromContextualType(mySmartCompletionExpectedType);
      if (resolvedContextualJSClass != null && JSInheritanceUtil.isParentClass((JSClass)namedElement, resolvedContextualJSClass, false)) {
        if (isAbstractOrInterface) {
          String className = ((JSClass)namedElement).getName();

          if (namedElement != resolvedContextualJSClass && className != null && processedCandidateNames.add(className)) {
            LookupElement lookupItem = JSLookupUtilImpl.createImplementAbstractOrInterfaceLookupItem(namedElement, className);
            return ContainerUtil.createMaybeSingletonList(lookupItem);
          }

          return ContainerUtil.emptyList();
        }

        priority = JSLookupPriority.MATCHED_TYPE_PRIORITY;
      }

      if (isAbstractOrInterface) {
        return ContainerUtil.emptyList();
      }
    }

    // For TypeScript complete matches the merge key is the qualified name, or the plain name for
    // members of a class or object type; later items with a stored key survive only as overloads
    // from the same context, or from a class at the same nesting level.
    if (typeScript && VariantsProcessor.wasCompleteMatch(priority.getPriorityValue())) {
      PsiElement currentContext = namedElement.getContext();
      String nameForMerge = qName;
      boolean isClassContext = currentContext instanceof JSClass || currentContext instanceof TypeScriptObjectType;

      if (isClassContext) nameForMerge = name;

      Pair<Integer,PsiElement> levelToContext = typeScriptCompleteMatches.get(nameForMerge);
      boolean hasSameNameObject = levelToContext != null;

      // A qualified name seen before is dropped unless an earlier complete match with the same key
      // exists to merge with.
      if (!processedCandidateNames.add(qName) && !hasSameNameObject) {
        return ContainerUtil.emptyList();
      }

      if (levelToContext == null) {
        typeScriptCompleteMatches.put(nameForMerge, Pair.create(nestingLevel, currentContext));
      }

      if (hasSameNameObject) {
        // a same-named item is kept only if it comes from the same context or class nesting level
        PsiElement storedContext = levelToContext.second;
        Integer storedLevel = levelToContext.first;
        boolean overloadDeclaration = storedContext == currentContext ||
          isClassContext && storedLevel.equals(nestingLevel);

        if (!overloadDeclaration) {
          return ContainerUtil.emptyList();
        }
      }

      // Outside classes, a function that implements overloads is dropped once the checks above
      // pass.
      if (!isClassContext && namedElement instanceof TypeScriptFunction &&
          ((TypeScriptFunction)namedElement).isOverloadImplementation()) {
        return ContainerUtil.emptyList();
      }
    }
    else if (!processedCandidateNames.add(qName)) {
      return ContainerUtil.emptyList();
    }

    final JSTypeSubstitutor typeSubstitutor =
      typeScript && place != null
      ? TypeScriptGenericTypesEvaluator.getInstance().getQualifierTypeSubstitutor(qualifierType, place, namedElement, namedElement)
      : JSTypeSubstitutor.EMPTY;
    // A fresh set guards the recursive expansion of import and export specifiers for this element.
    return createLookupItems(namedElement, name, sameClass, priority, typeSubstitutor, hasExoticName, ContainerUtil.<PsiElement>newHashSet());
  }

  /**
   * Uses the quote style of the place, then of the element's file, and falls back to a double
   * quote when neither exists.
   */
  private char getPlaceQuoteChar(@NotNull PsiElement namedElement) {
    if (place != null) {
      return JSCodeStyleSettings.getQuoteChar(place);
    }
    PsiFile containingFile = namedElement.getContainingFile();
    if (containingFile != null) {
      return JSCodeStyleSettings.getQuoteChar(containingFile);
    }
    return '"';
  }

  private List<LookupElement> createLookupItems(
    PsiElement namedElement,
    String name, boolean sameClass, JSLookupPriority priority, JSTypeSubstitutor typeSubstitutor, boolean hasExoticName, Set<PsiElement> processed
  ) {
    // resolve elements for import export elements & replace them in completion
    ResolveResult[] importExportSpecifiers = ResolveResultSink.resolveImportExportSpecifiers(namedElement);

    // Import and export specifiers expand into items for each valid target, with proxy elements
    // replaced by their backing element; the processed set stops cycles, and an empty outcome
    // falls through to the element itself.
    if (importExportSpecifiers != null && importExportSpecifiers.length > 0) {
      final List<LookupElement> results = ContainerUtil.newArrayList();

      for (ResolveResult result : importExportSpecifiers) {
        if (result.isValidResult()) {
          PsiElement resultElement = result.getElement();

          if (resultElement instanceof TypeScriptProxyImplicitElementWithBackingItem) resultElement = ((TypeScriptProxyImplicitElementWithBackingItem)resultElement).getBackingElement();
          if (processed.add(resultElement)) {
            results.addAll(createLookupItems(resultElement, name, sameClass, priority, typeSubstitutor, hasExoticName, processed));
          }
        }
      }

      if (results.size() > 0) {
        return results;
      }
    }

    if (namedElement instanceof JSVariable) {
      Collection<JSFunctionWithSubstitutor> functions = TypeScriptSignatureChooser.getFunctionsExcludeNonFunctionsInType(namedElement);

      // A variable whose type has more than one function signature yields one item per distinct
      // original function item; mapping copies to originals keeps one function from being listed
      // twice, and null items are skipped.
      if (functions.size() > 1) {
        THashSet<JSFunctionItem> filteredFunctions = new THashSet<JSFunctionItem>();
        for (JSFunctionWithSubstitutor f: functions) {
          JSFunctionItem functionItem = f.myFunctionItem;
          functionItem = CompletionUtil.getOriginalOrSelf(functionItem);
          filteredFunctions.add(functionItem);
        }
        List<LookupElement> results = ContainerUtil.newArrayListWithCapacity(filteredFunctions.size());

        for (JSFunctionItem functionItem : filteredFunctions) {
          LookupElement lookupItem = createLookupItem(functionItem, name, sameClass, priority, typeSubstitutor, hasExoticName);

          if (lookupItem == null) continue;
          results.add(lookupItem);
        }

        return results;
      }
    }

    return ContainerUtil.createMaybeSingletonList(createLookupItem(namedElement, name, sameClass, priority, typeSubstitutor, hasExoticName));
  }

  /**
   * True when i lies in the recorded range; with start 3 and end 6 only indexes 3, 4 and 5
   * qualify, and with both still -1 every index does.
   */
  private boolean checkInThisClassVariants(int i) {
    return i >= myThisClassVariantsStart && (i < myThisClassVariantsEnd || myThisClassVariantsEnd == -1);
  }

  private JSLookupPriority getPriorityForResultElement(
    PsiElement namedElement, String name, int currentIndex, int nestingLevel, boolean typeScript
  ) {
    final boolean matchesReferencedParameterName = myReferencedParameterName != null && myReferencedParameterName.equals(name);
    JSLookupPriority priority = null;
    // A dialect-specific priority wins when present; otherwise TypeScript ranks unqualified
    // top-level symbols after the global boundary as from other files, earlier ones as same-file,
    // and the rest as complete same-type matches.
    if (place != null) {
      priority = JSDialectSpecificHandlersFactory.forElement(place)
        .getSpecificCompletionVariantPriority(namedElement);
    }
    if (priority == null) {
      if (typeScript) {
        final boolean fromTheSameFile = currentIndex < myGlobalDeclarationsStart;

        if (place instanceof JSReferenceExpression && ((JSReferenceExpression)place).getQualifier() == null && !fromTheSameFile && nestingLevel == 0) {
          priority = JSLookupPriority.TOP_LEVEL_SYMBOLS_FROM_OTHER_FILES;
        } else if (fromTheSameFile) {
          priority = JSLookupPriority.getSameFileValue(matchesReferencedParameterName, nestingLevel);
        } else {
          priority = JSLookupPriority.getSameTypeValue(false, BaseJSSymbolProcessor.MatchType.COMPLETE, nestingLevel);
        }
      } else {
        priority = JSLookupPriority.getSameFileValue(matchesReferencedParameterName, nestingLevel);
      }

      // A TypeScript implicit element of minor importance at nesting level 0 is demoted to
      // partial-match priority.
      if (typeScript && namedElement instanceof JSImplicitElement && nestingLevel == 0 && ((JSImplicitElement)namedElement).hasMinorImportance()) {
        priority = JSLookupPriority.getLookupPriority(BaseJSSymbolProcessor.MatchType.PARTIAL,  false, false);
      }
    }
    return priority;
  }

  @Nullable
  private String getQualifiedNameForResultElement(PsiElement namedElement, String name) {
    // A constructor completed after `new` is keyed by its class's qualified name plus its own
    // name, e.g. `a.Foo.Foo`; other elements use their qualified name or the plain name.
    if (place != null &&
        place.getParent() instanceof JSNewExpression &&
        namedElement instanceof JSFunction &&
        ((JSFunction)namedElement).isConstructor()) {
      final JSClass clazz = JSUtils.getMemberContainingClass(namedElement);
      if (clazz != null) return clazz.getQualifiedName() + "." + ((JSFunction)namedElement).getName();
    }

    return namedElement instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)namedElement).getQualifiedName() : name;
  }

  @Nullable
  protected LookupElement createLookupItem(
    PsiElement namedElement, String name, boolean sameClass, @NotNull JSLookupPriority priority, @NotNull JSTypeSubstitutor typeSubstitutor,
    boolean hasExoticName
  ) {
    // For plain names the first extension helper that returns an item wins; without one, an
    // element that does not fit the place's context is rejected.
    if (!hasExoticName) {
      for (JSCompletionHelper helper : JSCompletionHelper.EP_NAME.getExtensionList()) {
        LookupElement lookupElement = helper.createLookupElement(namedElement, name, sameClass, priority);
        if (lookupElement != null) return lookupElement;
      }
      if (!JSLookupUtilImpl.matchElementWithContext(namedElement, place)) {
        return null;
      }
    }
    boolean isIndexAccess = place instanceof JSIndexedPropertyAccessExpression;
    // In an indexed access an exotic name must be quoted and is then unquoted, e.g. `'my-prop'`
    // becomes `my-prop`; unquoted exotic names are dropped there.
    if (hasExoticName && isIndexAccess) {
      if (!StringUtil.isQuotedString(name)) {
        return null;
      }
      name = JSStringUtil.unquoteAndUnescapeString(name);
    }
    // The last flag is set only for exotic names outside indexed access.
    return JSLookupUtilImpl.createPrioritizedLookupItem(namedElement,
                                                        name, priority, sameClass, isActionScript(), typeSubstitutor,
                                                        hasExoticName && !isIndexAccess);
  }

  @Override
  public void startingParent(PsiElement parent, ResolveProcessor resolveProcessor) {
    // On entering a non-TypeScript class, nesting rises when results exist apart from that class
    // itself as the last entry; the first class opens the this-class range and a later one closes
    // it.
    if (parent instanceof JSClass) {
      List<PsiElement> results = super.getResults();
      int scopeBound = results == null ? 0 : (results.isEmpty() || results.get(results.size() - 1) != parent)
                       ? results.size()
                       : results.size() -  1;
      if (scopeBound > 0 && !DialectDetector.isTypeScript(parent)) ++myCurrentNestingLevel;
      if (myThisClassVariantsStart == -1) {
        myThisClassVariantsStart = results != null ? results.size() : 0;
        // When members will not be processed, the range is closed at once.
        if (!resolveProcessor.isToProcessMembers()) flushMyThisClassVariantsEnd();
      } else {
        flushMyThisClassVariantsEnd();
      }
    }
    else if (parent instanceof JSFunction) {
      // Every enclosing function raises the nesting level used for priorities and the same-class
      // flag.
      ++myCurrentNestingLevel;
    }
  }

  @Override
  public boolean skipTopLevelItems() {
    // True only for a reference in expression rather than type context, with an empty prefix,
    // outside a code fragment.
    return place instanceof JSReferenceExpression &&
           !JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place) &&
           myPrefixMatcher != null &&
           myPrefixMatcher.getPrefix().length() == 0 &&
           !(place.getContainingFile() instanceof PsiCodeFragment);
  }

  @Override
  public boolean needTopLevelClassName(String name) {
    // With no matcher every top-level class name is needed; otherwise only names matching the
    // prefix.
    return myPrefixMatcher == null || myPrefixMatcher.prefixMatches(name);
  }

  @Override
  public void startGlobalDeclarations() {
    final List<PsiElement> results = getResults();
    // Results before this index count as same-file when TypeScript priorities are computed.
    myGlobalDeclarationsStart = results != null ? results.size() : 0;
  }
}
