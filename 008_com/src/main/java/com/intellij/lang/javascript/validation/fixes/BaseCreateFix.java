package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the fixes that create what an unresolved name names: the declaration is written as a live template (TemplateManager)
 * before an anchor, an element of the scope it goes into (anchorParent); here that frame and the helpers they share.
 */
public abstract class BaseCreateFix implements LocalQuickFix {
  private boolean myExportWithoutFrom;
  private boolean myExportDefault;

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The element may have been removed since the problem was reported.
    if (element == null || !element.isValid()) return;
    PsiFile file = element.getContainingFile();
    Editor editor = null;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) {
      // Opens the file without focus. The last text editor among those opened is used.
      for (FileEditor fileEditor : FileEditorManager.getInstance(project).openFile(virtualFile, false)) {
        if (fileEditor instanceof TextEditor) editor = ((TextEditor)fileEditor).getEditor();
      }
    }
    // Without a text editor there is nowhere to run the template, so nothing is done.
    if (editor == null) return;
    // The export flags are read from the problem's element before the subclass's applyFix runs.
    // buildTemplate reads them through isExportWithoutFrom and isExportDefault.
    myExportWithoutFrom = isExportWithoutFrom(element);
    // The element itself may be the export default assignment.
    myExportDefault = PsiTreeUtil.getParentOfType(element, ES6ExportDefaultAssignment.class, false) != null;
    applyFix(project, element, file, editor);
  }

  protected void applyFix(Project project, PsiElement psiElement, PsiFile file, Editor editor) {
    doApplyFix(project, psiElement, file, editor);
  }

  /** Writes the declaration before the anchor calculateAnchors gives, in the anchor's parent. */
  protected void doApplyFix(Project project, PsiElement psiElement, PsiFile file, Editor editor) {
    // Only the anchor is used here; the overload below finds the reference again.
    PsiElement anchor = calculateAnchors(psiElement).second;
    if (anchor == null) return;
    doApplyFix(project, psiElement, file, editor, anchor, anchor.getParent());
  }

  /**
   * Writes the declaration before the anchor into anchorParent: the reference is prepared (beforeStartTemplateAction), the template
   * built (buildTemplate) and started at the anchor's offset, on a line of its own.
   */
  protected void doApplyFix(Project project, PsiElement psiElement, PsiFile file, Editor editor, PsiElement anchor, PsiElement anchorParent) {
    if (anchor == null || anchorParent == null || editor == null) return;
    JSReferenceExpression referenceExpression = PsiTreeUtil.getNonStrictParentOfType(psiElement, JSReferenceExpression.class);
    JSFunction function = PsiTreeUtil.getParentOfType(psiElement, JSFunction.class);
    // The nearest enclosing function decides: inside a static one, a static member is created.
    boolean isStaticContext = function != null && JSPsiImplUtils.hasModifier(function, JSAttributeList.ModifierType.STATIC);
    int offset = anchor.getTextRange().getStartOffset();
    // The file length before the reference is prepared. For example, inserting "this." before the
    // anchor makes the file 5 longer, and the offset moves by 5.
    int length = file.getTextLength();
    // Taken before beforeStartTemplateAction can change the reference's text.
    boolean referenceBefore = referenceExpression != null && referenceExpression.getTextRange().getStartOffset() < offset;
    referenceExpression = beforeStartTemplateAction(referenceExpression, editor, anchor, isStaticContext);
    // a change of the reference before the anchor moves it
    if (referenceBefore) offset += file.getTextLength() - length;
    Template template = TemplateManager.getInstance(project).createTemplate("", "");
    // The template is reformatted, so the built text needs no indentation.
    template.setToReformat(true);
    buildTemplate(template, referenceExpression, isStaticContext, anchorParent);
    // The final newline keeps the anchor on a line of its own after the declaration.
    template.addTextSegment("\n");
    // The template starts at the caret, so the caret goes to the anchor's start.
    editor.getCaretModel().moveToOffset(offset);
    TemplateManager.getInstance(project).startTemplate(editor, template);
  }

  /** The reference to create for, and the anchor: the declaration goes before it, in its parent. */
  @NotNull
  protected Pair<JSReferenceExpression, PsiElement> calculateAnchors(PsiElement psiElement) {
    JSReferenceExpression referenceExpression = PsiTreeUtil.getNonStrictParentOfType(psiElement, JSReferenceExpression.class);
    JSExpression qualifier = referenceExpression != null ? referenceExpression.getQualifier() : null;
    // Only a qualifier that stands for a class or a file gives a scope.
    PsiElement scope = qualifier != null ? getScope(qualifier, psiElement.getContainingFile()) : null;
    // A "this" qualifier, or a subclass's rule, sends the declaration into the class around the
    // reference. Without such a class the scope is null and the statement rule below applies.
    if (qualifier instanceof JSThisExpression || produceDeclarationInScope(psiElement)) {
      scope = PsiTreeUtil.getParentOfType(psiElement, JSClass.class);
    }
    // The declaration is written before the last child, at the end of the class or file.
    if (scope instanceof JSClass) return Pair.create(referenceExpression, scope.getLastChild());
    if (scope instanceof PsiFile) return Pair.create(referenceExpression, scope.getLastChild());
    // the statement of the nearest block or file that holds the reference
    PsiElement statement = PsiTreeUtil.getParentOfType(psiElement, JSStatement.class, false);
    // Climbs past nested statements until one sits directly in a block or file. If none does, the
    // anchor is null and doApplyFix does nothing.
    while (statement != null && !(statement.getParent() instanceof PsiFile) && !(statement.getParent() instanceof JSBlockStatement)) {
      statement = PsiTreeUtil.getParentOfType(statement, JSStatement.class, true);
    }
    return Pair.create(referenceExpression, statement);
  }

  /** Whether the declaration goes into the class around the reference. */
  protected boolean produceDeclarationInScope(PsiElement anchor) {
    // By default the reference's qualifier, or its statement, decides.
    return false;
  }

  /** Prepares the reference before the template starts (a qualifier put in); the reference to use from then on. */
  protected JSReferenceExpression beforeStartTemplateAction(JSReferenceExpression referenceExpression, Editor editor,
                                                            @NotNull PsiElement anchor, boolean isStaticContext) {
    return referenceExpression;
  }

  protected abstract void buildTemplate(Template template, JSReferenceExpression referenceExpression, boolean isStaticContext,
                                        @NotNull PsiElement anchorParent);

  /** Whether the name to create is in an export declaration without a "from" clause. */
  protected boolean isExportWithoutFrom() {
    return myExportWithoutFrom;
  }

  /** Whether the name to create is what "export default" exports. */
  protected boolean isExportDefault() {
    return myExportDefault;
  }

  /** The class the declaration goes into: the anchor's parent when it is one. */
  @Nullable
  protected static PsiElement findClass(@NotNull PsiElement anchorParent) {
    return anchorParent instanceof JSClass ? anchorParent : null;
  }

  /** The modifiers a new class member starts with: "public " in ActionScript, "static " in a static context. */
  protected static void addAccessModifier(Template template, JSReferenceExpression referenceExpression, boolean isStaticContext,
                                          @NotNull JSClass clazz) {
    // Both apply in this order: "public static ".
    if (DialectDetector.isActionScript(clazz)) template.addTextSegment("public ");
    if (isStaticContext) template.addTextSegment("static ");
  }

  /** What the qualifier stands for when the declaration can go there: a class ("this" in one: the class) or a file. */
  @Nullable
  protected static PsiElement getScope(@NotNull JSExpression qualifier, PsiFile file) {
    // "this" stands for the enclosing class. Any other expression gives no scope.
    PsiElement scope = qualifier instanceof JSReferenceExpression ? resolveScopeFromQualifier((JSReferenceExpression)qualifier) :
                       qualifier instanceof JSThisExpression ? PsiTreeUtil.getParentOfType(qualifier, JSClass.class) : null;
    return scope instanceof JSClass || scope instanceof PsiFile ? scope : null;
  }

  /**
   * A variable for the type of what is created, its default the type the reference is expected to have (for a return type, what
   * the call is expected to give); without one "void" for a return type, else "*" in ActionScript and "any" elsewhere.
   */
  protected static void guessTypeAndAddTemplateVariable(Template template, JSReferenceExpression referenceExpression,
                                                        @NotNull PsiElement anchorParent, boolean isReturnType) {
    PsiElement parent = referenceExpression.getParent();
    // For a return type, the expected type of the call. Where the reference's parent is not a call
    // there is none.
    JSType type = isReturnType ? parent instanceof JSCallExpression ? JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)parent) : null
                               : JSDialectSpecificHandlersFactory.findExpectedType(referenceExpression);
    String typeText = type != null ? getTypeText(type, anchorParent) : null;
    // For example, a property with no expected type is typed "*" in ActionScript and "any"
    // elsewhere.
    if (typeText == null) typeText = isReturnType ? "void" : DialectDetector.isActionScript(anchorParent) ? "*" : "any";
    addTypeVariable(template, referenceExpression.getText(), anchorParent, typeText);
  }

  protected static void addTypeVariable(Template template, String name, PsiElement context, String typeString) {
    MyExpression expression = new MyExpression(typeString);
    // The variable is named after the reference's text, so "foo" gives "__typefoo". The same text
    // is its value and default, and editing always stops at it.
    template.addVariable("__type" + name, expression, expression, true);
  }

  /** A variable to fill in by completion (empty at first). */
  protected static void addCompletionVar(Template template) {
    MyExpression expression = new MyExpression("");
    // Starts empty and editing always stops at it.
    template.addVariable("__Complete", expression, expression, true);
  }

  protected static void addSemicolonSegment(Template template, PsiElement anchorParent) {
    // The semicolon as the code style around the anchor's parent sets it.
    template.addTextSegment(JSCodeStyleSettings.getSemicolon(anchorParent));
  }

  @Nullable
  protected static String getTypeText(@NotNull JSType type, PsiElement context) {
    // as written in code: a literal's type widened (3: number)
    return type.getTypeText(JSType.TypeTextFormat.CODE);
  }

  /** A template variable's value that is a fixed text. */
  protected static class MyExpression extends Expression {
    private final TextResult myResult;

    public MyExpression(String text) {
      // One result made once and returned for every calculation, so the value never changes.
      myResult = new TextResult(text);
    }

    @Override
    public Result calculateResult(ExpressionContext context) {
      return myResult;
    }
  }

  /** What a qualifier stands for, where the created declaration goes (a module, a file): what it resolves to. */
  @Nullable
  public static PsiElement resolveScopeFromQualifier(@NotNull JSReferenceExpression qualifier) {
    return qualifier.resolve();
  }

  /** Whether the element is in an export declaration without a "from" clause ("export { A }"), which exports a local name. */
  public static boolean isExportWithoutFrom(@Nullable PsiElement element) {
    // The nearest export declaration, the element itself included.
    ES6ExportDeclaration declaration = PsiTreeUtil.getParentOfType(element, ES6ExportDeclaration.class, false);
    return declaration != null && declaration.getFromClause() == null;
  }

  /** Puts the caret at the offset of the file, in the editor given when it shows that file, else in the file's editor. */
  public static void navigate(@NotNull Project project, @NotNull Editor editor, int offset, @Nullable VirtualFile file) {
    Editor target = editor;
    // Another editor is opened, with focus, only for a file the given editor does not show. A null
    // file keeps the given editor.
    if (file != null && !file.equals(FileDocumentManager.getInstance().getFile(editor.getDocument()))) {
      for (FileEditor fileEditor : FileEditorManager.getInstance(project).openFile(file, true)) {
        // The last text editor opened wins. Without one, the given editor's caret moves.
        if (fileEditor instanceof TextEditor) target = ((TextEditor)fileEditor).getEditor();
      }
    }
    target.getCaretModel().moveToOffset(offset);
  }
}
