package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.refactoring.JSIntroduceTargetChooser;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.lang.javascript.refactoring.introduce.JSIntroducedExpressionUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce Variable: the expression chosen at the caret (or the selected one) goes into a new variable declared before the
 * statement holding the first occurrence replaced; the occurrences chosen (the expression only, or all equal ones in its
 * function or file) are replaced by the variable's name, and the caret is put on the replaced expression. The name, the
 * keyword (getDefaultIntroduceType) and which occurrences go come from the in-place settings after the occurrences question,
 * or, with in-place refactoring off in the editor, from the options asked (getSettings).
 */
public class JSIntroduceVariableHandler extends JSBaseIntroduceHandler implements RefactoringActionHandler {
  @NotNull
  private final JSIntroduceTargetChooser<JSExpression> myChooser;

  public JSIntroduceVariableHandler(@NotNull JSIntroduceTargetChooser<JSExpression> chooser) {
    myChooser = chooser;
  }

  public JSIntroduceVariableHandler() {
    this(IntroduceTargetChooser::showChooser);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    SelectionModel selection = editor.getSelectionModel();
    int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
    int end = selection.hasSelection() ? selection.getSelectionEnd() : start;
    List<Pair<JSExpression, TextRange>> found = JSIntroducedExpressionUtil.findExpressionsInRange(file, start, end);
    if (found == null || found.isEmpty()) return;
    myChooser.invoke(editor, ContainerUtil.map(found, pair -> pair.first), new Pass<JSExpression>() {
      @Override
      public void pass(JSExpression expression) {
        Pair<JSExpression, TextRange> descriptor = ContainerUtil.find(found, pair -> pair.first == expression);
        if (descriptor != null) introduce(project, editor, descriptor);
      }
    }, expression -> expression.getText());
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  private void introduce(@NotNull Project project, @NotNull Editor editor, @NotNull Pair<JSExpression, TextRange> descriptor) {
    JSExpression expression = descriptor.first;
    JSElement scope = PsiTreeUtil.getParentOfType(expression, JSFunction.class, JSFile.class);
    if (scope == null) return;
    JSExpression[] occurrences = findOccurrences(descriptor, scope);
    if (!editor.getSettings().isVariableInplaceRenameEnabled()) {
      Settings settings = getSettings(project, editor, descriptor, occurrences, scope);
      if (settings != null) introduce(project, editor, descriptor, occurrences, settings);
      return;
    }
    Map<OccurrencesChooser.ReplaceChoice, List<JSExpression>> occurrencesMap = new LinkedHashMap<>();
    occurrencesMap.put(OccurrencesChooser.ReplaceChoice.NO, ContainerUtil.list(expression));
    if (occurrences.length > 1) occurrencesMap.put(OccurrencesChooser.ReplaceChoice.ALL, Arrays.asList(occurrences));
    chooseOccurrencesToReplace(editor, occurrencesMap, new Pass<OccurrencesChooser.ReplaceChoice>() {
      @Override
      public void pass(OccurrencesChooser.ReplaceChoice choice) {
        introduce(project, editor, descriptor, occurrences, getInplaceSettings(descriptor, occurrences, scope, choice).getSettings());
      }
    });
  }

  private void introduce(@NotNull Project project,
                         @NotNull Editor editor,
                         @NotNull Pair<JSExpression, TextRange> descriptor,
                         JSExpression @NotNull [] occurrences,
                         @NotNull Settings settings) {
    List<JSExpression> toReplace = settings.isReplaceAllOccurrences() ? Arrays.asList(occurrences) : ContainerUtil.list(descriptor.first);
    WriteCommandAction.runWriteCommandAction(project, () -> {
      int caret = doIntroduce(descriptor, toReplace, settings);
      // the document takes the tree's changes before the caret goes onto the replaced expression
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      if (caret >= 0) editor.getCaretModel().moveToOffset(caret);
    });
    afterIntroduce();
    int offset = getCustomFinalOffset();
    if (offset >= 0) editor.getCaretModel().moveToOffset(offset);
  }

  /** The options of the in-place introduce: the names suggested, the first of them with the default keyword, all occurrences for ALL. */
  protected InplaceSettings<Settings> getInplaceSettings(Pair<JSExpression, TextRange> expr,
                                                         JSExpression[] occurrences,
                                                         PsiElement scope,
                                                         OccurrencesChooser.ReplaceChoice choice) {
    String[] names = {getVariableName(expr.first, scope)};
    Settings settings = createSettings(names[0], getDefaultIntroduceType(scope), choice == OccurrencesChooser.ReplaceChoice.ALL);
    return new InplaceSettings<>() {
      @Override
      public String[] getSuggestedNames() {
        return names;
      }

      @Override
      public Settings getSettings() {
        return settings;
      }
    };
  }

  /** The options asked when the editor does not introduce in place: the name, and whether all occurrences go; null: cancelled. */
  @Nullable
  protected Settings getSettings(Project project,
                                 Editor editor,
                                 Pair<JSExpression, TextRange> expressionDescriptor,
                                 JSExpression[] occurrences,
                                 PsiElement scope) {
    String name = Messages.showInputDialog("Name:", JSBundle.message("javascript.introduce.variable.title.local"), null,
                                           getVariableName(expressionDescriptor.first, scope), null);
    if (name == null) return null;
    boolean all = occurrences.length > 1 &&
                  Messages.showYesNoDialog("Replace all " + occurrences.length + " occurrences?",
                                           JSBundle.message("javascript.introduce.variable.title.local"), null) == Messages.YES;
    return createSettings(name, getDefaultIntroduceType(scope), all);
  }

  /** The keyword of the new variable: let where the dialect has let definitions, else var. */
  protected Settings.IntroducedVarType getDefaultIntroduceType(PsiElement scope) {
    return DialectDetector.hasFeature(scope, JSLanguageFeature.LET_DEFINITIONS) ? Settings.IntroducedVarType.LET
                                                                                 : Settings.IntroducedVarType.VAR;
  }

  @NotNull
  private static Settings createSettings(@NotNull String name, @NotNull Settings.IntroducedVarType type, boolean replaceAll) {
    return new Settings() {
      @Override
      public IntroducedVarType getIntroducedVarType() {
        return type;
      }

      @Override
      public boolean isReplaceAllOccurrences() {
        return replaceAll;
      }

      @Override
      public String getVariableName() {
        return name;
      }

      @Override
      public String getVariableType() {
        return null;
      }
    };
  }

  /** Declares the variable and replaces the occurrences; the offset of the replaced expression (-1 where nothing was done). */
  private int doIntroduce(@NotNull Pair<JSExpression, TextRange> descriptor,
                          @NotNull List<JSExpression> toReplace,
                          @NotNull Settings settings) {
    JSExpression expression = descriptor.first;
    List<JSExpression> occurrences = new ArrayList<>(toReplace);
    if (!occurrences.contains(expression)) occurrences.add(expression);
    occurrences.sort(Comparator.comparingInt(occurrence -> occurrence.getTextRange().getStartOffset()));

    PsiElement anchor = findAnchor(occurrences.get(0));
    // the declaration goes into the block holding all the occurrences (the first one may lie in a nested function)
    PsiElement block = occurrences.get(0);
    for (JSExpression occurrence : occurrences) block = PsiTreeUtil.findCommonParent(block, occurrence);
    while (block != null && !(block instanceof JSBlockStatement) && !(block instanceof JSFile)) block = block.getParent();
    while (anchor != null && block != null && PsiTreeUtil.isAncestor(block, anchor.getParent(), true)) anchor = anchor.getParent();
    if (anchor == null) return -1;
    String name = settings.getVariableName();
    String type = settings.getVariableType();
    JSIntroducedExpressionUtil.Replacer replacer = JSIntroducedExpressionUtil.createReplacer(descriptor);
    String declarationText = StringUtil.toLowerCase(settings.getIntroducedVarType().name()) + " " + name +
                             (type != null ? ": " + type : "") + " = " + replacer.getIntroducedExpressionText() + ";";
    PsiElement declaration = JSChangeUtil.createStatementFromTextWithContext(declarationText, anchor).getPsi();

    if (descriptor.second == null && anchor instanceof JSExpressionStatement && ((JSExpressionStatement)anchor).getExpression() == expression) {
      // the whole expression of a statement: the declaration takes the statement's place, the caret goes on the new name
      occurrences.remove(expression);
      PsiElement added = anchor.replace(declaration);
      replaceOccurrences(occurrences, expression, name, added, replacer);
      JSVariable variable = PsiTreeUtil.findChildOfType(added, JSVariable.class);
      return variable != null ? variable.getTextOffset() : -1;
    }

    // the new statement goes on its own line, indented as the anchor
    PsiElement before = anchor.getPrevSibling();
    String indent = before instanceof PsiWhiteSpace ? before.getText().substring(before.getText().lastIndexOf('\n') + 1) : "";
    PsiElement added = anchor.getParent().addBefore(declaration, anchor);
    JSChangeUtil.addWs(anchor.getParent().getNode(), anchor.getNode(), "\n" + indent);

    JSExpression mainReplacement = replaceOccurrences(occurrences, expression, name, added, replacer);
    return mainReplacement != null ? mainReplacement.getTextRange().getStartOffset() : -1;
  }

  /** Replaces the occurrences (last first) by the name; the replacement of the expression introduced, if among them. */
  @Nullable
  private static JSExpression replaceOccurrences(@NotNull List<JSExpression> occurrences,
                                                 @NotNull JSExpression expression,
                                                 @NotNull String name,
                                                 @NotNull PsiElement declaration,
                                                 @NotNull JSIntroducedExpressionUtil.Replacer replacer) {
    JSExpression mainReplacement = null;
    for (int i = occurrences.size() - 1; i >= 0; i--) {
      JSExpression occurrence = occurrences.get(i);
      JSExpression reference = (JSExpression)JSChangeUtil.createExpressionWithContext(name, declaration).getPsi();
      boolean main = occurrence == expression;
      JSExpression replaced = main ? replacer.replaceExpression(reference) : replacer.replaceOccurrence(occurrence, reference);
      if (main) mainReplacement = replaced;
    }
    return mainReplacement;
  }

  /** The statement holding the occurrence that is directly in a block or in the file. */
  @Nullable
  private static PsiElement findAnchor(@NotNull PsiElement occurrence) {
    JSStatement statement = PsiTreeUtil.getParentOfType(occurrence, JSStatement.class);
    while (statement != null && !(statement.getParent() instanceof JSBlockStatement) && !(statement.getParent() instanceof JSFile)) {
      statement = PsiTreeUtil.getParentOfType(statement, JSStatement.class);
    }
    return statement;
  }

  /** The name the template's expression gives (createCustomTemplateExpression), else one suggested by the expression, else the default. */
  @NotNull
  private String getVariableName(@NotNull JSExpression expression, @NotNull PsiElement scope) {
    Expression templateExpression = createCustomTemplateExpression(expression);
    Result result = templateExpression == null ? null : templateExpression.calculateResult(new ExpressionContext() {
      @Override
      public Project getProject() {
        return expression.getProject();
      }

      @Override
      public Editor getEditor() {
        return null;
      }
    });
    if (result != null) return result.toString();
    // no name from the expression (an untyped sum, ...): the default name, unique at the place
    String name = JSNameSuggestionsUtil.generateVariableNameFromExpression(expression, scope);
    return name != null ? name : JSNameSuggestionsUtil.generateUniqueVariableNameAtPlace(expression);
  }

  /** The expressions in the scope equal to the introduced one (itself included), in the order of the text. */
  protected JSExpression @NotNull [] findOccurrences(@NotNull Pair<JSExpression, TextRange> expressionDescriptor, @NotNull JSElement scope) {
    JSExpression expression = expressionDescriptor.first;
    List<JSExpression> result = new ArrayList<>();
    PsiTreeUtil.processElements(scope, element -> {
      if (element instanceof JSExpression && PsiEquivalenceUtil.areElementsEquivalent(element, expression)) {
        result.add((JSExpression)element);
      }
      return true;
    });
    if (!result.contains(expression)) result.add(expression);
    return result.toArray(JSExpression.EMPTY_ARRAY);
  }

  /** Asks which occurrences to replace (the map's choices); the callback introduces the variable for the choice. */
  protected void chooseOccurrencesToReplace(Editor editor,
                                            Map<OccurrencesChooser.ReplaceChoice, List<JSExpression>> occurrencesMap,
                                            Pass<OccurrencesChooser.ReplaceChoice> callback) {
    OccurrencesChooser.<JSExpression>simpleChooser(editor).showChooser(callback, occurrencesMap);
  }

  /** Runs once the variable is introduced (and its occurrences replaced). */
  protected void afterIntroduce() {
  }

  /** Where the caret goes at the end; -1 leaves it on the replaced expression. */
  protected int getCustomFinalOffset() {
    return -1;
  }

  /** The expression giving the new variable's name; null: a name suggested by the expression. */
  @Nullable
  protected Expression createCustomTemplateExpression(PsiElement selectedElement) {
    return null;
  }
}
