/*
 * Offers an editor-only refactoring for ECMAScript 6 and TypeScript code that turns accesses on
 * one qualifier into a destructuring declaration. The action handler locates the qualified
 * expression at the caret, may move the caret onto its qualifier, and then runs
 * IntroduceTemporaryVariableHandler. That handler's target chooser records in myIsIndexer whether
 * index or property access was picked. This mode steers occurrence filtering and the write command
 * that runs after a temporary variable is introduced. That command replaces accesses on the
 * temporary with plain names, declares those names, runs the matching destructuring intention and
 * inlines the temporary away, and getCustomFinalOffset then finds the resulting destructuring to
 * place the caret.
 */
package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inspections.NewLineEraser;
import com.intellij.lang.javascript.intentions.destructuring.JSDestructuringIntentionBase;
import com.intellij.lang.javascript.intentions.destructuring.JSSubsequentIndexingToDestructuringIntention;
import com.intellij.lang.javascript.intentions.destructuring.JSSubsequentPropertyAccessToDestructuringIntention;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.refactoring.JSIntroduceTargetChooser;
import com.intellij.lang.javascript.refactoring.inline.JSInlineHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TObjectIntHashMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIntroduceDestructuringVariablesAction extends BaseRefactoringAction {
  /**
   * Set by the target chooser when the picked expression is the object of an index access.
   * Occurrence filtering, the declaration builder and isOurContainer all read it, so it must be
   * set before the introduce handler reaches them.
   */
  private boolean myIsIndexer;

  /**
   * Start of the generated declaration; each name is then appended as a `name = tmp.prop` or `name
   * = tmp[i]` pair, separated by commas.
   */
  private static final String VAR_PREFIX = "const ";
  /**
   * Name given to the introduced variable; doAfterIntroduce inlines that variable and deletes it
   * if it is still there.
   */
  private static final String TEMP_VAR_NAME = "_tmp_webstorm_";

  public JSIntroduceDestructuringVariablesAction() {
    getTemplatePresentation().setText(JSBundle.message("refactoring.destructuring.vars.for.refactor.this"));
  }

  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(@NotNull PsiElement[] elements) {
    // Any element set is accepted here; the handler itself returns without change when nothing
    // usable is at the caret.
    return true;
  }

  /**
   * Tries the caret offset and then one character to the left, so a caret just past the end of an
   * access such as `obj.x|` still finds it. doAfterIntroduce also calls this to find the access
   * again once the temporary exists.
   */
  @Nullable
  public static JSQualifiedExpression findReference(Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    JSQualifiedExpression ref = findRef(file, offset);
    return ref != null ? ref : findRef(file, offset - 1);
  }

  /**
   * Maps the leaf at the offset to the access around it. A bracket or index literal gives its
   * index access, so a caret on `0` in `a[0]` gives `a[0]`. An unqualified name gives the access
   * it qualifies, so a caret on `obj` in `obj.x` gives `obj.x`. `this` gives its `this.x`
   * reference.
   */
  @Nullable
  private static JSQualifiedExpression findRef(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);

    if (element == null) return null;

    PsiElement elementParent = element.getParent();

    if (elementParent instanceof JSIndexedPropertyAccessExpression) {
      return (JSIndexedPropertyAccessExpression)elementParent;
    } else if (elementParent instanceof JSLiteralExpression) {
      // A literal counts only as the index of an index access; a literal anywhere else yields
      // null.
      return ObjectUtils.tryCast(elementParent.getParent(), JSIndexedPropertyAccessExpression.class);
    }

    JSReferenceExpression referenceExpression = ObjectUtils.tryCast(elementParent, JSReferenceExpression.class);
    // An unqualified name starts a chain, so the wanted expression is the one it qualifies; if
    // that parent is neither an index access nor a reference, null is returned.
    if (referenceExpression != null && referenceExpression.getQualifier() == null) {
      PsiElement parent = referenceExpression.getParent();

      if (parent instanceof JSIndexedPropertyAccessExpression) return (JSIndexedPropertyAccessExpression)parent;

      return ObjectUtils.tryCast(parent, JSReferenceExpression.class);
    }

    JSThisExpression thisExpression = ObjectUtils.tryCast(elementParent, JSThisExpression.class);
    if (thisExpression != null) {
      return ObjectUtils.tryCast(thisExpression.getParent(), JSReferenceExpression.class);
    }

    // Here the name is itself qualified, e.g. the `x` of `obj.x`, so that reference is returned; a
    // leaf under any other parent gives null.
    return referenceExpression;
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    // A new handler per call; it keeps no state between invocations.
    return createHandler();
  }

  @Override
  public @NotNull RefactoringActionHandler createHandler() {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        JSQualifiedExpression parent = findReference(editor, file);

        if (parent == null) return;

        // move the caret onto the qualifier unless an index outside the brackets or a nested reference is selected
        if (!(parent instanceof JSIndexedPropertyAccessExpression && !isInsideBrackets(file, editor)
              || parent.getParent() instanceof JSReferenceExpression)) {
          JSExpression qualifier = parent.getQualifier();
          // Placing the caret on the last character of the qualifier makes the introduce handler
          // pick the qualifier. For `this.obj.x` with the caret on `x`, the qualifier `this.obj`
          // is used and the caret lands on its final `j`.
          if (qualifier instanceof JSQualifiedExpression
              || qualifier instanceof JSThisExpression
              || qualifier instanceof JSCallExpression) {
            editor.getCaretModel().moveToOffset(qualifier.getTextRange().getEndOffset() - 1);
          } else {
            // Any other kind of qualifier, such as a literal, ends the action without change.
            return;
          }
        }

        // The handler keeps the project, editor and file so afterIntroduce can find the access at
        // the caret again once the temporary variable exists.
        new IntroduceTemporaryVariableHandler(project, editor, file).invoke(project, editor, file, dataContext);
      }

      // True when the caret leaf, or the leaf just before or after it, is a square bracket. For
      // `a[0]` with the caret on `0`, the previous leaf `[` gives true.
      private boolean isInsideBrackets(PsiFile file, Editor editor) {
        int offset = editor.getCaretModel().getOffset();

        PsiElement element = file.findElementAt(offset);
        if (element == null) return false;

        IElementType elementType = PsiUtilCore.getElementType(element);
        if (elementType == JSTokenTypes.LBRACKET || elementType == JSTokenTypes.RBRACKET) return true;

        elementType = PsiUtilCore.getElementType(PsiTreeUtil.prevLeaf(element));
        if (elementType == JSTokenTypes.LBRACKET || elementType == JSTokenTypes.RBRACKET) return true;

        elementType = PsiUtilCore.getElementType(PsiTreeUtil.nextLeaf(element));
        if (elementType == JSTokenTypes.LBRACKET || elementType == JSTokenTypes.RBRACKET) return true;

        return false;
      }

      @Override
      public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {}
    };
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    // Offered in any JavaScript dialect whose options enable ECMAScript 6 or TypeScript, since the
    // result uses `const` and destructuring.
    return language instanceof JSLanguageDialect && ((JSLanguageDialect)language).getOptionHolder().isECMA6
      || language instanceof JSLanguageDialect && ((JSLanguageDialect)language).getOptionHolder().isTypeScript;
  }

  protected void chooseOccurrences(Editor editor,
                                   Map<OccurrencesChooser.ReplaceChoice, List<JSExpression>> occurrencesMap,
                                   final Pass<OccurrencesChooser.ReplaceChoice> callback) {
    // The occurrences are qualifiers, but each is highlighted by its parent's range, the whole
    // access such as `obj.x`, so the user sees what will be rewritten.
    final OccurrencesChooser<JSExpression> occurrencesChooser = new OccurrencesChooser<JSExpression>(editor) {
      @Override
      protected TextRange getOccurrenceRange(JSExpression occurrence) {
        return occurrence.getParent().getTextRange();
      }
    };

    occurrencesChooser.showChooser(callback, occurrencesMap);
  }

  private @NotNull JSIntroduceTargetChooser<JSExpression> createChooser() {
    // The candidates around the caret are narrowed by isSuitable before choosing. The mode flag is
    // stored before the callback runs, so the introduce steps that follow see it.
    JSIntroduceTargetChooser chooser = (editor, elements, callback, presenter) -> {
      chooseElement(editor, presenter, new Pass<JSExpression>() {
        @Override
        public void pass(JSExpression expression) {
          myIsIndexer = shouldIntroduceIndexer(expression);

          callback.pass(expression);
        }
      }, ContainerUtil.filter(elements, element -> isSuitable((JSExpression)element)));
    };

    return chooser;
  }

  protected void chooseElement(Editor e,
                               Function<? super JSExpression, String> presenter,
                               Pass<? super JSExpression> callback,
                               List<? extends JSExpression> filteredElements) {
    // With no suitable candidate the callback is never called.
    if (filteredElements.size() == 0) {
      return;
    }

    // A single candidate is taken without a popup.
    if (filteredElements.size() == 1) {
      callback.pass(filteredElements.get(0));
      return;
    }

    IntroduceTargetChooser.showChooser(e, filteredElements, callback, presenter, "Select destructuring assignment target");
  }

  private static boolean shouldIntroduceIndexer(@NotNull JSExpression expression) {
    // Index mode applies when the expression is the object being indexed, e.g. `arr` in `arr[0]`.
    return expression.getParent() instanceof JSIndexedPropertyAccessExpression;
  }

  /**
   * A literal is never a candidate, and an expression whose parent is not an access expression is
   * rejected. Under an index access, the index must be one that isValidIndexer accepts.
   */
  private static boolean isSuitable(@NotNull JSExpression el) {
    if (el instanceof JSLiteralExpression) return false; // disallow literal assignments

    PsiElement parent = el.getParent();

    if (parent instanceof JSQualifiedExpression) {
      if (parent instanceof JSIndexedPropertyAccessExpression) {
        return JSDestructuringIntentionBase.isValidIndexer((JSIndexedPropertyAccessExpression)parent);
      }

      return true;
    }

    return false;
  }

  /**
   * Verdicts from filter: Allow keeps an occurrence and Drop skips it. DropAllBefore discards the
   * occurrences kept so far when the occurrence lies at or before the selected expression.
   */
  private enum Filter {Allow, Drop, DropAllBefore}

  /**
   * Turns a zero-based array index into an ordinal name used for the destructured variable.
   */
  private static class NumNameGenerator {
    private final static TIntObjectHashMap<String> belowTen = new TIntObjectHashMap<>();

    static {
      belowTen.put(1, "first");
      belowTen.put(2, "second");
      belowTen.put(3, "third");
      belowTen.put(4, "fourth");
      belowTen.put(5, "fifth");
      belowTen.put(6, "sixth");
      belowTen.put(7, "seventh");
      belowTen.put(8, "eighth");
      belowTen.put(9, "ninth");
    }

    private final static TIntObjectHashMap<String> xtens = new TIntObjectHashMap<>();

    static {
      xtens.put(10, "tenth");
      xtens.put(11, "eleventh");
      xtens.put(12, "twelfth");
      xtens.put(13, "thirteens");
      xtens.put(14, "fourteens");
      xtens.put(15, "fifteens");
      xtens.put(16, "sixteens");
      xtens.put(17, "seventeens");
      xtens.put(18, "eighteens");
      xtens.put(19, "nineteens");
    }

    private final static TIntObjectHashMap<String> rounds = new TIntObjectHashMap<>();

    static {
      rounds.put(20, "twenty");
      rounds.put(30, "thirty");
      rounds.put(40, "forty");
      rounds.put(50, "fifty");
      rounds.put(60, "sixty");
      rounds.put(70, "seventy");
      rounds.put(80, "eighty");
      rounds.put(90, "ninety");
    }

    /**
     * The index is shifted to a one-based number: 0 gives `first`, 12 gives 13 and `thirteens`,
     * and 22 gives 23, which meets round key 20 with difference 3 and yields `twentyThird`. The
     * order of visiting round keys does not matter, since at most one key equals the number or
     * lies 1 to 9 below it. Numbers from 100 up fall through to `element` plus the number, e.g.
     * `element100` for index 99.
     */
    private static String generate(int index) {
      int number = index + 1;

      if (number < 10) return belowTen.get(number);
      if (number < 20) return xtens.get(number);

      for (int key : rounds.keys()) {
        if (number == key) {
          return rounds.get(key);
        }

        int diff = number - key;
        if (diff > 0 && diff < 10) return rounds.get(key) + StringUtil.capitalize(belowTen.get(diff));
      }

      return "element" + number;
    }
  }

  /**
   * The variable introducer specialised for destructuring. It adds the destructuring target
   * chooser, filtered occurrences, occurrence ranges taken from the enclosing access, a fixed
   * temporary name and a post-step that performs the destructuring.
   */
  private class IntroduceTemporaryVariableHandler extends JSNoBalloonIntroduceVariableHandler {
    private final Project myProject;
    private final Editor myEditor;
    private final PsiFile myFile;
    /**
     * Maps each name to introduce to its array index, or to -1 for a property name.
     * doAfterIntroduce fills it, and the declaration builder and getCustomFinalOffset read it.
     */
    private final TObjectIntHashMap<String> myNamesToIntroduce = new TObjectIntHashMap<>();

    private IntroduceTemporaryVariableHandler(Project project, Editor editor, PsiFile file) {
      super(createChooser());

      myProject = project;
      myEditor = editor;
      myFile = file;
    }

    @Override
    protected JSExpression @NotNull [] findOccurrences(@NotNull Pair<JSExpression, TextRange> expressionDescriptor, @NotNull JSElement scope) {
      JSExpression[] occurrences = super.findOccurrences(expressionDescriptor, scope);

      JSExpression sourceExpression = expressionDescriptor.first;

      // Collapsed texts of written accesses, shared across the loop so that later reads of the
      // same access can be recognized.
      Set<String> writeUsageItems = ContainerUtil.newHashSet();

      List<JSExpression> results = ContainerUtil.newArrayList();

      // Sorting by offset lets filter see each write before the reads that follow it.
      Arrays.sort(occurrences, Comparator.comparing(e -> e.getTextOffset()));

      for (JSExpression o : occurrences) {
        Filter filter = filter(o, writeUsageItems);

        if (filter == Filter.Allow) {
          results.add(o);
        } else if (filter == Filter.DropAllBefore) {
          // A read of an earlier written access resets the list when it lies at or before the
          // selected expression; past the selected expression such a read is simply skipped. For
          // `obj.a = 1; f(obj.a); g(obj.b);` with `obj.b` selected, the write is dropped, the read
          // in `f` clears and restarts the list, and `obj.b` is kept, giving two occurrences.
          if (o.getTextOffset() <= sourceExpression.getTextOffset()) {
            results.clear();
            results.add(o);
          }
        }
      }

      JSExpression[] expressions = ContainerUtil.toArray(results, JSExpression[]::new);

      return expressions;
    }

    private Filter filter(JSExpression o, Set<String> writeUsageItems) {
      PsiElement parent = o.getParent();

      // collect all write-access usages,
      // but filter all other usages which are come after write-access usage
      if (JSReadWriteAccessDetector.ourInstance.getExpressionAccess(parent) != ReadWriteAccessDetector.Access.Read) {
        // Whitespace is collapsed so accesses that differ only in line breaks or runs of spaces
        // are treated as the same access.
        writeUsageItems.add(StringUtil.collapseWhiteSpace(parent.getText()));
        return Filter.Drop;
      }

      if (writeUsageItems.contains(StringUtil.collapseWhiteSpace(parent.getText()))) {
        return Filter.DropAllBefore;
      }

      // Property mode keeps only named property accesses on the occurrence; index mode keeps only
      // index accesses whose index isValidIndexer accepts.
      if (!myIsIndexer) {
        return parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getReferenceName() != null
          ? Filter.Allow : Filter.Drop;
      }

      if (!(parent instanceof JSIndexedPropertyAccessExpression)) return Filter.Drop;

      return JSDestructuringIntentionBase.isValidIndexer((JSIndexedPropertyAccessExpression)parent) ? Filter.Allow : Filter.Drop;
    }

    @Override
    protected void chooseOccurrencesToReplace(Editor editor,
                                              Map<OccurrencesChooser.ReplaceChoice, List<JSExpression>> occurrencesMap,
                                              final Pass<OccurrencesChooser.ReplaceChoice> callback) {
      // Delegates to the outer chooser so that occurrences are shown by the range of their
      // enclosing access.
      JSIntroduceDestructuringVariablesAction.this.chooseOccurrences(editor, occurrencesMap, callback);
    }

    @Override
    protected void afterIntroduce() {
      // The post-step edits the PSI, so it runs inside a write command.
      WriteCommandAction.runWriteCommandAction(myProject, () -> {
        doAfterIntroduce();
      });
    }

    private void doAfterIntroduce() {
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
      // Committing makes the PSI reflect the inserted temporary variable before the access at the
      // caret is looked up again.
      documentManager.commitDocument(myEditor.getDocument());

      JSQualifiedExpression parent = findReference(myEditor, myFile);

      if (parent == null) return;

      // The access at the caret is expected to be qualified by a reference to the new temporary,
      // which must resolve to a field variable inside a statement.
      JSReferenceExpression parentQualifier = ObjectUtils.tryCast(parent.getQualifier(), JSReferenceExpression.class);
      assert parentQualifier != null;

      String semicolon = JSCodeStyleSettings.getSemicolon(parent);

      PsiElement resolved = parentQualifier.resolve();
      assert resolved instanceof JSFieldVariable;

      JSStatement parentStatement = PsiTreeUtil.getParentOfType(resolved, JSStatement.class);
      assert parentStatement != null : "parent statement != null; resolved: " + resolved.getClass().getCanonicalName();

      // pointer for new representation of element (for future search)
      SmartPsiElementPointer<PsiElement> pointer = SmartPointerManager.createPointer(resolved);

      String varName = ((JSFieldVariable)resolved).getName();

      // Maps each original name to the unique name chosen for it, so repeated accesses of one
      // property share one alias.
      Map<String, String> conflictingNameAliases = ContainerUtil.newHashMap();

      // replace each property or index access on the temporary variable with a plain name
      ReferencesSearch.search(resolved).findAll().forEach((Consumer<PsiReference>)reference -> {
        PsiElement parentExp = reference.getElement().getParent();

        if (parentExp instanceof JSReferenceExpression) {
          String name = ((JSReferenceExpression)parentExp).getReferenceName();
          if (name != null) {
            // Property names are stored with -1 because they carry no index; a name seen again
            // keeps a single entry.
            myNamesToIntroduce.put(name, -1);
            parentExp.replace(
              Objects.requireNonNull(JSChangeUtil.createExpressionWithContext(
                aliasIfNeeded(parentStatement, conflictingNameAliases, name),
                parentExp
              )).getPsi()
            );
          }
        } else if (parentExp instanceof JSIndexedPropertyAccessExpression) {
          // Indexes that isValidIndexer rejects are left untouched.
          if (!JSDestructuringIntentionBase.isValidIndexer((JSIndexedPropertyAccessExpression)parentExp)) return;

          JSExpression expression = ((JSIndexedPropertyAccessExpression)parentExp).getIndexExpression();
          assert expression != null;

          // The index literal is converted to an int and named from it, e.g. `tmp[1]` becomes
          // `second`. The index is stored so that the declaration can read `tmp[1]` again.
          int value = (int)JSDestructuringIntentionBase.toDouble((JSLiteralExpression)expression);
          String name = NumNameGenerator.generate(value);

          myNamesToIntroduce.put(name, value);

          parentExp.replace(Objects.requireNonNull(JSChangeUtil.createExpressionWithContext(aliasIfNeeded(parentStatement, conflictingNameAliases, name), parentExp)).getPsi());
        }
      });

      // Builds one declaration from every collected name, e.g. `const a = _tmp_webstorm_.a, b =
      // _tmp_webstorm_.b` in property mode or `const first = _tmp_webstorm_[0]` in index mode,
      // followed by the code style's semicolon. An aliased name is declared under its alias but
      // still reads the original property or index. Names appear in the map's iteration order, not
      // in source order.
      StringBuilder varBuilder = new StringBuilder(VAR_PREFIX);

      boolean first = true;
      for (Object name : myNamesToIntroduce.keys()) {
        if (!first) varBuilder.append(", ");

        first = false;

        varBuilder.append(conflictingNameAliases.containsKey((String)name) ? conflictingNameAliases.get((String)name) : name)
          .append(" = ")
          .append(varName);

        if (!myIsIndexer) {
          varBuilder.append(".").append(name);
        } else {
          varBuilder.append("[").append(myNamesToIntroduce.get((String)name)).append("]");
        }
      }

      varBuilder.append(semicolon);

      // The temporary's statement is found through the pointer because the replacements above
      // changed the tree; the declaration is added right after that statement.
      JSStatement statement = PsiTreeUtil.getParentOfType(pointer.getElement(), JSStatement.class);
      assert statement != null;
      PsiElement newStatement = statement.getParent().addAfter(
        Objects.requireNonNull(JSChangeUtil.createStatementFromTextWithContext(varBuilder.toString(), statement)).getPsi(), statement
      );

      // The caret goes onto the last character before the semicolon, e.g. the final `b` of
      // `_tmp_webstorm_.b;`, so the intention invoked next finds the declaration at the caret.
      myEditor.getCaretModel().moveToOffset(newStatement.getTextRange().getEndOffset() - semicolon.length() - 1);

      // The intention that matches the mode rewrites the consecutive declarations into one
      // destructuring of the temporary.
      PsiElementBaseIntentionAction intention = myIsIndexer
                                                ? new JSSubsequentIndexingToDestructuringIntention()
                                                : new JSSubsequentPropertyAccessToDestructuringIntention();
      intention.invoke(myProject, myEditor, myFile);

      // Commit again so that the pointer and the inliner work on the rewritten PSI.
      documentManager.commitDocument(myEditor.getDocument());

      JSVariable variable = ObjectUtils.tryCast(pointer.getElement(), JSVariable.class);
      // If the temporary no longer resolves, there is nothing left to inline.
      if (variable == null) return;

      pointer = SmartPointerManager.createPointer(variable);
      // The caret's offset was taken before the intention rewrote the statement, so it is put on the variable, where the
      // inline handler looks for the reference it was invoked on.
      myEditor.getCaretModel().moveToOffset(variable.getTextOffset());

      // Inlining puts the temporary's initializer in place of its uses.
      new JSInlineHandler(true).inlineElement(myProject, myEditor, variable);

      variable = ObjectUtils.tryCast(pointer.getElement(), JSVariable.class);
      // If the variable is still valid after inlining, it is deleted here. The eraser is built
      // from its statement before the deletion and is run after it.
      if (variable != null && variable.isValid()) {
        JSVarStatement varStatement = variable.getStatement();
        NewLineEraser eraser = varStatement == null ? null : new NewLineEraser(varStatement);

        variable.delete();

        if (eraser != null) {
          eraser.process();
        }
      }
    }

    @Override
    protected int getCustomFinalOffset() {
      // Takes the first destructuring in the file, in traversal order, whose names match the
      // introduced ones. The returned offset is the end of its statement less the semicolon
      // length, i.e. just before the `;`; with no match, -1 is returned.
      JSDestructuringContainer container =
        SyntaxTraverser.psiTraverser(myFile).filter(JSDestructuringContainer.class).filter(c -> isOurContainer(c, myNamesToIntroduce)).first();

      if (container != null) {
        JSStatement jsStatement = PsiTreeUtil.getParentOfType(container, JSStatement.class);
        if (jsStatement != null) {
          return jsStatement.getTextRange().getEndOffset() - JSCodeStyleSettings.getSemicolon(myFile).length();
        }
      }

      return -1;
    }

    private boolean isOurContainer(JSDestructuringContainer c, TObjectIntHashMap<String> namesToIntroduce) {
      // In property mode every property of the object pattern must be an introduced name; an empty
      // pattern matches trivially.
      if (!myIsIndexer && c instanceof JSDestructuringObject) {
        return Arrays.stream(((JSDestructuringObject)c).getProperties())
          .map(JSDestructuringProperty::getName)
          .allMatch(name -> namesToIntroduce.containsKey(name));
      } else if (myIsIndexer && c instanceof JSDestructuringArray) {
        // In index mode every element must be a named variable. Each stored name whose index
        // equals the element's position must be a prefix of that element's name, so an alias that
        // extends the name still matches. Property names stored with -1 never match a position.
        JSInitializerOwner[] elements = ((JSDestructuringArray)c).getElements();

        for (int i = 0; i < elements.length; i++) {
          JSInitializerOwner element = elements[i];
          if (!(element instanceof JSVariable)) return false;

          String name = element.getName();
          if (name == null) return false;

          for (Object key : namesToIntroduce.keys()) {
            if (namesToIntroduce.get((String)key) == i && !name.startsWith((String)key)) return false;
          }
        }

        return true;
      }

      return false;
    }

    /**
     * Memoized per original name. The first request asks for a name unique within the parent of
     * the temporary's statement, and later requests reuse that name.
     */
    private String aliasIfNeeded(JSStatement parentStatement,
                                 Map<String, String> conflictingNameAliases,
                                 String name) {
      if (conflictingNameAliases.containsKey(name)) return conflictingNameAliases.get(name);

      String newName = JSNameSuggestionsUtil.ensureUniqueVariableName(name, parentStatement.getParent(), ContainerUtil.emptyList(), false);
      conflictingNameAliases.put(name, newName);

      return newName;
    }

    @Override
    protected @Nullable Expression createCustomTemplateExpression(PsiElement selectedElement) {
      // The temporary gets a fixed name rather than a suggested one; doAfterIntroduce inlines it
      // away.
      return new ConstantNode(TEMP_VAR_NAME);
    }
  }
}
