/*
 * Runs the JavaScript inline refactoring for functions and variables. It resolves the chosen
 * element, builds kind-specific settings and, when needed, asks whether to inline one occurrence
 * or all, then rewrites usages inside one write command. Control goes from inlineElement through
 * prepareInlineElement, which validates the usages and shows the dialog, to createInliner. The
 * resulting Inliner checks every reference for conflicts before any edit, replaces usages, adds
 * imports for usages in other modules and deletes the declaration only when all occurrences were
 * inlined. Settings carries the lazily computed usage list from preparation to execution, so the
 * reference search is not repeated once it has completed.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.presentable.Capitalization;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.HighlightingUtils;
import com.intellij.lang.javascript.refactoring.JSRefactoringSettings;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringConflictsUtil;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.inline.GenericInlineHandler;
import com.intellij.refactoring.inline.InlineOptionsDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInlineHandler extends InlineActionHandler {
  /**
   * When true, prepareInlineElement returns after highlighting without the options dialog. The
   * single-or-all choice then stays as Settings set it, which is single mode exactly when the
   * action was invoked on a reference.
   */
  private final boolean mySuppressDialog;

  public JSInlineHandler(boolean suppressDialog) {
    mySuppressDialog = suppressDialog;
  }

  public JSInlineHandler() {
    this(false);
  }

  @Override
  public boolean isEnabledForLanguage(Language l) {
    // isKindOf also accepts dialects derived from the JavaScript language, not just JavaScript
    // itself.
    return l.isKindOf(JavascriptLanguage.INSTANCE);
  }

  @Override
  public boolean canInlineElement(final PsiElement element) {
    // Any JavaScript PSI element is accepted here. Unsupported kinds are filtered later, where
    // getSettingsForElement or createInliner returns null and inlineElement stops.
    return element instanceof JSElement;
  }

  @Override
  public void inlineElement(Project project, Editor editor, PsiElement element) {
    // This is the reference under the caret, or null without an editor. It drives the
    // single-occurrence mode and decides whether the action counts as invoked on a reference.
    final PsiReference invocationReference = editor != null ? TargetElementUtil.findReference(editor) : null;

    final PsiElement elementToInline = adjustElementToInline(element);

    Settings settings = prepareInlineElement(elementToInline, editor, invocationReference);
    if (settings==null) return;

    Inliner inliner = createInliner(settings, elementToInline);
    if (inliner == null) return;

    // Settings start in single-reference mode only when invokedOnReference is true, and that
    // requires a non-null invocationReference, so the singleton gets the caret reference.
    Collection<? extends PsiReference> allReferences = settings.isOnlyOneReferenceToInline() ?
              Collections.singleton(invocationReference) :
              settings.getUsages();

    // Conflicts for every reference are gathered before anything is edited, so a cancelled
    // conflicts dialog leaves the code untouched.
    final MultiMap<PsiElement,String> conflicts = new MultiMap<PsiElement, String>();
    for (PsiReference reference : allReferences) {
      inliner.checkConflicts(reference, conflicts);
    }

    if (!BaseRefactoringProcessor.processConflicts(project, conflicts)) return;

    final List<PsiElement> toCheckForReadonly = ContainerUtil.mapNotNull(allReferences, (Function<PsiReference, PsiElement>)psiReference -> psiReference.getElement());
    if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(project, toCheckForReadonly, true)) return;

    // A fallback name, used only in the undoable command's title.
    String elementName = elementToInline instanceof PsiNamedElement? ((PsiNamedElement)elementToInline).getName() : "element";

    // Replacing usages rewrites the PSI. The smart pointer re-finds the declaration afterwards and
    // yields null if it is gone, in which case deletion is skipped.
    final SmartPsiElementPointer<PsiElement> pointer =SmartPointerManager.createPointer(elementToInline);

    WriteCommandAction.runWriteCommandAction(
      project, RefactoringBundle.message("inline.command", elementName), null,
      () -> {

        // References are processed depth-first and right to left, so replacing one reference does
        // not shift or invalidate those still waiting. In f(f(x)), for example, the inner call is
        // inlined before the outer one.
        PsiReference[] references = GenericInlineHandler.sortDepthFirstRightLeftOrder(allReferences);

        // A set, so each touched file has its imports optimized once however many usages it held.
        Set<PsiFile> filesToOptimizeImports = new HashSet<>();

        for (UsageInfo usage : ContainerUtil.map(references, (Function<PsiReference, UsageInfo>)psiReference -> new UsageInfo(psiReference))) {
          // inlineUsage returns null for skipped references, such as non-expression or self
          // references, so their files are not collected.
          PsiElement inlined = inliner.inlineUsage(usage);
          if (inlined != null) {
            filesToOptimizeImports.add(inlined.getContainingFile());
          }
        }

        for(PsiFile file:filesToOptimizeImports) {
          ES6CreateImportUtil.optimizeImports(file);
        }

        if (! settings.isOnlyOneReferenceToInline()) {
          // Commits the editor's document so the PSI matches the text before the declaration is
          // located and deleted.
          if (editor != null) PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          PsiElement declaration = pointer.getElement();
          if (declaration != null) {
            inliner.removeDefinition(declaration);
          }
        }
      }
    );
  }

  @NotNull
  private static PsiElement adjustElementToInline(@NotNull PsiElement element) {
    // In a shorthand property such as {a}, the property stands for the variable a, so the resolved
    // declaration is inlined instead. If resolution fails or yields an unnamed element, the
    // property itself is kept.
    if (element instanceof ES6Property && ((ES6Property)element).isShorthanded()) {
      final JSExpression value = ((ES6Property)element).getValue();

      if (value instanceof JSReferenceExpression) {
        final PsiElement resolve = ((JSReferenceExpression)value).resolve();
        if (resolve instanceof JSNamedElement) {
          return resolve;
        }
      }
    }

    return element;
  }

  @Nullable
  protected final Settings prepareInlineElement(@NotNull PsiElement element, final Editor editor, @Nullable PsiReference invocationReference) {

    // The search is deferred, so getSettingsForElement can reject an element before any usages are
    // searched.
    NotNullLazyValue<Collection<PsiReference>> elementUsages = getDeferredUsagesForElement(element);

    final Settings settings = getSettingsForElement(element, editor, invocationReference, elementUsages);
    if (settings == null) return null;

    // The first getValue runs the search under a progress dialog. Cancelling it throws
    // ProcessCanceledException out of this method.
    int occurenceCount = elementUsages.getValue().size();
    if (occurenceCount == 0) {
      showErrorHint(element, editor, JSBundle.message("javascript.inline.element.is.not.used", new JSNamedElementPresenter(element, Capitalization.UpperCase).describeWithShortName()));
      return null;
    }

    // One JSX usage anywhere rejects the whole refactoring, even when only the caret occurrence
    // would be inlined.
    if (ContainerUtil.find(elementUsages.getValue(), psiReference -> psiReference.getElement() instanceof JSXmlLiteralExpression) != null) {
      showErrorHint(element, editor, JSBundle.message("javascript.refactoring.cannot.inline.jsx.usage"));
      return null;
    }

    // In unit tests, highlighting and the dialog are skipped, and the settings are returned as the
    // kind-specific handler built them.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return settings;
    }

    if (editor != null) {
      List<PsiReference> referencesToHighlightFromCurrentEditor = new ArrayList<>();
      // Only usages in the editor's own file are highlighted. Injected fragments are compared
      // through their host file, which getVirtualFile supplies.
      VirtualFile file = getPhysicalFileOfEditor(editor);
      for (PsiReference ref : elementUsages.getValue()) {
        if (Comparing.equal(file, getVirtualFile(ref.getElement().getContainingFile()))) {
          referencesToHighlightFromCurrentEditor.add(ref);
        }
      }
      settings.highlightUsages(editor, referencesToHighlightFromCurrentEditor);
    }

    if (mySuppressDialog) {
      return settings;
    }

    String title;
    JSNamedElementPresenter presenter = new JSNamedElementPresenter(element, Capitalization.EachWordUpperCase);
    title = JSBundle.message("javascript.refactoring.inline.dialog.title", presenter.describeElementKind());

    String kind = new JSNamedElementPresenter(element).describeElementKind();
    // The count is spelled out with pluralize: 3 becomes "3 occurrences" and 1 becomes "1
    // occurrence".
    String alltext = JSBundle.message("javascript.refactoring.inline.all.message", kind, occurenceCount + " " + StringUtil.pluralize("occurrence", occurenceCount));
    String thistext = JSBundle.message("javascript.refactoring.inline.this.only", kind);
    final JSInlineOptionsDialog dialog = new JSInlineOptionsDialog(element, title, alltext, thistext, presenter.describeWithShortName(),
                                                                   settings.isInvokedOnReference());

    // Cancelling aborts the refactoring. Otherwise the dialog's radio choice overrides the initial
    // single-or-all mode.
    if (!dialog.showAndGet()) return null;
    settings.setOneRefToInline(dialog.isInlineThisOnly());

    return settings;
  }

  @Nullable
  protected Settings getSettingsForElement(@NotNull final PsiElement element,
                                           final Editor editor,
                                           @Nullable PsiReference invocationReference,
                                           NotNullLazyValue<Collection<PsiReference>> elementUsages) {
    // A class referenced as the callee of a call expression would mean inlining a constructor,
    // which is refused with an error.
    if (element instanceof JSClass &&
        invocationReference != null &&
        invocationReference.getElement() instanceof JSReferenceExpression &&
        invocationReference.getElement().getParent() instanceof JSCallExpression) {
      JSFunctionInliner.inlineFunctionProblem(JSBundle.message("javascript.refactoring.cannot.inline.constructor"), editor, element.getProject());
      return null;
    }

    // The action counts as invoked on a reference only when the caret reference is not the
    // declaration's own name. A reference that is not a JSReferenceExpression always counts.
    boolean invokedOnReference = invocationReference != null && (!(invocationReference instanceof JSReferenceExpression) || !JSResolveUtil.isSelfReference((JSReferenceExpression)invocationReference));

    // Function-yielding elements are checked before variables, in the same order as createInliner.
    // That keeps the settings kind matched to the inliner kind, which matters because
    // createInliner casts variable settings to JSVarOrFieldInliner.MySettings.
    JSFunction function = JSPsiImplUtils.getPossibleFunction(element);
    if (function != null) {
      return JSFunctionInliner.handleFunction(function, editor, invokedOnReference, elementUsages);
    }

    if (element instanceof JSVariable) {
      return JSVarOrFieldInliner.handleVariable((JSVariable)element, editor, invocationReference, elementUsages, invokedOnReference);
    }

    // Any other element kind yields null, and inlineElement then stops without a message.
    return null;
  }

  @NotNull
  private static NotNullLazyValue<Collection<PsiReference>> getDeferredUsagesForElement(@NotNull final PsiElement element) {


    return new NotNullLazyValue<Collection<PsiReference>>() {
      @Override
      @NotNull
      protected Collection<PsiReference> compute() {
        final Collection<PsiReference> referenceCollection = new ArrayList<>();
        boolean completed = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
          // The search runs on a background thread under the progress dialog, so the use scope is
          // read inside a read action.
          final SearchScope useScope = ReadAction.compute(() -> element.getUseScope());

          ReferencesSearch.search(element, useScope).forEach(psiReference -> {
              // References whose element is a direct child of the declaration are dropped, as are
              // references isInlinableReference rejects.
              if (psiReference.getElement().getParent() != element && isInlinableReference(psiReference)) {
                referenceCollection.add(psiReference);
              }
              // Returning true keeps the search going through every result.
              return true;
            });
        }, JSBundle.message("javascript.refactoring.searching.usages"), true, element.getProject());

        // A cancelled search throws instead of returning a partial list, which would otherwise be
        // cached and inlined.
        if (!completed) throw new ProcessCanceledException();

        return referenceCollection;
      }
    };
  }

  static void showErrorHint(@NotNull PsiElement element, @Nullable final Editor editor, @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(element.getProject(), editor, message, "Inline", null);
  }

  public static boolean isInlinableReference(PsiReference psiReference) {
    // Soft text references and references sitting in import or export declaration parts are not
    // rewritten.
    return !(psiReference instanceof JSTextReference && psiReference.isSoft()) && !(psiReference.getElement() instanceof ES6ImportExportDeclarationPart);
  }

  static VirtualFile getPhysicalFileOfEditor(Editor editor) {
    final PsiFile psifile = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());

    return getVirtualFile(psifile);
  }

  /**
   * An injected fragment's window file is replaced by its delegate, so references inside
   * injections compare equal to the editor's physical file.
   */
  static VirtualFile getVirtualFile(PsiFile psifile) {
    VirtualFile file = psifile.getVirtualFile();
    if (file instanceof VirtualFileWindow) {
      file = ((VirtualFileWindow) file).getDelegate();
    }
    return file;
  }

  @Nullable
  protected Inliner createInliner(@NotNull Settings settings, @NotNull PsiElement elementToInline) {
    // Must use the same kind order as getSettingsForElement, because the settings object passed in
    // was built by that kind's handler.
    JSFunction function = JSPsiImplUtils.getPossibleFunction(elementToInline);

    if (function != null) {
      return new JSFunctionInliner(elementToInline, function);
    }

    if (elementToInline instanceof JSVariable) {
      return new JSVarOrFieldInliner((JSVariable)elementToInline, (JSVarOrFieldInliner.MySettings)settings);
    }

    return null;
  }

  /**
   * Per-kind strategy for rewriting one usage. Subclasses supply doInlineUsage, and the base class
   * handles conflict checks, ES6 import bookkeeping and removal of the declaration.
   */
  abstract static class Inliner {
    @NotNull private final PsiElement myDeclaration;
    /**
     * Computed once from the declaration at construction, before any usage is rewritten, and
     * shared by every usage through getReferenceExpressionsInfo.
     */
    @NotNull private final ES6ReferenceExpressionsInfo myReferenceExpressionsInfo;
    /**
     * The module found for the declaration. It is compared with each usage's module to decide
     * whether imports must be added there.
     */
    @Nullable private final PsiElement myDeclarationModule;

    protected Inliner(@NotNull PsiElement declaration) {
      myDeclaration = declaration;

      myDeclarationModule = ES6PsiUtil.findExternalModule(declaration);
      myReferenceExpressionsInfo = ES6ReferenceExpressionsInfo.getInfo(declaration);
    }

    protected void checkConflicts(@NotNull PsiReference reference, @NotNull MultiMap<PsiElement,String> conflicts) {
      PsiElement referenceElement = reference.getElement();
      // Only non-self reference expressions are checked, the same filter inlineUsage applies
      // before rewriting.
      if (!(referenceElement instanceof JSReferenceExpression) || JSResolveUtil.isSelfReference(referenceElement)) return;
      // Class members also get accessibility conflicts at each usage site.
      if (myDeclaration instanceof JSAttributeListOwner && JSUtils.isMember(myDeclaration)) {
        JSRefactoringConflictsUtil.checkClassMemberAccessibilityConflicts(reference.getElement(), (JSAttributeListOwner)myDeclaration, JSVisibilityUtil.DEFAULT_OPTIONS, conflicts);
      }
      if (myDeclaration instanceof JSQualifiedNamedElement) {
        checkES6ModuleConflicts(getReferenceExpressionsInfo(referenceElement),
                                (JSQualifiedNamedElement)myDeclaration,
                                ES6PsiUtil.findExternalModule(referenceElement),
                                conflicts);
      }
    }

    @Nullable
    final PsiElement inlineUsage(@NotNull UsageInfo usage) {
      PsiElement usageElement = usage.getElement();

      if (!(usageElement instanceof JSReferenceExpression) || JSResolveUtil.isSelfReference(usageElement)) return null;
      // The usage's module is captured before doInlineUsage, because the reference element is
      // replaced and no longer usable afterwards.
      PsiElement usageModule = ES6PsiUtil.findExternalModule(usageElement);
      PsiElement replaced = doInlineUsage((JSReferenceExpression)usageElement);

      // Imports are added only when the usage lies in a module other than the declaration's. A
      // usage with no module found gets none.
      if (replaced != null && usageModule != null && !usageModule.isEquivalentTo(myDeclarationModule)) {
        ES6CreateImportUtil.addRequiredImports(getReferenceExpressionsInfo(usageElement), usageModule);
      }
      return replaced;
    }

    @Nullable
    abstract PsiElement doInlineUsage(@NotNull JSReferenceExpression usageElement);

    @NotNull
    protected ES6ReferenceExpressionsInfo getReferenceExpressionsInfo(@NotNull PsiElement referenceElement) {
      return myReferenceExpressionsInfo;
    }

    void removeDefinition(@NotNull  PsiElement element) {
      deleteElementWithReformat(element);
    }
  }

  static void checkES6ModuleConflicts(@NotNull
                                      final ES6ReferenceExpressionsInfo info,
                                      @NotNull
                                      final JSQualifiedNamedElement member,
                                      @Nullable
                                      PsiElement usageModule,
                                      @NotNull
                                      final MultiMap<PsiElement,String> conflicts) {

    // No import conflicts can arise when the usage is in the same module as the member.
    if (usageModule == ES6PsiUtil.findExternalModule(member)) return;

    // The predicate marks names declared inside the member itself, so those are treated separately
    // from names that must be reachable at the usage site.
    ES6ReferenceExpressionsInfo.addValidations(info, member, candidate -> PsiTreeUtil.isAncestor(member, candidate, false), conflicts);
  }

  static void deleteElementWithReformat(@NotNull PsiElement element) {
    // The fixer is created before the delete so it captures the surrounding range, then reformats
    // it with the whitespace on both sides left as it was.
    final FormatFixer replacedCodeBlockFormatFixer = FormatFixer.create(element, FormatFixer.Mode.InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact);
    element.delete();
    replacedCodeBlockFormatFixer.fixFormat();
  }

  /**
   * Shared between prepareInlineElement and inlineElement. It holds the single-or-all choice and
   * the deferred usage list.
   */
  protected static class Settings {
    private final NotNullLazyValue<Collection<PsiReference>> myDeferredUsages;
    private boolean myOneRefToInline;
    private final boolean myInvokedOnReference;

    public Settings(NotNullLazyValue<Collection<PsiReference>> deferredUsages, boolean invokedOnReference) {
      myDeferredUsages = deferredUsages;
      myInvokedOnReference = invokedOnReference;
      // Single-reference mode starts on exactly when the action was invoked on a reference. The
      // dialog may change it later.
      myOneRefToInline = invokedOnReference;
    }

    public boolean isOnlyOneReferenceToInline() {
      return myOneRefToInline;
    }

    public void setOneRefToInline(boolean oneRefToInline) {
      myOneRefToInline = oneRefToInline;
    }

    public void highlightUsages(Editor editor, Collection<PsiReference> refs) {
      List<PsiElement> refsToHighlight = new ArrayList<>();
      for (PsiReference ref : refs) {
        refsToHighlight.add(ref.getElement());
      }
      Project project = editor.getProject();
      // The elements are highlighted in the editor, and the user is then told how the highlighting
      // can be removed.
      HighlightingUtils.doHighlightOccurences(project, editor, new HighlightingUtils.PsiElementsOccurrenceInfoSource(PsiUtilCore.toPsiElementArray(refsToHighlight)),
                                              false);
      HighlightingUtils.informThatHighlightingCanbeRemoved(project);
    }

    @NotNull
    public Collection<PsiReference> getUsages() {
      // May trigger the reference search on the first call if preparation never evaluated the lazy
      // value.
      return myDeferredUsages.getValue();
    }

    public boolean isInvokedOnReference() {
      return myInvokedOnReference;
    }
  }

  private static class JSInlineOptionsDialog extends InlineOptionsDialog {

    private final String myInlineAllText;
    private final String myInlineThisText;
    private final String myNameLabelText;

    protected JSInlineOptionsDialog(final PsiElement element,
                                    final String title,
                                    final String inlineAllText,
                                    final String inlineThisText,
                                    final String nameLabelText,
                                    boolean isInvokedOnReference) {
      super(element.getProject(), true, element);
      myInlineAllText = inlineAllText;
      myInlineThisText = inlineThisText;
      myNameLabelText = nameLabelText;
      myInvokedOnReference = isInvokedOnReference;
      setTitle(title);
      init();
    }

    @Override
    protected String getNameLabelText() {
      return myNameLabelText;
    }

    @Override
    protected String getBorderTitle() {
      return "Inline";
    }

    @Override
    protected String getInlineAllText() {
      return myInlineAllText;
    }

    @Override
    protected String getInlineThisText() {
      return myInlineThisText;
    }

    @Override
    protected boolean isInlineThis() {
      // The default radio selection comes from the persisted project-wide refactoring setting.
      return JSRefactoringSettings.getInstance().INLINE_THIS;
    }

    @Override
    protected void doAction() {
      JSRefactoringSettings settings = JSRefactoringSettings.getInstance();
      // The preference is saved only when both options were selectable, so a choice forced by a
      // disabled option does not overwrite it.
      if (myRbInlineThisOnly.isEnabled() && myRbInlineAll.isEnabled()) {
        settings.INLINE_THIS = isInlineThisOnly();
      }
      close(DialogWrapper.OK_EXIT_CODE);
    }

    @Override
    protected boolean hasHelpAction() {
      // No help
      return false;
    }

    @Override
    protected boolean hasPreviewButton() {
      // No preview
      return false;
    }

  }
}
