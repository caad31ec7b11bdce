/*
 * Adds TypeScript language service results to code completion by running the other contributors
 * first and reconciling their items with the service's entry list. High-priority items and items
 * whose lookup string is not a Java identifier bypass the service. The rest are buffered by name
 * until the service future finishes or a 700 ms budget runs out. When the service returns a usable
 * list, only items whose name the service also returned are passed on, rebuilt through
 * createLookupElement with service signatures, icons and types. Service entries that no
 * contributor supplied are requested again with details and added as new items, while a missing,
 * empty or oversized service list lets buffered and deferred items pass unchanged.
 */
package com.intellij.lang.typescript.compiler.languageService.ide;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.completion.JSCompletionUtil;
import com.intellij.lang.javascript.completion.JSInsertHandler;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.ElementBase;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptPsiIcons;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser.appendText;
import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser.isInvalidPlace;
import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser.readRestText;
import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser.waitSymbolWithoutBrace;

/**
 * Instances keep no state between calls: per-invocation state lives in locals of
 * fillCompletionVariants and is shared with its callback through the captured maps, set and Ref.
 */
public class TypeScriptLanguageServiceCompletionContributor extends CompletionContributor {
  private static final Logger LOGGER = Logger.getInstance(TypeScriptLanguageServiceCompletionContributor.class);

  /**
   * Total budget in milliseconds for waiting on the service, counted from startProcessTime;
   * timeToWait subtracts the elapsed time from it.
   */
  public static final long TIMEOUT_MILLS = 700;
  public static final long NO_WAITING = 0;

  /**
   * Entry kinds treated as callable: only these get a parsed signature and, when the source has no
   * insert handler, a parenthesis insert handler.
   */
  private static final Set<String> FUNCTION_TYPES = ContainerUtil.newHashSet("call", "method", "function", "local function");

