// Stand-in for the host IDE's platform: Tab after a postfix template's key (action ExpandLiveTemplateByTab): the key (".NAME"
// before the caret) is taken out and the first template of the file's language's providers (codeInsight.template.
// postfixTemplateProvider) with that key that applies to the element before it expands there; where none applies, an Emmet
// abbreviation before the caret expands (ZenCodingTemplate), else the text stays.
package com.intellij.codeInsight.template.impl.actions;

import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.emmet.ZenCodingTemplate;
import com.intellij.codeInsight.template.postfix.templates.LanguagePostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ExpandLiveTemplateByTabAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    Project project = e.getProject();
    Document document = editor.getDocument();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    String text = file.getText();
    int offset = Math.min(editor.getCaretModel().getOffset(), text.length());
    int keyStart = offset;
    while (keyStart > 0 && Character.isJavaIdentifierPart(text.charAt(keyStart - 1))) keyStart--;
    // The platform's action also expands plain live templates by their abbreviation and types a
    // tab when nothing expands; this stub does neither.
    if (keyStart < 2 || keyStart == offset || text.charAt(keyStart - 1) != '.') {
      ZenCodingTemplate.expand(editor, file);
      return;
    }
    int dot = keyStart - 1;
    String key = text.substring(dot, offset);
    for (PostfixTemplateProvider provider : LanguagePostfixTemplate.LANG_EP.allForLanguage(file.getLanguage())) {
      for (PostfixTemplate template : provider.getTemplates()) {
        if (!key.equals(template.getKey())) continue;
        TemplateManager.setText(project, file, document, text.substring(0, dot) + text.substring(offset));
        PsiElement context = file.findElementAt(dot - 1);
        if (context != null && template.isApplicable(context, document, dot)) {
          editor.getCaretModel().moveToOffset(dot);
          template.expand(context, editor);
          return;
        }
        TemplateManager.setText(project, file, document, text);
      }
    }
    ZenCodingTemplate.expand(editor, file);
  }
}
