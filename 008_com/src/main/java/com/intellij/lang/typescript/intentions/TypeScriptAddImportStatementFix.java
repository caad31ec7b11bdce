/*
 * Offers a quick fix that adds a TypeScript/ES6 import for an unresolved name at a PSI element,
 * plus an "import all" companion that walks the enclosing export scope and imports every
 * unresolved name that has exactly one candidate. Every path builds an ES6ImportAction through
 * createAction, and that action's candidates decide availability, hint display and execution. The
 * overridden executeFor clears the volatile myNeedHint flag, so once any import from this fix
 * runs, showHint stops offering a popup. When a run-action shortcut is bound, the hint advertises
 * it and binds an action to the editor that triggers import-all until the hint hides.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInsight.daemon.impl.DaemonTooltipWithActionRendererKt;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.HintAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSXHarmonyLanguageDialect;
import com.intellij.lang.javascript.ecmascript6.ES6QualifiedNamedElementRenderer;
import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.modules.ES6ImportAction;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.javascript.validation.TypeScriptReferenceChecker;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.ui.LightweightHint;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works as a problem-descriptor fix and as an editor intention with a popup hint; neither entry
 * point starts in a write action, so invocation is not wrapped in one by the framework.
 */
public class TypeScriptAddImportStatementFix extends LocalQuickFixOnPsiElement implements HintAction, HighPriorityAction {
  /**
   * Unresolved identifier to import; import-all compares it with the names it imported to decide
   * whether to fall back to this fix's own invoke.
   */
  @Nullable private final String myName;
  /**
   * Filter for actions built from this fix's own context; showHint also asks it whether the start
   * element is still a valid context.
   */
  private final ES6ImportAction.ImportElementFilter myFilter;
  /**
   * Volatile so that a clear made by disableHint from an executed action is visible to a later
   * showHint call, even from another thread.
   */
  protected volatile boolean myNeedHint;

  public TypeScriptAddImportStatementFix(@Nullable String name, @NotNull PsiElement context, boolean needHint,
                                         @NotNull ES6ImportAction.ImportElementFilter filter) {
    super(context);
    myName = name;
    myNeedHint = needHint;
    myFilter = filter;
  }

  public TypeScriptAddImportStatementFix(@Nullable String name, @NotNull PsiElement context, boolean needHint) {
    // Uses the default element filter.
    this(name, context, needHint, new ES6ImportAction.DefaultElementFilter());
  }

  public TypeScriptAddImportStatementFix(@Nullable String name, @NotNull PsiElement context) {
    // Hint is enabled unless a caller asks otherwise.
    this(name, context, true);
  }

  @NotNull
  @Override
  public @Nls String getText() {
    return getFamilyName();
  }

  @NotNull
  @Override
  public @Nls String getFamilyName() {
    return getActionName();
  }

  /**
   * Called only from the executeFor override in createAction, so any executed import silences
   * further hints from this fix.
   */
  private void disableHint() {
    myNeedHint = false;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Builds a fresh action and recomputes candidates on every check; nothing is cached between
    // calls.
    Collection<JSElement> candidates = getCandidates(editor);
    return !candidates.isEmpty();
  }

  @NotNull
  protected ES6ImportAction.ImportElementFilter getFilter() {
    return myFilter;
  }