  /**
   * A service list with this many entries or more is treated like an empty one by
   * getStateByDetails, so contributor items then pass unfiltered.
   */
  private static final int SERVICE_ITEMS_LIMIT = 300;
  /**
   * Sentinel for display parts that could not be parsed; createLookupElementImpl compares it by
   * identity, so only this instance marks a failed parse.
   */
  public static final Couple<String> DEFAULT_SIGNATURE = Couple.of("(...)", null);

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet resultSet) {
    PsiFile file = parameters.getOriginalFile();

    TypeScriptCompilerService tsService = getServiceIfEnabled(parameters, file);
    if (tsService == null) {
      return;
    }

    Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>> serviceFuture = getServiceEntriesFuture(tsService, file, parameters);
    if (serviceFuture == null) {
      return;
    }

    // Insertion-ordered so that buffered items are flushed in the order the contributors produced
    // them; the key is the lookup string, so one result is kept per name.
    Map<String, CompletionResult> remainingCollectedItems = ContainerUtil.newLinkedHashMap();
    // Service entries keyed by name; entries are removed as they are matched, so what is left at
    // the end are names no contributor produced.
    Map<String, TypeScriptCompletionResponse.CompletionEntryDetail> namesWithServiceCompletionEntries = ContainerUtil.newLinkedHashMap();

    // Held in a Ref so the callback can update it; it leaves NOT_COMPLETED once, on the first
    // non-explicit item seen after the future is done or the budget is spent, and never changes
    // again.
    Ref<State> serviceFutureWasDone = Ref.create(State.NOT_COMPLETED);

    // Names already handed over as high-priority or deferred items; they are removed from the
    // service entries so no second item is built for the same name.
    Set<String> explicitItems = ContainerUtil.newHashSet();
    List<CompletionResult> deferredItems = ContainerUtil.newSmartList();

    long startProcessTime = System.currentTimeMillis();
    resultSet.runRemainingContributors(parameters, el -> {
      LookupElement element = el.getLookupElement();

      String lookupString = element.getLookupString();

      double priority = JSCompletionUtil.getLookupElementPriority(element);
      // Strings such as ones containing a quote or a dash cannot be matched against service names,
      // so they are held back and passed unchanged at the very end.
      boolean isDeferred = !StringUtil.isJavaIdentifier(lookupString);

      // Smart items and deferred items skip the service matching entirely; smart ones go to the
      // result set immediately.
      if (priority >= JSLookupPriority.SMART_PRIORITY.getPriorityValue() || isDeferred) {
        if (isDeferred) {
          deferredItems.add(el);
        }
        else {
          resultSet.passResult(el);
        }

        explicitItems.add(lookupString);
        // The service map may still be empty here; the name is also recorded in explicitItems so
        // it is removed again once the service entries arrive.
        namesWithServiceCompletionEntries.remove(lookupString);

        // we don't check this element
      }
      else {
        State state = serviceFutureWasDone.get();
        if (state == State.NOT_COMPLETED) {
          // The current element is buffered before the checks below, so it is included if this
          // call flushes the buffer.
          addElementToRemainingMap(remainingCollectedItems, el);

          State tailState;
          // Keep buffering while the service is still working and budget remains; a remaining time
          // of exactly zero still counts as budget.
          if (!serviceFuture.isDone() && timeToWait(startProcessTime) >= 0) {
            return;
          }

          // Either the future is done or the budget is spent, so the result is read with a zero
          // timeout.
          List<TypeScriptCompletionResponse.CompletionEntryDetail> details = JSLanguageServiceUtil.awaitFuture(serviceFuture, 0, JSLanguageServiceUtil.QUOTA_MILLS, null);
          tailState = getStateByDetails(details);

          serviceFutureWasDone.set(tailState);
          if (tailState == State.COMPLETED && details != null) {
            // Entries are keyed by name, so one detail is kept per name.
            namesWithServiceCompletionEntries.putAll(ContainerUtil.map2Map(details, detail -> Pair.create(detail.name, detail)));
            explicitItems.forEach(smartItem -> {
              // Only the removal matters: a name a contributor already supplied explicitly must
              // not also be produced from its service entry.
              TypeScriptCompletionResponse.CompletionEntryDetail detail = namesWithServiceCompletionEntries.remove(smartItem);
            });
            processCollectedRemainingItems(resultSet, remainingCollectedItems, namesWithServiceCompletionEntries);
          }
          else {
            // Without a usable service list the buffered items are passed exactly as the
            // contributors built them.
            remainingCollectedItems.forEach((key, val) -> resultSet.passResult(val));
          }

          // Cleared so the final processing step below does not pass the same items a second time.
          remainingCollectedItems.clear();
        }
        else if (state == State.COMPLETED_EMPTY) {
          // The service gave nothing usable, so later items go through unchanged.
          resultSet.passResult(el);
        }
        else {
          // COMPLETED: a later item is passed only if the service returned an entry with the same
          // name; other items are dropped.
          processRemainingItem(resultSet, el, namesWithServiceCompletionEntries);
        }
      }
    });

    // Still NOT_COMPLETED when every contributor item was explicit or deferred, or when the budget
    // never ran out during the loop.
    State tailState = serviceFutureWasDone.get();
    if (tailState == State.NOT_COMPLETED) {
      long toWait = timeToWait(startProcessTime);
      // toWait can be zero or negative here if the contributors themselves used up the budget.
      List<TypeScriptCompletionResponse.CompletionEntryDetail> details = JSLanguageServiceUtil.awaitFuture(serviceFuture, toWait, JSLanguageServiceUtil.QUOTA_MILLS, null);
      tailState = getStateByDetails(details);
      if (tailState == State.COMPLETED && details != null) {
        namesWithServiceCompletionEntries.putAll(ContainerUtil.map2Map(details, detail -> Pair.create(detail.name, detail)));
      }
    }

    // Fallback path: everything buffered passes unchanged, deferred items last, and no
    // service-only items are added.
    if (tailState == State.COMPLETED_EMPTY) {
      remainingCollectedItems.forEach((key, val) -> resultSet.passResult(val));
      deferredItems.forEach(resultSet::passResult);
      resultSet.stopHere();
      return;
    }

    explicitItems.forEach(el -> {
      // As in the loop, only the removal matters, so explicit names are not rebuilt from service
      // entries.
      TypeScriptCompletionResponse.CompletionEntryDetail detail = namesWithServiceCompletionEntries.remove(el);
    });

    // Collected items are matched first, which removes their names from the map; what remains is
    // service-only entries, turned into new items.
    processAllServiceCompletionEntries(parameters, resultSet, remainingCollectedItems, namesWithServiceCompletionEntries,
                                       tsService, startProcessTime);
    deferredItems.forEach(resultSet::passResult);

    // The remaining contributors were already run through runRemainingContributors above, so
    // stopHere keeps them from running a second time.
    resultSet.stopHere();
  }

  /**
   * Returns null for every case where the service should not take part: extended completion, files
   * not eligible, unsupported caret positions, no service, or a service that cannot be used.
   */
  @Nullable
  public TypeScriptCompilerService getServiceIfEnabled(@NotNull CompletionParameters parameters, @Nullable PsiFile file) {
    if (parameters.isExtendedCompletion()) return null;

    if (!isAvailableForFile(file)) return null;

    if (!isApplicablePlaceForCompletion(parameters.getPosition())) return null;

    Project project = parameters.getOriginalFile().getProject();

    VirtualFile virtualFile = getVirtualFile(file);
    TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(project, virtualFile);
    if (service == null) return null;
    if (!service.checkCanUseService()) return null;

    // A service that does not exist yet is started only when indexing is finished and the project
    // has TypeScript configs.
    if (!service.isServiceCreated()) {
      if (DumbService.isDumb(project) || !TypeScriptConfigService.Provider.hasConfigs(project)) return null;
    }

    return service;
  }

  @Contract("null -> false")
  protected boolean isAvailableForFile(@Nullable PsiFile file) {
    if (file == null) return false;
    final VirtualFile virtualFile = file.getVirtualFile();

    // Files without a virtual file, or outside the local file system, are never sent to the
    // service.
    return virtualFile != null && virtualFile.isInLocalFileSystem()
           && TypeScriptLanguageServiceUtil.useServiceCompletion(file.getProject(), virtualFile);
  }

  /**
   * Remaining budget in milliseconds, negative once it is exceeded; for example, 250 ms after the
   * start it returns 450, and after 900 ms it returns -200.
   */
  private static long timeToWait(long startProcess) {
    long diffAwaited = System.currentTimeMillis() - startProcess;
    return TIMEOUT_MILLS - diffAwaited;
  }

  /**
   * Keeps the first result per lookup string; a later, different element with the same string
   * turns the stored one into an overload-decorated item.
   */
  private static void addElementToRemainingMap(@NotNull Map<String, CompletionResult> remainingCollectedItems,
                                               @NotNull CompletionResult completionResult) {
    LookupElement element = completionResult.getLookupElement();
    String lookupString = element.getLookupString();

    CompletionResult oldCompletionResult = remainingCollectedItems.get(lookupString);
    if (oldCompletionResult != null) {
      // For overloads we are interested in one method signature

      LookupElement oldLookupElement = oldCompletionResult.getLookupElement();

      // An item already decorated is left alone, and an element equal to the stored one is a plain
      // duplicate, not an overload.
      if (!(oldLookupElement instanceof TypeScriptOverloadLookupElementDecorator)
          && !oldLookupElement.equals(element)) {
        CompletionResult decoratedItem = oldCompletionResult.withLookupElement(overloadDecorator(oldLookupElement));
        remainingCollectedItems.replace(lookupString, decoratedItem);
      }
    }
    else {
      remainingCollectedItems.put(lookupString, completionResult);
    }
  }

  /**
   * Only a non-empty list below the limit counts as COMPLETED; for example, 0 entries or 300
   * entries give COMPLETED_EMPTY, and 299 give COMPLETED.
   */
  @NotNull
  private static State getStateByDetails(@Nullable List<TypeScriptCompletionResponse.CompletionEntryDetail> details) {
    boolean isCompleted = details != null && !details.isEmpty() && details.size() < SERVICE_ITEMS_LIMIT;

    return isCompleted ? State.COMPLETED : State.COMPLETED_EMPTY;
  }

  /**
   * Passes el only when the service has an entry of the same name, replacing its lookup element
   * with one built from that entry.
   */
  private void processRemainingItem(@NotNull CompletionResultSet resultSet,
                                    CompletionResult el,
                                    Map<String, TypeScriptCompletionResponse.CompletionEntryDetail> namesWithCompletionEntries) {
    // An empty map means every service name was already used or explicit, so nothing more can
    // match.
    if (namesWithCompletionEntries.isEmpty()) return;

    LookupElement element = el.getLookupElement();
    // Removing the entry makes it match once: a second item with the same name finds nothing, and
    // the entry is not added again as a service-only item.
    TypeScriptCompletionResponse.CompletionEntryDetail item = namesWithCompletionEntries.remove(element.getLookupString());

    if (item != null) {
      LookupElement lookupElement = createLookupElement(item, element);
      if (lookupElement != null) {
        // The original result is passed on with the built lookupElement in place of its own
        // element.
        resultSet.passResult(el.withLookupElement(lookupElement));
      }
    }
  }

  private void processCollectedRemainingItems(@NotNull CompletionResultSet resultSet,
                                              Map<String, CompletionResult> completionResults,
                                              Map<String, TypeScriptCompletionResponse.CompletionEntryDetail> namesWithCompletionEntries) {
    completionResults.values().forEach(el -> processRemainingItem(resultSet, el, namesWithCompletionEntries));
  }

  /**
   * Must run after the explicit names are removed, because every entry still in the map is added
   * as a new item.
   */
  private void processAllServiceCompletionEntries(@NotNull CompletionParameters parameters,
                                                  @NotNull CompletionResultSet resultSet,
                                                  Map<String, CompletionResult> remainingCollectedItems,
                                                  Map<String, TypeScriptCompletionResponse.CompletionEntryDetail> namesWithCompletionEntries,
                                                  @NotNull TypeScriptCompilerService tsService,
                                                  long startProcessTime) {
    processCollectedRemainingItems(resultSet, remainingCollectedItems, namesWithCompletionEntries);

    List<TypeScriptCompletionResponse.CompletionEntryDetail> entriesWithoutDetails =
      ContainerUtil.newArrayList(namesWithCompletionEntries.values());
    if (!entriesWithoutDetails.isEmpty()) {
      List<TypeScriptCompletionResponse.CompletionEntryDetail> result =
        getDetailedEntries(parameters, tsService, entriesWithoutDetails, startProcessTime);

      // No detailed result in time: the entries are shown with the data from the first response.
      if (result == null) {
        result = entriesWithoutDetails;
      }

      result.forEach(item -> {
        // realSource is null here, so the element is always built with the service renderer.
        LookupElement el = createLookupElement(item, null);
        if (el != null) {
          resultSet.consume(el);
        }
      });
    }
  }

  /**
   * Sends a second request for details of the unmatched entries and waits only for the part of the
   * budget that is left.
   */
  @Nullable
  protected List<TypeScriptCompletionResponse.CompletionEntryDetail> getDetailedEntries(@NotNull CompletionParameters parameters,
                                                                                        @NotNull TypeScriptCompilerService tsService,
                                                                                        @NotNull List<TypeScriptCompletionResponse.CompletionEntryDetail> entriesWithoutDetails,
                                                                                        long startProcessTime) {
    PsiFile file = parameters.getOriginalFile();

    VirtualFile virtualFile = getVirtualFile(file);
    Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>> detailedItems =
      tsService.getDetailedCompletionItems(virtualFile,
                                           entriesWithoutDetails,
                                           parameters.getEditor().getDocument(),
                                           parameters.getOffset());
    // The request is sent even when the budget is spent; in that case its result is not awaited
    // and null is returned.
    long toWait = timeToWait(startProcessTime);
    if (toWait > 0) {
      return JSLanguageServiceUtil.awaitFuture(detailedItems, toWait, JSLanguageServiceUtil.QUOTA_MILLS, null);
    }
    return null;
  }

  @Nullable
  protected Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>> getServiceEntriesFuture(@NotNull TypeScriptCompilerService service,
                                                                                                     @NotNull PsiFile file,
                                                                                                     @NotNull CompletionParameters parameters) {
    // Reading the PSI file and the document requires a read action.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    VirtualFile virtualFile = getVirtualFile(file);
    // The document and caret offset are passed so the service works on the editor's current text.
    return service.updateAndGetCompletionItems(virtualFile, file, parameters.getEditor().getDocument(), parameters.getOffset());
  }

  protected VirtualFile getVirtualFile(@NotNull PsiFile file) {
    return file.getVirtualFile();
  }

  /**
   * Limits service completion to qualified references such as a.b, parents that are JSX or XML
   * attributes, shorthand object properties, and variables inside a destructuring property.
   */
  protected boolean isApplicablePlaceForCompletion(PsiElement position) {
    PsiElement parent = position.getParent();
    if (parent == null) return false;

    if (parent instanceof JSXmlAttributeImpl) return true;

    if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() != null) {
      return true;
    }

    if (parent instanceof JSReferenceExpression && isShorthandedProperty(parent)) {
      return true;
    }

    if (parent instanceof JSVariable && parent.getParent() instanceof JSDestructuringProperty) {
      return true;
    }

    return false;
  }

  private static boolean isShorthandedProperty(@NotNull PsiElement parent) {
    PsiElement maybeProperty = parent.getParent();
    if (maybeProperty instanceof ES6Property && ((ES6Property)maybeProperty).isShorthanded()) {
      return true;
    }
    return false;
  }

  /**
   * Elements built from service entries are marked with SERVICE_COMPLETION_KEY only in unit test
   * mode.
   */
  @Nullable
  private LookupElement createLookupElement(@NotNull TypeScriptCompletionResponse.CompletionEntryDetail entry, @Nullable LookupElement realSource) {
    LookupElement serviceLookupItem = createLookupElementImpl(entry, realSource);
    if (serviceLookupItem != null && ApplicationManager.getApplication().isUnitTestMode()) {
      serviceLookupItem.putUserData(SERVICE_COMPLETION_KEY, Boolean.TRUE);
    }
    return serviceLookupItem;
  }

  public static final Key<Object> SERVICE_COMPLETION_KEY = Key.create("service.item");

  /**
   * Builds a service-rendered item when the entry is callable, when its source PSI is a function,
   * or when there is no contributor item; otherwise it returns the contributor item, possibly
   * decorated or re-prioritized.
   */
  @Nullable
  protected LookupElement createLookupElementImpl(@NotNull TypeScriptCompletionResponse.CompletionEntryDetail entry, @Nullable LookupElement realSource) {
    // Called once per matched or service-only entry, possibly hundreds of times, so cancellation
    // is checked each time.
    ProgressManager.checkCanceled();
    String kind = entry.kind;
    String kindModifiers = entry.kindModifiers;

    boolean isFunction = FUNCTION_TYPES.contains(kind);
    String lookupString = entry.name;
    if (lookupString == null) {
      return null;
    }

    LookupElement lookupSource = realSource;
    PsiElement psiSource = lookupSource == null ? null : lookupSource.getPsiElement();

    // The builder is keyed on the PSI element when one exists, otherwise on the name.
    Object source = psiSource == null ? lookupString : psiSource;

    // Defaults used when the contributor item carries no priority wrapper.
    int defaultPriority = JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.getPriorityValue();
    double sourcePriority = defaultPriority;
    int defaultProximity = JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.getProximityValue();
    int sourceProximity = defaultProximity;
    int sourceGrouping = 0;
    InsertHandler sourceInsertHandler = null;

    boolean hasPriority = false;

    // Overload decoration is dropped here; the fallback branch below decorates realSource again
    // when needed.
    if (lookupSource instanceof TypeScriptOverloadLookupElementDecorator) {
      lookupSource = ((TypeScriptOverloadLookupElementDecorator) lookupSource).getDelegate();
    }

    // The priority, proximity and grouping are copied so the rebuilt element can be wrapped the
    // same way again.
    if (lookupSource instanceof PrioritizedLookupElement) {
      PrioritizedLookupElement prioritizedLookupElement = (PrioritizedLookupElement)lookupSource;
      sourcePriority = prioritizedLookupElement.getPriority();
      sourceProximity = prioritizedLookupElement.getExplicitProximity();
      sourceGrouping = prioritizedLookupElement.getGrouping();

      lookupSource = prioritizedLookupElement.getDelegate();
      hasPriority = true;
    }

    LookupElementBuilder item;
    // The contributor's builder is reused together with its insert handler, so its inserting
    // behavior is kept.
    if (lookupSource instanceof LookupElementBuilder) {
      item = (LookupElementBuilder)lookupSource;
      sourceInsertHandler = ((LookupElementBuilder)lookupSource).getInsertHandler();
    }
    else {
      item = LookupElementBuilder.create(source, lookupString).withBoldness(JSLookupUtilImpl.isBold(lookupSource));
    }


    boolean isLowPriority = isLowPriority(psiSource);
    Couple<String> signatureAndReturn = isFunction ? getSignatureAndResultType(entry) : null;

    // The caret moves 1 by default; for a signature of exactly two characters, such as "()", with
    // a known return type, it moves 2, past both braces.
    int toMoveCaret = 1;
    if (signatureAndReturn != null
        && signatureAndReturn.first != null && signatureAndReturn.second != null) {
      if (signatureAndReturn.first.length() == 2) {
        toMoveCaret = 2; // move caret after braces
      }
    }

    // Reads as (parsed signature and function-like) or no contributor item; non-callable kinds
    // have a null signature, which is not the sentinel, so a JSFunction source still qualifies.
    if (signatureAndReturn != DEFAULT_SIGNATURE && (isFunction || psiSource instanceof JSFunction) || realSource == null) {
      item = item.withRenderer(new TypeScriptServiceLookupElementRenderer(isLowPriority, lookupString, kind, kindModifiers,
                                                                          signatureAndReturn, entry));

      /**
       *  if isFunction flag true, that means, that we can't take function params in another way
       *  otherwise we have to check source - original only from js resolve was function, but now we can resolve another kind of elements with functions
       */
      if (isFunction && sourceInsertHandler == null) {
        item = item.withInsertHandler(createFunctionInsertHandler(toMoveCaret));
      }

      if (isLowPriority) {
        // A priority of -1.0 replaces any copied priority and ranks members such as those of
        // Object and Function last.
        return withPriority(item, -1.0);
      }

      return hasPriority ? newPrioritizedElement(item, sourcePriority, sourceProximity, sourceGrouping) : item;
    }


    // Fallback branch: realSource is non-null here, because a null realSource always takes the
    // branch above.
    if (source instanceof TypeScriptFunction) {
      TypeScriptFunction function = (TypeScriptFunction)source;
      int overloads = TypeScriptPsiUtil.getAllOverloadsWithImplementation(function).size();
      if (overloads > 0) {
        return overloadDecorator(realSource);
      }
    }

    // A contributor priority of 1 or lower is raised to the relevance default; higher priorities
    // keep realSource unchanged.
    if (sourcePriority <= 1) {
      return PrioritizedLookupElement.withExplicitProximity(withPriority(realSource, defaultPriority), defaultProximity);
    }

    return realSource;
  }

  /**
   * Nests the wrappers priority inside grouping inside proximity, restoring all three values that
   * createLookupElementImpl unwrapped.
   */
  @NotNull
  private static LookupElement newPrioritizedElement(@NotNull LookupElement item,
                                                     double sourcePriority,
                                                     int sourceProximity,
                                                     int sourceGrouping) {

    LookupElement element = PrioritizedLookupElement
      .withExplicitProximity(PrioritizedLookupElement.withGrouping(withPriority(item, sourcePriority), sourceGrouping), sourceProximity);
    return element;
  }

  /**
   * Idempotent: an already decorated item, directly or under a priority wrapper, and null are
   * returned as is; otherwise the priority wrapper, if any, is kept outermost.
   */
  @Contract("!null -> !null")
  private static LookupElement overloadDecorator(LookupElement lookupSource) {
    if (lookupSource instanceof TypeScriptOverloadLookupElementDecorator
        || lookupSource == null
        || lookupSource instanceof PrioritizedLookupElement
           && ((PrioritizedLookupElement)lookupSource).getDelegate() instanceof TypeScriptOverloadLookupElementDecorator) {
      return lookupSource;
    }
    else if (lookupSource instanceof PrioritizedLookupElement) {
      PrioritizedLookupElement lookupElement = (PrioritizedLookupElement)lookupSource;
      LookupElement original = ((PrioritizedLookupElement)lookupSource).getDelegate();
      TypeScriptOverloadLookupElementDecorator newElement = new TypeScriptOverloadLookupElementDecorator(original);

      return newPrioritizedElement(newElement,
                                   lookupElement.getPriority(),
                                   lookupElement.getExplicitProximity(),
                                   lookupElement.getGrouping());
    }
    else {
      return new TypeScriptOverloadLookupElementDecorator(lookupSource);
    }
  }

  private static LookupElement withPriority(@NotNull LookupElement element, double newPriority) {
    return PrioritizedLookupElement.withPriority(element, newPriority);
  }

  /**
   * Some methods should have low priority,
   * for example Object.toString, Function.call, etc
   */
  private static boolean isLowPriority(PsiElement psiSource) {
    // Only JS elements that are members of a class whose name is in the Object/Function class set
    // count as low priority.
    if (psiSource instanceof JSElement) {
      JSClass memberContainingClass = JSUtils.getMemberContainingClass(psiSource);
      if (memberContainingClass != null) {
        String name = memberContainingClass.getName();
        if (JSCommonTypeNames.OBJECT_FUNCTION_CLASS_NAMES.contains(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The caret offset is captured in the anonymous handler and used on every insertion of the item.
   */
  @NotNull
  private static InsertHandler<LookupElement> createFunctionInsertHandler(int toMoveCaret) {
    InsertHandler with = new InsertHandler<LookupElement>() {
      @Override
      public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
        JSInsertHandler.insertBracesIfNeed(context, toMoveCaret);
      }
    };
    return with;
  }

  /**
   * Parses the display parts of a callable entry into a parenthesized parameter text and a return
   * type; a failure before the parameters gives DEFAULT_SIGNATURE, and a failure after them gives
   * the signature with a null type.
   */
  @NotNull
  private static Couple<String> getSignatureAndResultType(TypeScriptCompletionResponse.CompletionEntryDetail entry) {
    try {
      TypeScriptSymbolDisplayPart[] parts = entry.displayParts;
      if (parts == null || parts.length == 0) return DEFAULT_SIGNATURE;

      // skip first `(method)||(constructor)| etc
      int indexToStart = skipDescriptionBraces(parts);
      // The -1 returned when no description braces are found is passed to isInvalidPlace as well.
      if (isInvalidPlace(parts, indexToStart)) return DEFAULT_SIGNATURE;

      // wait '('
      int indexToStartReadParameter = waitSymbolWithoutBrace(parts, indexToStart, '(');
      if (isInvalidPlace(parts, indexToStartReadParameter)) return DEFAULT_SIGNATURE;

      // Spaces between the opening parenthesis and the first parameter are not copied into the
      // signature.
      int cursor = skipWhitespaces(parts, indexToStartReadParameter);
      if (isInvalidPlace(parts, cursor)) return DEFAULT_SIGNATURE;

      // append signature parameters
      StringBuilder signature = new StringBuilder();
      cursor = readFunctionSignature(parts, cursor, signature);
      // Unbalanced parentheses: the signature is still shown, but no return type.
      if (isInvalidPlace(parts, cursor)) return Couple.of(signature.toString(), null);

      // wait ':'
      cursor = waitSymbolWithoutBrace(parts, indexToStart, ':');
      if (isInvalidPlace(parts, cursor)) return Couple.of(signature.toString(), null);

      // read type to end
      String typeText = readRestText(parts, cursor);

      return Couple.of(signature.toString(), typeText);
    }
    catch (Exception e) {
      // Any parsing error is logged and the default signature shown instead of breaking
      // completion.
      LOGGER.error(e.getMessage(), e);
    }
    return DEFAULT_SIGNATURE;
  }

  /**
   * Returns the index of the first part whose kind is not "space", or -1 when only spaces remain.
   */
  private static int skipWhitespaces(TypeScriptSymbolDisplayPart[] parts, int startIndex) {
    for (int i = startIndex; i < parts.length; ++i) {
      TypeScriptSymbolDisplayPart part = parts[i];
      if (!isWhitespace(part.kind)) return i;
    }
    return -1;
  }

  /**
   * Same steps as getSignatureAndResultType without the parameter list; it returns null instead of
   * an empty type text.
   */
  @Nullable
  private static String readPropertyType(TypeScriptCompletionResponse.CompletionEntryDetail entry) {
    try {
      TypeScriptSymbolDisplayPart[] parts = entry.displayParts;
      if (parts == null || parts.length == 0) return null;

      // skip first `(method)||(constructor)| etc
      int indexToStart = skipDescriptionBraces(parts);
      if (isInvalidPlace(parts, indexToStart)) return null;

      // The result is only used to check that something follows the description; the search for
      // ':' starts again at indexToStart.
      int cursor = skipWhitespaces(parts, indexToStart);
      if (isInvalidPlace(parts, cursor)) return null;

      // wait ':'
      cursor = waitSymbolWithoutBrace(parts, indexToStart, ':');
      if (isInvalidPlace(parts, cursor)) return null;

      // read type to end
      String typeText = readRestText(parts, cursor);

      if (StringUtil.isEmpty(typeText)) return null;
      return typeText;
    }
    catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
    return null;
  }


  /**
   * The deque starts with one entry for the opening parenthesis that the signature text begins
   * with; nested parentheses are copied as text, and only the matching close ends the loop.
   */
  private static int readFunctionSignature(TypeScriptSymbolDisplayPart[] parts, int startIndex, StringBuilder signature) {
    Deque<Boolean> openedBraces = new ArrayDeque<>();
    openedBraces.add(true);

    signature.append("(");

    for (int i = startIndex; i < parts.length; ++i) {
      TypeScriptSymbolDisplayPart part = parts[i];
      String kind = part.kind;
      String text = part.text;

      if (isOpenBrace(kind, text)) {
        openedBraces.add(true);
      }

      if (isCloseBrace(kind, text)) {
        openedBraces.pop();
        if (openedBraces.isEmpty()) {
          signature.append(")");
          // Returns the index after the closing parenthesis; the closing part itself is not copied
          // by appendText, only the ")" written just before.
          return i + 1;
        }
      }

      appendText(signature, part);
    }

    signature.append(")");
    // Parts ran out before the parentheses balanced; the text is closed anyway and -1 tells the
    // caller no type follows.
    return -1;
  }

  /**
   * Finds where the signature starts, for example parts "(", "method", ")", " ", "foo", "(", x...
   * give 3, just after the description braces; a first "(" directly followed by a parameterName
   * part returns that brace's own index.
   */
  private static int skipDescriptionBraces(TypeScriptSymbolDisplayPart[] parts) {
    Deque<Boolean> braces = new ArrayDeque<>();

    boolean firstBraceAdded = false;
    for (int i = 0; i < parts.length; ++i) {
      TypeScriptSymbolDisplayPart part = parts[i];
      String kind = part.kind;
      String text = part.text;

      if (!firstBraceAdded) {
        if (isOpenBrace(kind, text)) {
          int nextToken = i + 1;
          if (nextToken < parts.length && "parameterName".equals(parts[nextToken].kind)) {
            // function signature is begin
            return i;
          }
          else {
            // skip brace
            braces.add(true);
            firstBraceAdded = true;
          }
        }
      }
      else {
        fillBraces(braces, kind, text);

        if (braces.isEmpty()) {
          return i + 1;
        }
      }
    }
    // Also reached when the parts contain no opening parenthesis at all.
    return -1;
  }

  private static boolean isWhitespace(String kind) {
    return "space".equals(kind);
  }

  private static boolean isOpenBrace(String kind, String text) {
    return "punctuation".equals(kind) && text.equals("(");
  }

  private static boolean isCloseBrace(String kind, String text) {
    return "punctuation".equals(kind) && text.equals(")");
  }

  /**
   * Tracks parenthesis depth; the caller returns as soon as the deque is empty, so pop is not
   * reached on an empty deque.
   */
  private static void fillBraces(Deque<Boolean> braces, String kind, String text) {
    if ("punctuation".equals(kind)) {
      if (text.equals(")")) {
        braces.pop();
      }
      else if (text.equals("(")) {
        braces.add(true);
      }
    }
  }

  /**
   * Not static because renderElement calls the instance method getIcon; it draws service items
   * from the stored entry data, independent of the rendered element.
   */
  private class TypeScriptServiceLookupElementRenderer extends LookupElementRenderer<LookupElement>
    implements JSLookupUtilImpl.IBoldnessProvidingLookupElementRenderer {
    /* not static*/
    private final boolean myIsLowPriority;
    private final String myLookupString;
    private final String myKind;
    private final String myKindModifiers;
    private final Couple<String> mySignatureAndReturn;
    private final TypeScriptCompletionResponse.CompletionEntryDetail myEntry;

    @Override
    public LookupElementRenderer<LookupElement> copyWithBoldness(boolean bold) {
      // The low-priority flag is the inverse of boldness, so when the requested boldness already
      // matches this renderer it is returned unchanged.
      if (myIsLowPriority && !bold || !myIsLowPriority && bold) {
        return this;
      }

      return new TypeScriptServiceLookupElementRenderer(!bold, myLookupString, myKind, myKindModifiers, mySignatureAndReturn, myEntry);
    }

    TypeScriptServiceLookupElementRenderer(boolean isLowPriority,
                                           String lookupString,
                                           String kind,
                                           String kindModifiers,
                                           Couple<String> signatureAndReturn,
                                           TypeScriptCompletionResponse.CompletionEntryDetail entry) {
      myIsLowPriority = isLowPriority;
      myLookupString = lookupString;
      myKind = kind;
      myKindModifiers = kindModifiers;
      mySignatureAndReturn = signatureAndReturn;
      myEntry = entry;
    }

    public void renderElement(LookupElement element, LookupElementPresentation presentation) {
      // Boldness-checking presentations only need the bold flag and this renderer, so the rest of
      // rendering is skipped.
      if (presentation instanceof JSLookupUtilImpl.BoldCheckingLookupElementPresentation) {
        presentation.setItemTextBold(!myIsLowPriority);
        ((JSLookupUtilImpl.BoldCheckingLookupElementPresentation)presentation).setUseRenderer(this);

        return;
      }

      presentation.setItemText(myLookupString);
      Icon icon = getIcon(myKind, myKindModifiers);
      if (icon != null) {
        presentation.setIcon(icon);
      }
      presentation.setItemTextBold(!myIsLowPriority);
      if (mySignatureAndReturn != null) {
        String signature = mySignatureAndReturn.first;
        String returnType = mySignatureAndReturn.second;
        if (signature != null) {
          presentation.setTailText(signature);
        }
        if (returnType != null) {
          presentation.setTypeText(returnType);
        }
      }
      else {
        // Non-callable entries have no signature, so their type is parsed from the display parts
        // on each render.
        String type = readPropertyType(myEntry);
        if (type != null) {
          presentation.setTypeText(type);
        }
      }
    }
  }

  /**
   * Marks a name that a contributor produced more than once, adding an overload note to whatever
   * type text the delegate renders.
   */
  private static class TypeScriptOverloadLookupElementDecorator extends LookupElementDecorator<LookupElement> {
    TypeScriptOverloadLookupElementDecorator(LookupElement delegate) {
      super(delegate);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      super.renderElement(presentation);

      String text = presentation.getTypeText();

      // Items without type text get no note.
      if (text != null) {
        presentation.setTypeText(text + " (+ overloads)");
      }
    }
  }

  /**
   * The kind icon is combined with one visibility icon and static/readonly flags; for example,
   * "private, static" gives the kind icon, the private icon and the static flag.
   */
  @Nullable
  protected Icon getIcon(String kind, @Nullable String kindModifiers) {
    Icon resultIcon = getKindIcon(kind);
    if (resultIcon != null) {
      // Modifiers arrive as one comma-separated string; each is trimmed before comparison.
      final String[] modifiers = kindModifiers == null ? ArrayUtil.EMPTY_STRING_ARRAY : kindModifiers.split(",");

      boolean isStatic = false;
      boolean isReadonly = false;

      boolean hasVisibility = false;
      for (String modifier : modifiers) {
        modifier = StringUtil.trim(modifier);
        // Only the first recognized visibility modifier is used; later ones are ignored.
        if (!hasVisibility) {
          Icon modifierIcon = getVisibilityIcon(modifier);
          if (modifierIcon != null) {
            resultIcon = ElementBase.buildRowIcon(resultIcon, modifierIcon);
            hasVisibility = true;
          }
        }

        if ("static".equals(modifier)) {
          isStatic = true;
        }
        if ("readonly".equals(modifier)) {
          isReadonly = true;
        }
      }

      // Without a visibility modifier an empty icon takes its place, so every service icon has a
      // visibility column.
      if (!hasVisibility) {
        resultIcon = ElementBase.buildRowIcon(resultIcon, JSLookupUtilImpl.getEmptyIcon());
      }
      resultIcon = JSStubElementImpl.blendFlags(resultIcon, isStatic, isReadonly);
    }
    return resultIcon;
  }

  private static Icon getVisibilityIcon(String modifier) {
    switch (modifier) {
      case "export":
      case "public":
      case "declare":
        return PlatformIcons.PUBLIC_ICON;
      case "private":
        return PlatformIcons.PRIVATE_ICON;
      case "protected":
        return PlatformIcons.PROTECTED_ICON;
      default:
        return null;
    }
  }

  /**
   * Returns null only for a null kind; any unknown kind gets the variable icon.
   */
  @Nullable
  protected static Icon getKindIcon(@Nullable String type) {
    if (type == null) {
      return null;
    }

    switch (type) {
      case "function":
      case "local function":
        return PlatformIcons.FUNCTION_ICON;
      case "method":
      case "call":
      case "index":
        return PlatformIcons.METHOD_ICON;
      case "construct":
      case "constructor":
        return JSFunctionImpl.CONSTRUCTOR_ICON;
      case "getter":
      case "setter":
      case "property":
        return PlatformIcons.FIELD_ICON;
      case "class":
        return JavaScriptPsiIcons.Classes.TypeScriptClass;
      case "interface":
        return JavaScriptPsiIcons.Classes.Typescript_Interface;
      case "enum":
        return JavaScriptPsiIcons.Classes.Typescript_Enum;
      case "module":
        return JavaScriptPsiIcons.Classes.Typescript_Module;
      default:
        return PlatformIcons.VARIABLE_ICON;
    }
  }

  /**
   * NOT_COMPLETED until the service result has been read; COMPLETED means a usable list;
   * COMPLETED_EMPTY covers null, empty, and lists at or above SERVICE_ITEMS_LIMIT.
   */
  enum State {
    NOT_COMPLETED, COMPLETED, COMPLETED_EMPTY
  }
}
