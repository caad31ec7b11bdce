// Stand-in for the IDE's RegExp plug-in: the file of an injected regular expression, with only the members the parts call.
package org.intellij.lang.regexp;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

public interface RegExpFile extends PsiFile {
  /** The pattern's capturing groups in order. */
  List<? extends PsiElement> getGroups();
}
