/*
 * Offers exported names from other modules as completion items and adds the matching ES6 import
 * when one is chosen. addExportedVariants reads candidate names from two stub indexes, drops names
 * already offered locally or not matching the prefix, resolves each name to acceptable exported
 * elements, and turns each group into one lookup item. In TypeScript contexts, elements outside
 * CommonJS modules are held back and offered later, only if the tsconfig makes their file
 * accessible. A running count checked against the completion limit stops the work early. When an
 * item is accepted, IMPORT_INSERT_HANDLER calls insertLookupItem, which runs an import action for
 * the name and then may reformat and adjust the reference.
 */
package com.intellij.lang.typescript.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.completion.JSCompletionUtil;
import com.intellij.lang.javascript.completion.JSInsertHandler;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.modules.ES6ImportAction;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.stubs.ES6DefaultAssignmentModuleIndex;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ImportCompletionUtil {
  /**
   * Accepts only an unqualified reference; with assertions enabled, a qualified one such as a.b
   * fails the assert.
   */
  public static void addExportedVariants(@NotNull JSReferenceExpression expression,
                                         @NotNull Collection<LookupElement> sinkResults,
                                         @NotNull CompletionResultSet completionResultSet) {
    assert expression.getQualifier() == null;
    addExportedVariants((PsiElement)expression, sinkResults, completionResultSet);
  }

  public static void addExportedVariants(@NotNull ES6ImportExportSpecifier specifier,
                                         @NotNull Collection<LookupElement> sinkResults,
                                         @NotNull CompletionResultSet completionResultSet) {
    addExportedVariants((PsiElement)specifier, sinkResults, completionResultSet);
  }

  /**
   * The count starts at the size of the existing results, so local and imported items share one
   * limit. With limit 500 and 498 local results, checks pass at 498, 499 and 500, so three items
   * are added; at 501 checkLimit reports overflow and the method returns.
   */
  private static void addExportedVariants(@NotNull final PsiElement place,
                                          @NotNull final Collection<LookupElement> localAndGlobalElements,
                                          @NotNull final CompletionResultSet completionResultSet) {
    if (skipPlace(place)) {
      return;
    }

    final int limit = JSCompletionUtil.getCompletionLimit();
    int count = localAndGlobalElements.size();
    if (!checkLimit(completionResultSet, limit, count)) return;

    final PsiFile containingFile = place.getContainingFile().getOriginalFile();
    final PrefixMatcher matcher = completionResultSet.getPrefixMatcher();
    // Names already present among the local results are excluded, so the same name is not offered
    // again as an import.
    final Set<String> localElement = getLocalProcessedElementNames(localAndGlobalElements, containingFile, matcher);

    final Project project = containingFile.getProject();
    // In an expression code fragment the default handler is used, so accepting an item adds no
    // import there.
    InsertHandler<LookupElement> handler = !(containingFile instanceof JSExpressionCodeFragment) ? IMPORT_INSERT_HANDLER : JSInsertHandler.DEFAULT;
    final JSImportPlaceInfo info = new JSImportPlaceInfo(place);

    // names whose elements must be checked against the tsconfig before being offered
    final Map<String, Collection<JSElement>> needToCheckConfigAccess = ContainerUtil.newHashMap();

    final GlobalSearchScope scope = ES6CreateImportUtil.createSymbolToImportSearchScope(project, containingFile);
    final boolean isTypeScript = DialectDetector.isTypeScript(place);
    final boolean isImportSpecifier = place instanceof ES6ImportSpecifier;
    // This is true for JavaScript files that are not ES6 modules; createLookupElement then gives
    // their node_modules items no insert handler.
    boolean skipNodeModulesImports = !DialectDetector.isTypeScript(place) &&
                                     (!(containingFile instanceof JSFile) || ((JSFile)containingFile).getModuleStatus() != JSFile.ModuleStatus.ES6);

    Predicate<String> filter = el -> !localElement.contains(el) && matcher.prefixMatches(el);
    Set<String> namedKeys = StubIndex.getInstance().getAllKeys(ES6ExportedNamesIndex.KEY, project)
                                    .stream().filter(filter).collect(Collectors.toSet());
    ProgressManager.checkCanceled();
    // Inside an import specifier only named exports are looked up; the default-export key set
    // stays empty.
    Set<String> defaultAssignmentKeys = !isImportSpecifier
              ? StubIndex.getInstance().getAllKeys(ES6DefaultAssignmentModuleIndex.KEY, project)
                                    .stream().filter(filter).collect(Collectors.toSet())
            : Collections.emptySet();
    // Sorting the combined keys fixes an alphabetical order for the first pass.
    List<String> names = Stream.concat(namedKeys.stream(), defaultAssignmentKeys.stream()).sorted().collect(Collectors.toList());
    for (String name : names) {
      ProgressManager.checkCanceled();
      if (!checkLimit(completionResultSet, limit, count)) return;

      // Collects the elements from both indexes for this name; the hash set drops repeats.
      final Collection<JSElement> elements = ContainerUtil.newHashSet();

      Predicate<JSElement> elementFilter = element -> isAcceptableForImport(info, isImportSpecifier, element);

      if (namedKeys.contains(name)) {
        StubIndex.getElements(ES6ExportedNamesIndex.KEY, name, project, scope, JSElement.class)
                 .stream().filter(elementFilter).forEach(elements::add);
      }
      ProgressManager.checkCanceled();
      if (defaultAssignmentKeys.contains(name)) {
        StubIndex.getElements(ES6DefaultAssignmentModuleIndex.KEY, name, project, scope, JSExportAssignment.class)
                 .stream().filter(elementFilter).forEach(elements::add);
      }
      if (elements.isEmpty()) continue;

      // If any element in the group needs a tsconfig check, the whole group is deferred to the
      // second pass; putIfAbsent keeps the first group stored for a name.
      if (elements.stream().anyMatch(el -> needToCheckConfigAccess(el.getContainingFile(), isTypeScript))) {
        needToCheckConfigAccess.putIfAbsent(name, elements);
        continue;
      }

      fillLookupItemForElements(completionResultSet, handler, skipNodeModulesImports, name, elements);
      count++;
    }

    // The second pass offers only the deferred elements whose file the tsconfig makes reachable
    // from the current file. These items come after the sorted ones, and the HashMap gives them no
    // fixed order.
    for (Map.Entry<String, Collection<JSElement>> entry : needToCheckConfigAccess.entrySet()) {
      ProgressManager.checkCanceled();
      if (!checkLimit(completionResultSet, limit, count)) return;

      String name = entry.getKey();
      Collection<JSElement> elements = entry.getValue();
      Set<JSElement> accessibleElements = StreamEx.of(elements)
              .filter(el -> TypeScriptConfigService.Provider.isAccessible(project, info.getFile(), el.getContainingFile().getVirtualFile()))
              .collect(Collectors.toSet());
      if (accessibleElements.isEmpty()) continue;

      fillLookupItemForElements(completionResultSet, handler, skipNodeModulesImports, name, accessibleElements);
      count++;
    }
  }

  /**
   * A count equal to the limit still passes; only a count above it triggers the overflow handling.
   */
  private static boolean checkLimit(@NotNull CompletionResultSet completionResultSet, int limit, int count) {
    if (count > limit) {
      JSCompletionUtil.handleOverflow(completionResultSet);
      return false;
    }
    return true;
  }

  /**
   * A check is needed only in a TypeScript context, and only for a target file that is not a
   * JSFile or is a JSFile but not a CommonJS module.
   */
  private static boolean needToCheckConfigAccess(@NotNull PsiFile file, boolean isTypeScript) {
    return isTypeScript && (!(file instanceof JSFile) || !((JSFile)file).isCommonJSModule());
  }

  /**
   * Export specifiers rejected by isAcceptableExportSpecifier are dropped. Default export
   * assignments are always accepted. Other elements must be external module exports when
   * completing an import specifier, or otherwise be available for import from the place described
   * by info.
   */
  private static boolean isAcceptableForImport(JSImportPlaceInfo info, boolean isImportSpecifier, JSElement element) {
    if (element instanceof ES6ExportSpecifier && !ES6CreateImportUtil.isAcceptableExportSpecifier((ES6ExportSpecifier)element)) {
      return false;
    }
    return element instanceof JSExportAssignment ||
           (isImportSpecifier ? ES6ImportHandler.isExternalModuleExport(element) : ES6CreateImportUtil.isAvailableForImport(element, info));
  }

  /**
   * Completion inside a TypeScript indexer type offers no exported variants at all.
   */
  private static boolean skipPlace(@Nullable PsiElement place) {
    return TypeScriptPsiUtil.isTsIndexerType(place);
  }

  /**
   * Gathers the lookup strings of existing results that match the prefix. A result from another
   * file whose priority is below SMART_MATCHED_PARAMETER_NAME is not counted, so its name can
   * still be offered as an import. Results with no PSI element or no file are always counted if
   * they match.
   */
  @NotNull
  public static Set<String> getLocalProcessedElementNames(@NotNull Collection<LookupElement> sinkResults,
                                                          @NotNull PsiFile containingFile,
                                                          @NotNull PrefixMatcher matcher) {
    THashSet<String> localElements = new THashSet<>();
    for (LookupElement lookupElement : sinkResults) {
      final PsiElement currentElement = lookupElement.getPsiElement();
      if (currentElement != null) {
        final PsiFile currentFile = currentElement.getContainingFile();
        if (currentFile != null && currentFile.getOriginalFile() != containingFile) {
          final double priority = JSCompletionUtil.getLookupElementPriority(lookupElement);
          if (JSLookupPriority.SMART_MATCHED_PARAMETER_NAME.getPriorityValue() > priority) {
            continue;
          }
        }
      }
      if (matcher.prefixMatches(lookupElement)) {
        localElements.add(lookupElement.getLookupString());
      }
    }
    return localElements;
  }

  /**
   * All elements for a name become one item, and the first element, in the collection's iteration
   * order, supplies the icon and file.
   */
  private static void fillLookupItemForElements(@NotNull CompletionResultSet completionResultSet,
                                                InsertHandler<LookupElement> handler,
                                                boolean skipNodeModulesImports,
                                                String name,
                                                Collection<JSElement> elements) {
    final JSElement first = elements.iterator().next();
    final PsiElement toImport = mergeOverloads(elements, first);
    final LookupElement element = createLookupElement(name, first, handler, toImport, skipNodeModulesImports);
    completionResultSet.addElement(element);
  }

  /**
   * Returns the element to import, or null when the group is ambiguous. Example: a group of three
   * made of two overload signatures and their implementation matches the three returned by
   * getAllOverloadsWithImplementation, so the first function stands for all of them. Only the
   * sizes are compared.
   */
  @Nullable
  private static PsiElement mergeOverloads(Collection<JSElement> elements, JSElement first) {
    if (elements.size() == 0) {
      return null;
    }
    if (elements.size() == 1) {
      return first;
    }

    if (first instanceof TypeScriptFunction) {
      Collection<TypeScriptFunction> overloads = TypeScriptPsiUtil.getAllOverloadsWithImplementation(((TypeScriptFunction)first));
      if (elements.size() == overloads.size()) {
        return first;
      }
    }
    return null;
  }

  /**
   * A null toImport gives a plain item marked as having several definitions, with the icon of the
   * given element. The handler is left off only when node_modules imports are skipped and the file
   * lies under a node_modules directory. Every item gets the lowest relevance priority.
   */
  @NotNull
  private static LookupElement createLookupElement(@NotNull String name,
                                                   @NotNull PsiElement element,
                                                   @NotNull InsertHandler<LookupElement> handler,
                                                   @Nullable PsiElement toImport,
                                                   boolean skipNodeModulesImports) {
    final VirtualFile file = PsiUtilCore.getVirtualFile(element);

    boolean needInsertHandler = !skipNodeModulesImports || file == null || !NodeModuleUtil.hasNodeModulesDirInPath(file, null);
    final LookupElementBuilder base = toImport == null ?
                                      LookupElementBuilder.create(name)
                                                                         .withTypeText(JSBundle.message("javascript.completion.several.definitions"), true)
                                                                         .withBoldness(false)
                                                                         .withIcon(JSLookupUtilImpl.getIcon(element))
                                                       : JSLookupUtilImpl.createLookupElement(toImport, name, false);
    final LookupElement priorityElement =
      JSCompletionUtil.withJSLookupPriority(base.withInsertHandler(needInsertHandler ? handler : null),
                                            JSLookupPriority.NO_RELEVANT_NO_SMARTNESS_PRIORITY);
    return priorityElement;
  }

  /**
   * Committing first makes the PSI at the start offset match the inserted text. An item whose PSI
   * element is a JSElement imports that element; any other item, such as the several-definitions
   * item, runs the action for all variants.
   */
  public static void insertLookupItem(@NotNull InsertionContext context,
                                      @NotNull LookupElement item,
                                      @Nullable Consumer<? super JSElement> afterInsert) {
    context.commitDocument();

    final CaretModel model = context.getEditor().getCaretModel();
    // With several carets only the primary caret proceeds, so the import is added once rather than
    // once per caret.
    if (model.getCaretCount() > 1 && model.getPrimaryCaret() != model.getCurrentCaret()) return;

    final PsiElement originalElement = context.getFile().findElementAt(context.getStartOffset());
    if (originalElement != null && shouldAddImportFromCompletion(originalElement)) {
      String name = item.getLookupString();
      PsiElement psiElement = item.getPsiElement();
      ES6ImportAction action =
        ES6CreateImportUtil.createImportAction(context.getEditor(), originalElement, name, null, ES6ImportAction.DEFAULT_FILTER);
      if (psiElement instanceof JSElement) {
        action.executeFor((JSElement)psiElement, afterInsert);
      }
      else {
        action.executeForAllVariants(afterInsert);
      }
    }
  }

  /**
   * TypeScript uses a project-aware setting; JavaScript uses the application-wide auto-import
   * flag.
   */
  private static boolean shouldAddImportFromCompletion(@NotNull PsiElement element) {
    final JSApplicationSettings settings = JSApplicationSettings.getInstance();

    return DialectDetector.isTypeScript(element) ? settings.hasTSImportCompletionEffective(element.getProject())
                                                 : settings.isUseJavaScriptAutoImport();
  }

  /**
   * Performs the normal insertion, then the import. The callback runs after the import and finds
   * the element at the start offset again.
   */
  @NotNull
  public static final JSInsertHandler IMPORT_INSERT_HANDLER = new JSInsertHandler() {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      super.handleInsert(context, item);
      insertLookupItem(
        context,
        item,
        importedElement -> {
          if (importedElement == null) {
            return;
          }

          final PsiElement originalElement = context.getFile().findElementAt(context.getStartOffset());

          if (originalElement != null) {
            // An identifier token is replaced by its parent, so the check below sees the enclosing
            // reference expression.
            PsiElement toProcessPlace =
              originalElement.getNode().getElementType() == JSTokenTypes.IDENTIFIER ? originalElement.getParent() : originalElement;
            if (toProcessPlace instanceof JSReferenceExpression && toProcessPlace.isValid()) {
              // The document is committed and postponed formatting is applied before any brace
              // insertion, which runs only for items without a PSI element.
              context.commitDocument();
              PostprocessReformattingAspect.getInstance(context.getProject()).doPostponedFormatting();
              if (item.getPsiElement() == null) {
                insertBracesIfNeed(context, importedElement, toProcessPlace);
              }
            }
          }
        }
      );
    }
  };
}