  @Nullable
  private String getImportedName() {
    return myName;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // Delegates entirely to the action built for this editor; choosing among several candidates is
    // left to ES6ImportAction.
    createAction(editor).execute();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // This path has no editor and cannot ask the user, so it imports only when there is exactly
    // one candidate and does nothing for zero or several.
    ES6ImportAction action = createAction(null);
    Collection<JSElement> candidates = action.getCandidates();
    if (candidates.size() == 1) {
      action.execute();
    }
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  public ImportAllQuickFix createImportAllFix() {
    return new ImportAllQuickFix();
  }

  /**
   * Non-static so it can read the outer fix's start element and name and reuse its createAction
   * and invoke.
   */
  private class ImportAllQuickFix implements LocalQuickFix, IntentionAction {

    @Override
    @NotNull
    public @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    public @Nls(capitalization = Nls.Capitalization.Sentence) String getFamilyName() {
      return getImportAllActionName();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // Availability depends only on the outer fix's own name having a candidate, not on the other
      // unresolved names in the scope.
      return getCandidates(editor).size() >= 1;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PsiElement element = getStartElement();
      if (element == null || !element.isValid()) {
        return;
      }

      // The export scope is the root of the walk; an element outside any such scope gets no
      // import-all.
      JSElement scope = ES6PsiUtil.getExportScope(element);
      if (scope == null) {
        return;
      }
      // Maps each unresolved name to the first element found for it; putIfAbsent means a second
      // unresolved "Foo" is ignored and the first one becomes the import context.
      Map<String, PsiElement> nameToElement = ContainerUtil.newHashMap();

      scope.accept(new JSRecursiveWalkingElementVisitor() {
        @Override
        public void visitJSReferenceExpression(JSReferenceExpression node) {
          if (isAcceptableUnresolvedReference(node)) {
            nameToElement.putIfAbsent(node.getReferenceName(), node);
          }
          // Recurses after recording, so references nested inside this one are still visited.
          super.visitJSReferenceExpression(node);
        }

        @Override
        public void visitJSLiteralExpression(JSLiteralExpression node) {
          if (isAcceptableUnresolvedJSXLiteral(node)) {
            // The tag-name token, not the whole JSX literal, is used as the import context; a
            // literal without one is skipped.
            final ASTNode nameElement = node.getNode().findChildByType(JSTokenTypes.XML_TAG_NAME);
            final PsiElement jsxNameNode = nameElement == null ? null : nameElement.getPsi();
            if (jsxNameNode != null) {
              nameToElement.putIfAbsent(node.getName(), jsxNameNode);
            }
          }
          super.visitJSLiteralExpression(node);
        }
      });

      Set<String> imported = ContainerUtil.newHashSet();
      nameToElement.forEach((name, el) -> {
        // Replaces the default context check with a bare validity check for the per-name actions.
        ES6ImportAction action = createAction(editor, el, name, new ES6ImportAction.DefaultElementFilter() {
          @Override
          public boolean isValidContext(@NotNull PsiElement context) {
            return context.isValid();
          }
        });
        // Names with zero or several distinct candidates are skipped, so the batch never needs to
        // prompt the user.
        List<JSElement> candidates = action.getDistinctCandidatesSync();
        if (candidates.size() == 1) {
          imported.add(name);
          // The overridden executeFor also clears the outer fix's hint flag.
          action.executeFor(Objects.requireNonNull(ContainerUtil.getFirstItem(candidates)), null);
        }
      });

      // If the fix's own name was not imported, for example because it had two candidates, the
      // regular invoke runs for it so the action can handle the choice.
      if (myName != null && !imported.contains(myName)) {
        TypeScriptAddImportStatementFix.this.invoke(project, editor, file);
      }
    }

    private boolean isAcceptableUnresolvedJSXLiteral(@NotNull JSLiteralExpression node) {
      // Accepts only JSX literals with a capitalized tag name that still have unresolved
      // references.
      return node instanceof JSXXmlLiteralExpressionImpl &&
             StringUtil.isCapitalized(node.getName()) && !JSXHarmonyLanguageDialect
        .areReferencesResolvedOrEmpty((JSXmlLiteralExpression)node);
    }

    private boolean isAcceptableUnresolvedReference(@NotNull JSReferenceExpression node) {
      final JSExpression qualifier = node.getQualifier();
      // Qualified references such as a.b are never imported.
      if (qualifier != null) return false;
      final ResolveResult[] results = node.multiResolve(false);
      if (results.length == 0) return true; // take unresolved ref
      // More than one result, or any valid result, means the name is resolved or ambiguous and is
      // rejected.
      if (results.length != 1 || Arrays.stream(results).anyMatch(ResolveResult::isValidResult)) return false;
      final JSResolveResult result = ObjectUtils.tryCast(ArrayUtil.getFirstElement(results), JSResolveResult.class);
      if (result == null) return false;
      // A single invalid result is accepted only if the reference checker treats its problem key
      // as fixable by an import.
      return TypeScriptReferenceChecker.isAcceptableResolveKey(node, result.getResolveProblemKey(), result.getElement());
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      if (element != null) {
        // Runs without an editor, so the fallback invoke for the fix's own name also receives a
        // null editor.
        invoke(project, null, element.getContainingFile());
      }
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }

  @Override
  public boolean showHint(@NotNull Editor editor) {
    // Both the application setting and this fix's flag must allow the popup.
    if (!JSApplicationSettings.getInstance().showTSImportPopupEffective(editor.getProject()) || !myNeedHint) {
      return false;
    }
    Project project = editor.getProject();
    if (project == null) return false;

    PsiElement element = getStartElement();
    // Elements marked with NO_HINT_KEY never get a popup, even when candidates exist.
    if (element == null || !myFilter.isValidContext(element) || Boolean.TRUE.equals(element.getUserData(ES6ImportAction.NO_HINT_KEY))) {
      return false;
    }

    Collection<JSElement> candidates = getCandidates(editor);
    if (candidates.isEmpty()) {
      return false;
    }

    // Maps the element's range to the host document, since the element may live in an injected
    // fragment while the hint is placed by editor offsets.
    TextRange range = InjectedLanguageManager.getInstance(element.getProject()).injectedToHost(element, element.getTextRange());
    ES6ImportAction action = createAction(editor);

    showHint(project, editor, range, candidates, action);

    return true;
  }

  private void showHint(@NotNull Project project, @NotNull Editor editor, @NotNull TextRange range, @NotNull Collection<JSElement> candidates, @NotNull ES6ImportAction action) {
    // The first candidate drives the message; the caller returned earlier on an empty collection.
    JSElement first = Objects.requireNonNull(ContainerUtil.getFirstItem(candidates));
    CustomShortcutSet importAll = DaemonTooltipWithActionRendererKt.getRunActionCustomShortcutSet();
    String allShortcutText = KeymapUtil.getFirstKeyboardShortcutText(importAll);

    // With no keyboard shortcut bound to the run action, a plain hint without the import-all part
    // is shown.
    if (StringUtil.isEmptyOrSpaces(allShortcutText)) {
      showSimpleHint(editor, range, first, action, candidates.size() > 1);
      return;
    }

    String message = getHintMessage(first, candidates.size() > 1, allShortcutText);

    // A null message means the module path could not be computed, and no hint is shown.
    if (message == null) return;

    JComponent label = HintUtil.createQuestionLabel(message, AllIcons.General.ContextHelp);

    AnAction anAction = createImportAllAction(editor, project, importAll);
    // Hiding the hint unregisters the import-all shortcut, so the binding lives only as long as
    // the hint.
    LightweightHint hint = new LightweightHint(label) {
      @Override
      public void hide() {
        anAction.unregisterCustomShortcutSet(editor.getContentComponent());
        super.hide();
      }
    };

    HintManagerImpl.getInstanceImpl().showQuestionHint(editor, range.getStartOffset(), range.getEndOffset(), hint, action, (short)1);
  }

  private void showSimpleHint(@NotNull Editor editor, @NotNull TextRange range, @NotNull JSElement element, @NotNull ES6ImportAction action, boolean isMultiple) {
    String message = getHintMessage(element, isMultiple, null);

    if (message == null) return;

    HintManager.getInstance().showQuestionHint(editor, message, range.getStartOffset(), range.getEndOffset(), action);
  }

  @NotNull
  private AnAction createImportAllAction(@NotNull Editor editor, @NotNull Project project, @NotNull CustomShortcutSet importAll) {
    // The instance initializer registers the shortcut on the editor component as soon as the
    // action is created.
    return new AnAction() {
      {
        registerCustomShortcutSet(importAll, editor.getContentComponent());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The shortcut can fire after the project is closed, so nothing runs then.
        if (project.isDisposed()) {
          return;
        }

        ImportAllQuickFix fix = createImportAllFix();

        PsiElement startElement = getStartElement();
        if (startElement == null || !startElement.isValid()) {
          return;
        }
        PsiFile containingFile = startElement.getContainingFile();
        // Availability is rechecked at key-press time because the file may have changed since the
        // hint appeared.
        if (fix.isAvailable(project, editor, containingFile)) {
          fix.invoke(project, editor, containingFile);
        }
      }
    };
  }

  @Nullable
  private String getHintMessage(@NotNull JSElement first, boolean isMultiple, @Nullable String allShortcut) {
    String elementText = new ES6QualifiedNamedElementRenderer<>().getElementText(first);
    String importShortcut = KeymapUtil.getFirstKeyboardShortcutText(ActionManager.getInstance().getAction("ShowIntentionActions"));
    // The import-all suffix is added only for a non-blank shortcut text, so a null argument yields
    // a message without it.
    String suffix = allShortcut == null || StringUtil.isEmptyOrSpaces(allShortcut)
                    ? ""
                    : " " + JSBundle.message("ts.add.import.hint.all.part", allShortcut);

    if (isMultiple) {
      // With several candidates only the element text is shown, with no preview of an import
      // statement.
      return JSBundle.message("ts.add.import.hint.multiple.text", elementText, importShortcut) + suffix;
    }

    // Element text followed by its container text, joined by a space.
    String nameToShow = elementText + " " + JSQualifiedNamedElementRenderer.getContainerText(first);

    String text = getSimpleImportText(first, nameToShow);
    if (text == null) return null;
    return JSBundle.message("ts.add.import.hint.text", text, importShortcut) + suffix;
  }

  @Nullable
  private String getSimpleImportText(@NotNull JSElement toImport, @NotNull String nameToShow) {
    PsiElement module = ES6PsiUtil.getExportScope(toImport);
    // Elements not inside an external module get just the display name instead of an import
    // statement.
    if (module == null || !ES6PsiUtil.isExternalModule(module)) {
      return nameToShow;
    }

    String fromText = getFromText(toImport, module);
    if (fromText == null) return null;

    // A default export yields "import Foo from ..." and any other yields "import {Foo} from ...";
    // e.g. a non-default export of Foo gives "import {Foo} from " plus the module text, wrapped in
    // the inverted quote.
    boolean isDefault = ES6ImportHandler.isExportedWithDefault(toImport);
    // Inverts the code style quote so the wrapper differs from the quotes used in module paths.
    String quote = ES6ImportPsiUtil.invertQuote(JSCodeStyleSettings.getQuote(toImport));

    return  quote + "import " +
           (isDefault ? getImportedName() : "{" + getImportedName() + "}") +
           " from " +
           fromText +
           quote;
  }

  @Nullable
  private String getFromText(@NotNull JSElement toImport, @NotNull PsiElement module) {
    if (module instanceof TypeScriptModule) {
      // TypeScript module declarations supply their own external module text.
      return ((TypeScriptModule)module).getExternalModuleText();
    }
    // Otherwise the path is computed for importing into the file of this fix's start element.
    JSModuleNameInfo moduleName = ES6CreateImportUtil.getExternalFileModuleName(toImport, getStartElement(), false);
    return moduleName == null ? null : moduleName.getPath();
  }

  @NotNull
  private List<JSElement> getCandidates(@Nullable Editor editor) {
    // Builds a new action per call, so each caller sees candidates for the current PSI state.
    return createAction(editor).getCandidates();
  }

  @NotNull
  public ES6ImportAction createAction(@Nullable Editor editor) {
    // Binds the action to this fix's start element, name and filter.
    return createAction(editor, getStartElement(), getImportedName(), getFilter());
  }

  @NotNull
  protected ES6ImportAction createAction(@Nullable Editor editor, @Nullable PsiElement context, @Nullable String name, @NotNull ES6ImportAction.ImportElementFilter filter) {
    return new TypeScriptImportAction(editor, context, name, filter) {
      @Override
      public void executeFor(@NotNull JSElement candidate, @Nullable Consumer<? super JSElement> postProcess) {
        // Clears the hint flag before importing, so the popup is not offered again even if the
        // import then fails.
        disableHint();
        super.executeFor(candidate, postProcess);
      }
    };
  }

  public static String getActionName() {
    // Shared family name, reused by getText.
    return JSBundle.message("ts.add.import.statement.family.name");
  }

  @NotNull
  public static String getImportAllActionName() {
    // Family name of the import-all companion fix.
    return JSBundle.message("ts.add.import.all.family.name");
  }
}
