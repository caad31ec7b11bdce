// Stand-in for the host IDE's CSS plug-in: a file holding a style sheet.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

public interface StylesheetFile extends PsiFile {
}
