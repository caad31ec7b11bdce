// Stand-in for the host IDE's Emmet support: the custom live template that Tab expands after an abbreviation: the first enabled
// registered generator whose context the caret is in parses the abbreviation (all of it) and its text replaces it, the caret at
// the first place the text marks.
package com.intellij.codeInsight.template.emmet;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.codeInsight.template.emmet.nodes.ZenCodingNode;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.List;

public final class ZenCodingTemplate {
  private ZenCodingTemplate() { }

  /** Expands the abbreviation before the editor's caret; whether a generator took it. */
  public static boolean expand(Editor editor, PsiFile file) {
    CustomTemplateCallback callback = new CustomTemplateCallback(editor, file);
    for (ZenCodingGenerator generator : ZenCodingGenerator.EP_NAME.getExtensionList()) {
      if (!generator.isEnabled() || !generator.isMyContext(callback, false)) continue;
      String key = generator.computeTemplateKey(callback);
      List<ZenCodingToken> tokens = key == null ? null : ZenCodingToken.lex(key);
      if (tokens == null) continue;
      EmmetParser parser = generator.createParser(tokens, callback, generator, false);
      ZenCodingNode node = parser.parse();
      if (node == null || parser.getIndex() != tokens.size()) continue;
      String text = node.expand(generator);
      int caret = text.indexOf("$END$");
      String result = text.replace("$END$", "");
      int end = editor.getCaretModel().getOffset();
      int start = end - key.length();
      Document document = editor.getDocument();
      // The text goes in at once with no tab stops, unlike the platform, which starts a live
      // template.
      WriteCommandAction.runWriteCommandAction(file.getProject(), () -> {
        document.replaceString(start, end, result);
        editor.getCaretModel().moveToOffset(start + (caret >= 0 ? caret : result.length()));
        PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
      });
      return true;
    }
    return false;
  }
}
