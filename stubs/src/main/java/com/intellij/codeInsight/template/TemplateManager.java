// Stand-in for the host IDE's platform: makes live templates and starts them in an editor. Started, a template's text (its
// variables' default values in place) is inserted at the caret into the file (its tree, which the plug-ins changed last, and its
// document: a file on disk gets the tree of the new text, a file in memory is committed) and the caret put at the end variable;
// an inline template's text replaces the range it was built over; a template to reformat is formatted once it is in.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

public class TemplateManager {
  private final Project myProject;

  public TemplateManager(Project project) {
    myProject = project;
  }

  /**
   * A new manager each call here, unlike the platform, which returns the project's single service.
   */
  public static TemplateManager getInstance(Project project) {
    return new TemplateManager(project);
  }

  public Template createTemplate(String key, String group) {
    return new Template() { };
  }

  /** A template read from its text ($NAME$ variables, $END$). */
  public Template createTemplate(String key, String group, String text) {
    return new com.intellij.codeInsight.template.impl.TemplateImpl(key, text, group);
  }

  /** Starts the template in place of the editor's selection (whose text the template's $SELECTION$ takes). */
  public void startTemplateInSelection(Editor editor, Template template) {
    com.intellij.openapi.editor.SelectionModel selection = editor.getSelectionModel();
    template.setInlineRange(new com.intellij.openapi.util.TextRange(selection.getSelectionStart(), selection.getSelectionEnd()));
    try {
      startTemplate(editor, template);
    }
    finally {
      template.setInlineRange(null);
    }
  }

  /**
   * Inserts the whole text at once and ends; the platform instead starts an interactive session
   * that steps through the variables.
   */
  public void startTemplate(Editor editor, Template template) {
    ExpressionContext context = new ExpressionContext() {
      @Override
      public Project getProject() {
        return myProject;
      }

      @Override
      public Editor getEditor() {
        return editor;
      }
    };
    int[] end = new int[1];
    String text = template.getText(context, end);
    Document document = editor.getDocument();
    com.intellij.openapi.util.TextRange inline = template.getInlineRange();
    int offset = inline != null ? inline.getStartOffset() : editor.getCaretModel().getOffset();
    PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
    String before = file != null ? file.getText() : document.getText().toString();
    String after = before.substring(0, offset) + text + before.substring(inline != null ? inline.getEndOffset() : offset);
    setText(myProject, file, document, after);
    int caret = offset + (end[0] >= 0 ? end[0] : text.length());
    if (template.isToReformat() && file != null && !text.isEmpty()) caret = reformat(file, document, offset, offset + text.length(), caret);
    editor.getCaretModel().moveToOffset(caret);
  }

  /**
   * Formats the template's text (and the white space before it) as the host formats a template to reformat; the caret's offset
   * after it: behind as many of the text's non-blank characters and line breaks as before.
   */
  private int reformat(PsiFile file, Document document, int start, int end, int caret) {
    String text = file.getText();
    while (start > 0 && Character.isWhitespace(text.charAt(start - 1))) start--;
    int characters = 0, breaks = 0;
    for (int i = start; i < caret; i++) {
      if (!Character.isWhitespace(text.charAt(i))) { characters++; breaks = 0; }
      else if (text.charAt(i) == '\n') breaks++;
    }
    // (a text ending in a token leaves the white space after it as it is: it is not the template's)
    com.intellij.psi.codeStyle.CodeStyleManager.getInstance(myProject)
      .reformatText(file, start, Character.isWhitespace(text.charAt(end - 1)) ? end : end - 1);
    text = file.getText();
    setText(myProject, file, document, text);
    int at = start;
    for (int seen = 0; seen < characters; at++) if (!Character.isWhitespace(text.charAt(at))) seen++;
    boolean laterLine = breaks > 0;
    for (; breaks > 0 && at < text.length() && Character.isWhitespace(text.charAt(at)); at++) if (text.charAt(at) == '\n') breaks--;
    while (laterLine && at < text.length() && (text.charAt(at) == ' ' || text.charAt(at) == '\t')) at++;
    return at;
  }

  /**
   * Puts the text into the document and the file's tree, if there is a file (a file on disk gets the tree of the text, one in memory
   * is committed); for the stand-ins that expand templates.
   */
  public static void setText(Project project, PsiFile file, Document document, String text) {
    document.setText(text);
    PsiDocumentManager.getInstance(project).commitDocument(document);
    if (file == null || file.getText().equals(text)) return;
    ASTNode root = file.getNode();
    PsiFile parsed = PsiFileFactory.getInstance(project).createFileFromText(file.getName(), file.getFileType(), text);
    for (ASTNode child = root.getFirstChildNode(); child != null; ) {
      ASTNode next = child.getTreeNext();
      root.removeChild(child);
      child = next;
    }
    for (ASTNode child = parsed.getNode().getFirstChildNode(); child != null; ) {
      ASTNode next = child.getTreeNext();
      root.addChild(child, null);
      child = next;
    }
  }
}
