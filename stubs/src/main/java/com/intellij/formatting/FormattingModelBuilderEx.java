// Stand-in for the host IDE's platform: a formatting model builder told what the formatting is for (mode) and asked for the
// indent options it wants (null: the file's own).
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public interface FormattingModelBuilderEx extends FormattingModelBuilder {
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings, FormattingMode mode);

  default CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(PsiFile file, FormatTextRanges ranges, CodeStyleSettings settings) {
    return null;
  }
}
