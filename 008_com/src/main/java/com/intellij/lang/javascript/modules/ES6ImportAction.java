/*
 * Finds exported JavaScript/TypeScript declarations that match a name, narrows them to one, and
 * inserts an ES6 import for it, asking the user with a popup when several remain. Lookup goes
 * through two stub indexes in getCandidates and then through the ImportElementFilter;
 * executeForAllVariants either imports the single result at once or passes it through
 * getFinalElements, which removes duplicate, nested and src library modules. During that step it
 * fills a map of module name info that the popup renderer and the unit-test selection read later.
 * When any candidate comes from a library directory, that step runs in a read action on a pooled
 * thread and comes back through TransactionGuard. NO_HINT_KEY user data is set on the context
 * while the choice is pending, and executeFor runs the insertion, the optional post-processing and
 * the file header move in that order.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeInsight.hint.QuestionAction;
import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSXHarmonyLanguageDialect;
import com.intellij.lang.javascript.ecmascript6.ES6QualifiedNamedElementRenderer;
import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.lang.javascript.frameworks.react.ReactXmlExtension;
import com.intellij.lang.javascript.inspections.FileHeaderKeeper;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.ES6DefaultAssignmentModuleIndex;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ImportAction implements QuestionAction {
  /**
   * User-data flag that setNoHintFlag writes on the context element, and on an identifier's parent
   * too: true while a selection is pending, false once the background computation has produced its
   * result.
   */
  public static final Key<Boolean> NO_HINT_KEY = Key.create("ES6.auto.import.no.hint");
  public static final ImportElementFilter DEFAULT_FILTER = new DefaultElementFilter();
  /**
   * Read from the editor only in unit-test mode to pick one of several candidates by module path
   * or container text; if it is missing, chooseElement throws an AssertionError.
   */
  public static final Key<String> NAME_TO_IMPORT = Key.create("name.for.import");
  protected final @Nullable Editor myEditor;
  protected final @Nullable String myName;
  protected final @Nullable PsiElement myContext;
  /**
   * Decides both whether the context may import at all (isValidContext) and which candidates
   * survive (filterByContext).
   */
  protected final ImportElementFilter myFilter;

  /**
   * True for a JSX tag-name token or a JSX literal expression; DefaultElementFilter then limits
   * candidates to React components.
   */
  private static boolean isJSXContext(@NotNull PsiElement context) {
    return context.getNode().getElementType() == JSTokenTypes.XML_TAG_NAME || context instanceof JSXmlLiteralExpression;
  }

  /**
   * With no editor, executeForAllVariants never shows a popup and always imports the first
   * candidate.
   */
  public ES6ImportAction(@Nullable PsiElement context, @NonNls @Nullable String name, @NotNull ImportElementFilter filter) {
    this(null, context, name, filter);
  }

  public ES6ImportAction(@Nullable Editor editor,
                         @Nullable PsiElement context,
                         @NonNls @Nullable String name,
                         @NotNull ImportElementFilter filter) {
    myContext = context;
    myEditor = editor;
    myName = name;
    myFilter = filter;
  }

  @Override
  public boolean execute() {
    executeForAllVariants();
    return true;
  }

  public void executeForAllVariants() {
    executeForAllVariants(null);
  }

  /**
   * Must run on the dispatch thread. With zero candidates it does nothing; with one candidate, or
   * with no editor, it imports directly; otherwise it narrows the list with getFinalElements and
   * imports or shows a popup.
   */
  public void executeForAllVariants(@Nullable final Consumer<? super JSElement> postProcess) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // Without a context, a name or valid PSI there is nothing to look up or to insert into.
    if (myContext == null || myName == null || !myContext.isValid()) return;
    if (!myFilter.isValidContext(myContext)) return;

    final List<JSElement> candidates = getCandidates();
    if (candidates.isEmpty()) return;

    // With no editor there is nowhere to show a popup, so the first candidate wins even when there
    // are several.
    if (candidates.size() == 1 || myEditor == null) {
      addImport(candidates, postProcess);
    }
    else {
      // Filled by getFinalElements with module-name info for CommonJS candidates; the renderer and
      // the test-mode selection read it afterwards.
      final Map<PsiElement, JSModuleNameInfo> preRenderedQNames = ContainerUtil.newHashMap();
      final Project project = myContext.getProject();
      final Collection<JSElement> elementsFromLibraries = getElementsFromLibraries(project, candidates);
      final PsiFile file = myContext.getContainingFile();
      // When no candidate sits in a library directory, the module names are computed synchronously
      // on the dispatch thread; otherwise the work is moved to a pooled thread.
      if (elementsFromLibraries.isEmpty()) {
        final List<JSElement> finalElements = getFinalElements(project, file, candidates, elementsFromLibraries, preRenderedQNames);
        if (finalElements.size() == 1) {
          // The single survivor of getFinalElements is imported, which may differ from the first
          // raw candidate when filtering removed earlier entries.
          addImport(finalElements, postProcess);
        }
        else {
          // Marks the context with NO_HINT_KEY before the popup is shown.
          setNoHintFlag(true);
          chooseElement(finalElements, preRenderedQNames, postProcess);
        }
        return;
      }
      // Computes the final list under a read action, since it may run off the dispatch thread,
      // then submits a transaction so that the PSI change or the popup happens back on the
      // dispatch thread.
      final Runnable calcModuleNamesAndShowPopupIfNecessary = () -> {
        List<JSElement> newCandidates =
          ReadAction.compute(() -> getFinalElements(project, file, candidates, elementsFromLibraries, preRenderedQNames));
        TransactionGuard.submitTransaction(project, () -> {
          setNoHintFlag(false);
          // The user may have edited the file or closed the editor while names were computed, so
          // stale results are dropped; the flag is already cleared at this point.
          if (newCandidates.isEmpty() || !myContext.isValid() || myEditor.isDisposed()) {
            return;
          }
          if (newCandidates.size() == 1) {
            final JSElement item = ContainerUtil.getFirstItem(newCandidates);
            assert item != null;
            if (!item.isValid()) return;
            final Runnable runnable = () -> executeFor(item, postProcess);
            // Wrapped in a command named "Import <name>" so the insertion can be undone as one
            // step.
            CommandProcessor.getInstance().executeCommand(item.getProject(), runnable, getName(), this);
          }
          else {
            chooseElement(newCandidates, preRenderedQNames, postProcess);
          }
        });
      };
      setNoHintFlag(true);
      // Tests run the computation on the calling thread so that results are available right away;
      // the transaction is still submitted the same way.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        calcModuleNamesAndShowPopupIfNecessary.run();
      }
      else {
        ApplicationManager.getApplication().executeOnPooledThread(calcModuleNamesAndShowPopupIfNecessary);
      }
    }
  }

  /**
   * Does nothing once the context is gone or invalid, so a late background callback cannot touch
   * dead PSI.
   */
  private void setNoHintFlag(boolean value) {
    if (myContext == null || !myContext.isValid()) {
      return;
    }
    PsiElement toSet = myContext;

    // identifiers get the flag themselves and on their parent
    if (myContext.getNode().getElementType() == JSTokenTypes.IDENTIFIER) {
      myContext.putUserData(NO_HINT_KEY, value);
      PsiElement parent = myContext.getParent();
      // When the identifier has no parent, the second write just sets the identifier's own value
      // again.
      toSet = parent == null ? toSet : parent;
    }
    toSet.putUserData(NO_HINT_KEY, value);
  }

  /**
   * Imports the first element in iteration order; callers only pass non-empty lists.
   */
  private void addImport(final List<? extends JSElement> candidates, @Nullable final Consumer<? super JSElement> postProcess) {
    final JSElement candidate = candidates.iterator().next();
    executeFor(candidate, postProcess);
  }


  /**
   * Inserts the import only: no validity check, no header handling and no post-processing. The
   * context and the name must be set.
   */
  public void executeWithoutPrepare(@NotNull JSElement candidate) {
    assert myContext != null && myName != null;
    runAction(myEditor, myName, candidate, myContext);
  }

  /**
   * The FileHeaderKeeper is built before insertion so it sees the module scope's header as it was;
   * afterwards the post-processing and the header move run together as one undo-transparent write,
   * which merges them into the import command.
   */
  public void executeFor(@NotNull final JSElement candidate, @Nullable final Consumer<? super JSElement> postProcess) {
    assert myContext != null && myName != null;
    if (!candidate.isValid() || !myContext.isValid()) return;
    final FileHeaderKeeper keeper = new FileHeaderKeeper(ES6CreateImportUtil.getExternalModuleScope(myContext));

    executeWithoutPrepare(candidate);

    if (postProcess != null || keeper.canMove()) {
      CommandProcessor.getInstance().runUndoTransparentAction(
        () -> WriteAction.run(() -> {
          if (postProcess != null) postProcess.consume(candidate);
          if (keeper.canMove()) {
            if (myEditor != null && !myEditor.isDisposed()) {
              final Document document = myEditor.getDocument();
              // Commits the editor document so that PSI and text agree before moveHeader works on
              // the tree.
              PsiDocumentManager.getInstance(candidate.getProject()).commitDocument(document);
            }
            keeper.moveHeader();
          }
        })
      );
    }
  }

  @NotNull
  public List<JSElement> getDistinctCandidatesSync() {
    if (myContext == null || myName == null || !myContext.isValid()) {
      return ContainerUtil.emptyList();
    }

    final List<JSElement> raw = getCandidates();
    if (raw.size() <= 1) return raw;

    final Project project = myContext.getProject();
    final PsiFile file = myContext.getContainingFile();
    final Collection<JSElement> elementsFromLibraries = getElementsFromLibraries(project, raw);
    return getFinalElements(project, file, raw, elementsFromLibraries, ContainerUtil.newHashMap());
  }

  @NotNull
  public List<JSElement> getCandidates() {
    if (!isContextValid(myContext) || myName == null) {
      return ContainerUtil.emptyList();
    }

    Project project = myContext.getProject();
    GlobalSearchScope scope = ES6CreateImportUtil.createSymbolToImportSearchScope(project, myContext);
    JSImportPlaceInfo info = new JSImportPlaceInfo(myContext);

    List<JSElement> candidates = ContainerUtil.newArrayList();
    List<ES6ExportSpecifier> exportSpecifiers = ContainerUtil.newArrayList();
    // External module scopes that already gave a directly exported declaration; export specifiers
    // from those scopes are skipped so the same module isn't offered twice.
    Set<PsiElement> scopesWithSpecifierExports = ContainerUtil.newHashSet();
    Processor<JSElement> processor = CommonProcessors.processAll(toProcess -> {
      // Specifiers are held back until all declarations are seen, because the skip test needs the
      // full set of scopes.
      if (toProcess instanceof ES6ExportSpecifier) {
        exportSpecifiers.add((ES6ExportSpecifier)toProcess);
        return;
      }
      if (ES6CreateImportUtil.isAvailableForImport(toProcess, info)) {
        candidates.add(toProcess);
        if (toProcess instanceof JSPsiElementBase) {
          JSPsiElementBase element = (JSPsiElementBase)toProcess;
          if (element.isExported()) {
            JSElement exportScope = ES6PsiUtil.getExportScope(element);
            if (ES6PsiUtil.isExternalModule(exportScope)) {
              scopesWithSpecifierExports.add(exportScope);
            }
          }
        }
      }
    });
    // processAll never stops early, so every indexed element under this name in scope is visited.
    StubIndex.getInstance().processElements(ES6ExportedNamesIndex.KEY, myName, project, scope, JSElement.class, processor);


    // A specifier counts only if its export scope is known, gave no direct export, and passes
    // isAcceptableExportSpecifier.
    for (ES6ExportSpecifier specifier : exportSpecifiers) {
      JSElement exportScope = ES6PsiUtil.getExportScope(specifier);
      if (exportScope != null && !scopesWithSpecifierExports.contains(exportScope)) {
        if (ES6CreateImportUtil.isAcceptableExportSpecifier(specifier)) {
          candidates.add(specifier);
        }
      }
    }

    // For a default export, an anonymous qualified-named element becomes the candidate itself, a
    // named one is skipped here, and any other exported expression adds the assignment node.
    Processor<JSExportAssignment> assignmentProcessor = CommonProcessors.processAll(toProcess -> {
      final JSElement expression = toProcess.getStubSafeElement();
      if (expression instanceof JSQualifiedNamedElement) {
        if (expression.getName() == null) {
          candidates.add(expression);
        }
      }
      else {
        candidates.add(toProcess);
      }
    });
    StubIndex.getInstance().processElements(ES6DefaultAssignmentModuleIndex.KEY, myName, project, scope, JSExportAssignment.class,
                                             assignmentProcessor);

    // The subclass hook sees the unfiltered list; the context filter runs last.
    List<JSElement> result = additionalProcessCandidates(info, candidates);
    return myFilter.filterByContext(myContext, result);
  }

  @Contract("null -> false")
  protected boolean isContextValid(@Nullable PsiElement context) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (context == null || !context.isValid()) return false;
    Project project = context.getProject();
    return !DumbService.isDumb(project) && !project.isDisposed();
  }

  @NotNull
  protected List<JSElement> additionalProcessCandidates(@NotNull JSImportPlaceInfo info, @NotNull List<JSElement> candidates) {
    return candidates;
  }

  /**
   * Code fragments import through their own API with no write action; ordinary files get the
   * import statement inserted inside a write action.
   */
  protected void runAction(@Nullable Editor editor, @NotNull String name, @NotNull JSElement elementToImport, @NotNull PsiElement place) {
    assert myContext != null;
    PsiFile containingFile = myContext.getContainingFile();
    if (containingFile instanceof JSExpressionCodeFragment) {
      ((JSExpressionCodeFragment)containingFile).importElement(elementToImport);
    }
    else {
      WriteAction.run(() -> ES6ImportPsiUtil.insertJSImport(myContext, name, elementToImport, editor));
    }
  }

  @NotNull
  protected List<JSElement> getFinalElements(@NotNull Project project,
                                             @NotNull PsiFile file,
                                             @NotNull List<JSElement> candidates,
                                             @NotNull Collection<JSElement> elementsFromLibraries,
                                             @NotNull Map<PsiElement, JSModuleNameInfo> renderedTexts) {
    if (!file.isValid() || project.isDisposed() || !project.isOpen()) {
      return ContainerUtil.emptyList();
    }
    // Example: two non-library declarations outside any external module, both with qualified name
    // ns.Foo, leave only the first.
    candidates = removeMergedElements(candidates, elementsFromLibraries);
    // A CommonJS candidate with no computable module name is dropped; every other candidate is
    // kept and gets no map entry.
    candidates = fillExternalModuleNamesAndFilterByBlacklist(renderedTexts, candidates, file);
    Map<PsiElement, JSModuleNameInfo> libraryOnlyModulesInfos = ContainerUtil.newHashMap();
    elementsFromLibraries.forEach(el -> {
      JSModuleNameInfo info = renderedTexts.get(el);
      if(info != null) {
        libraryOnlyModulesInfos.put(el, info);
      }
    });
    List<JSElement> withoutSimilar = removeSimilarModules(candidates, renderedTexts);
    List<JSElement> withoutNested = removeNestedLibraryModules(withoutSimilar, libraryOnlyModulesInfos);
    return removeSrcLibraryFiles(withoutNested, libraryOnlyModulesInfos);
  }

  private void chooseElement(@NotNull final List<? extends JSElement> candidates,
                             @NotNull final Map<PsiElement, JSModuleNameInfo> preRenderedQNames,
                             @Nullable final Consumer<? super JSElement> postProcess) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    final PsiElementProcessor<JSElement> processor = createModuleProcessor(postProcess);

    // In tests there is no popup: the candidate whose path text equals NAME_TO_IMPORT is imported.
    // With no match, or with no editor, nothing is imported.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      if (myEditor != null) {
        final String name = myEditor.getUserData(NAME_TO_IMPORT);
        if (name == null) {
          throw new AssertionError("import name must be specified for multiple candidates");
        }

        for (JSElement element : candidates) {
          final JSModuleNameInfo info = preRenderedQNames.get(element);
          // A pre-rendered module path takes precedence, and the element's container text is the
          // fallback.
          final String text = ObjectUtils.coalesce(info == null ? null : info.getPath(), JSQualifiedNamedElementRenderer.getContainerText(element));
          if (text.equals(name)) {
            processor.execute(element);
            return;
          }
        }
      }
      return;
    }
    // Outside tests this is reached only on paths where an editor exists.
    assert myEditor != null;
    if (myEditor.isDisposed()) return;
    final PsiElementListCellRenderer<JSElement> renderer = createRenderer(preRenderedQNames);
    final JSElement[] elementsArray = candidates.toArray(JSElement.EMPTY_ARRAY);
    final String title = getModuleSelectionPopupTitle();

    // The popup calls the processor with the element the user picks.
    NavigationUtil.getPsiElementPopup(elementsArray, renderer, title, processor).showInBestPositionFor(myEditor);
  }

  protected String getModuleSelectionPopupTitle() {
    return JSBundle.message("choose.class.to.import.title");
  }

  @NotNull
  public String getName() {
    // Used as the command name, so undo shows "Import <name>".
    return "Import " + myName;
  }

  @NotNull
  private PsiElementProcessor<JSElement> createModuleProcessor(@Nullable final Consumer<? super JSElement> postProcess) {
    return new PsiElementProcessor<JSElement>() {
      @Override
      public boolean execute(@NotNull final JSElement element) {
        CommandProcessor.getInstance().executeCommand(element.getProject(), () -> {
          if (myContext == null || !myContext.isValid() || !element.isValid()) return;
          assert myName != null;
          executeFor(element, postProcess);
        }, getName(), this);
        return false;
      }
    };
  }

  @NotNull
  protected PsiElementListCellRenderer<JSElement> createRenderer(@NotNull final Map<PsiElement, JSModuleNameInfo> preRenderedQNames) {
    return new ES6QualifiedNamedElementRenderer<JSElement>() {
      @Override
      protected String getContainerText(final JSElement element, final String name) {
        final JSModuleNameInfo info = preRenderedQNames.get(element);
        if (info != null) {
          final String preRenderedQName = info.getPath();
          if (!StringUtil.isEmpty(preRenderedQName)) {
            return "(" + preRenderedQName + ")";
          }
        }
        return super.getContainerText(element, name);
      }
    };
  }

  /**
   * Needs read access and keeps the input order. Only CommonJS module files are tested; their
   * module name info is stored in renderedText under the candidate.
   */
  private static List<JSElement> fillExternalModuleNamesAndFilterByBlacklist(@NotNull Map<PsiElement, JSModuleNameInfo> renderedText,
                                                                             @NotNull final Collection<? extends JSElement> candidates,
                                                                             @NotNull final PsiFile file) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    List<JSElement> filtered = ContainerUtil.newArrayList();
    for (JSElement candidate : candidates) {
      PsiFile candidateFile = candidate.getContainingFile();
      if (candidateFile instanceof JSFile && ((JSFile)candidateFile).isCommonJSModule()) {
        final JSModuleNameInfo nameToModule = ES6CreateImportUtil.getExternalFileModuleName(candidate, file, true);
        if (nameToModule != null) {
          filtered.add(candidate);
          renderedText.put(candidate, nameToModule);
        }
      }
      else {
        filtered.add(candidate);
      }
    }

    return filtered;
  }

  /**
   * Rejects qualified references. Every resolve result must be a JSResolveResult that is not
   * valid, and its problem key is compared with three listed keys. With no results at all the loop
   * never runs and the reference counts as acceptable.
   */
  private static boolean checkReferenceExpressionAcceptable(@NotNull JSReferenceExpression referenceExpression) {
    if (referenceExpression.getQualifier() != null) return false;
    final ResolveResult[] results = referenceExpression.multiResolve(false);
    for (ResolveResult result : results) {
      if (!(result instanceof JSResolveResult) || result.isValidResult()) {
        return false;
      }
      String key = ((JSResolveResult)result).getResolveProblemKey();
      if (key != "javascript.element.need.to.be.imported" &&
          key != "javascript.element.need.to.be.exported" &&
          key != "javascript.element.need.to.be.included.to.config") {
        return false;
      }
    }
    return true;
  }

  /**
   * Pluggable policy: isValidContext gates the whole action, and filterByContext trims the
   * candidate list after lookup.
   */
  public interface ImportElementFilter {
    @NotNull
    List<JSElement> filterByContext(@NotNull PsiElement context, @NotNull List<JSElement> result);

    boolean isValidContext(@NotNull final PsiElement context);
  }

  /**
   * Outside JSX it changes nothing; in JSX it keeps only possible React components whose export
   * scope is an external module.
   */
  public static class DefaultElementFilter implements ImportElementFilter {
    @NotNull
    @Override
    public List<JSElement> filterByContext(@NotNull PsiElement context, @NotNull List<JSElement> result) {
      if (result.isEmpty()) return result;
      // in JSX only exported React components can be imported
      if (isJSXContext(context)) {
        return ContainerUtil.filter(result, el -> {
          if (!ReactXmlExtension.isPossibleReactComponent(el)) return false;
          JSElement scope = ES6PsiUtil.getExportScope(el);
          if (scope == null) return false;
          return ES6PsiUtil.isExternalModule(scope);
        });
      }
      return result;
    }

    @Override
    public boolean isValidContext(@NotNull PsiElement context) {
      // A JSX context is valid unless its enclosing literal's references are all resolved or
      // empty; with no enclosing literal it is always valid.
      if (isJSXContext(context)) {
        JSXmlLiteralExpression expression = PsiTreeUtil.getParentOfType(context, JSXmlLiteralExpression.class, false);
        if (expression != null) {
          return !JSXHarmonyLanguageDialect.areReferencesResolvedOrEmpty(expression);
        }
        return true;
      }
      // Any context that is not a reference expression is accepted.
      return !(context instanceof JSReferenceExpression) || checkReferenceExpressionAcceptable((JSReferenceExpression)context);
    }
  }

  @NotNull
  private static Collection<JSElement> getElementsFromLibraries(@NotNull final Project project,
                                                                @NotNull final Collection<? extends JSElement> candidates) {
    List<JSElement> list = ContainerUtil.filter(candidates, candidate -> {
      PsiFile file = candidate.getContainingFile();
      if (file instanceof JSFile && ((JSFile)file).isCommonJSModule()) {
        VirtualFile fileToSearch = file.getVirtualFile();
        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);
        if (virtualFile == null) return false;
        Pair<VirtualFile, VirtualFile> parentLibraryDirectory =
          ES6CreateImportUtil.findParentLibraryDirectory(project, fileToSearch, JSLibraryUtil.LIBRARY_DIR_NAMES);
        if (parentLibraryDirectory != null) {
          return true;
        }

      }
      return false;
    });
    return list;
  }

  @NotNull
  private static List<JSElement> removeMergedElements(@NotNull List<JSElement> candidates,
                                                      @NotNull Collection<JSElement> elementsFromLibraries) {
    final Set<String> qNames = ContainerUtil.newHashSet();
    final Set<JSElement> toRemove = ContainerUtil.newHashSet();
    for (JSElement candidate : candidates) {
      if (elementsFromLibraries.contains(candidate)) {
        continue;
      }
      String qName = JSQualifiedNamedElementRenderer.getQualifiedName(candidate);
      if (!StringUtil.isEmpty(qName)) {
        PsiElement module = ES6PsiUtil.findExternalModule(candidate);
        if (module == null) {
          if (!qNames.add(qName)) {
            toRemove.add(candidate);
          }
        }
      }
    }

    // Returns the same list instance when nothing was removed.
    if(toRemove.isEmpty()) {
      return candidates;
    }
    return ContainerUtil.filter(candidates, el -> !toRemove.contains(el));
  }

  @NotNull
  private static List<JSElement> removeSimilarModules(@NotNull final List<JSElement> candidates,
                                                      @NotNull final Map<PsiElement, JSModuleNameInfo> calculatedModules) {
    if(calculatedModules.isEmpty() || calculatedModules.size() == 1) return candidates;
    final Set<PsiElement> toRemove = ContainerUtil.newHashSet();
    final Set<Map.Entry<PsiElement, JSModuleNameInfo>> entries = calculatedModules.entrySet();
    final Set<String> uniqueModuleNamesForSymbols = ContainerUtil.newHashSet();
    final Set<String> uniqueModuleNamesForModules = ContainerUtil.newHashSet();
    entries.forEach(entry -> {
      final JSModuleNameInfo moduleInfo = entry.getValue();
      final PsiElement elementToImport = entry.getKey();

      final String pathText = moduleInfo.getModuleName();
      if (!StringUtil.isEmpty(pathText)) {
        if(elementToImport instanceof TypeScriptModule) {
          if(!uniqueModuleNamesForModules.add(pathText)) {
            toRemove.add(elementToImport);
          }
        } else if(!uniqueModuleNamesForSymbols.add(pathText)) {
          toRemove.add(elementToImport);
        }
      }
    });

    return StreamEx.of(candidates).filter(el -> !toRemove.contains(el)).toList();
  }

  @NotNull
  private static List<JSElement> removeNestedLibraryModules(@NotNull List<JSElement> candidates,
                                                            @NotNull Map<PsiElement, JSModuleNameInfo> calculatedModules) {
    if(candidates.size() <= 1) return candidates;
    final List<VirtualFile> rootPackages = StreamEx.of(calculatedModules.values())
      .map(el -> el.getModuleFileOrDirectory())
      .filter(el -> el.findChild("package.json") != null)
      .toList();
    if(rootPackages.isEmpty()) return candidates;

    return StreamEx.of(candidates)
      .filter(el -> {
        final JSModuleNameInfo moduleInfo = calculatedModules.get(el);
        if(moduleInfo == null) return true;
        final VirtualFile moduleFileOrDirectory = moduleInfo.getModuleFileOrDirectory();
        if(!moduleFileOrDirectory.isDirectory()) return true;
        return rootPackages.stream().noneMatch(root -> VfsUtilCore.isAncestor(root, moduleFileOrDirectory, true));
      })
      .toList();
  }

  @NotNull
  private static List<JSElement> removeSrcLibraryFiles(@NotNull List<JSElement> candidates,
                                                       @NotNull Map<PsiElement, JSModuleNameInfo> calculatedModules) {
    if (candidates.size() <= 1) return candidates;
    List<JSElement> newCandidates = ContainerUtil.filter(candidates, candidate -> {
      JSModuleNameInfo info = calculatedModules.get(candidate);
      if (info == null) return true;
      String path = info.getModuleName();
      return !path.contains("/src/");
    });
    return newCandidates.size() > 0 ? newCandidates : candidates;
  }

}
