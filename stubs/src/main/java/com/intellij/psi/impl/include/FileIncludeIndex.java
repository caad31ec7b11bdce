// Stand-in for the host IDE's platform: the paths each file includes, as the registered include providers tell them (the
// host keeps an index; the stand-in asks the providers on the file's current text and tree).
package com.intellij.psi.impl.include;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FileIncludeIndex {
  private FileIncludeIndex() { }

  /** What the file includes (nothing for a file outside the scope). */
  public static List<FileIncludeInfo> getIncludes(VirtualFile file, GlobalSearchScope scope) {
    if (file == null || !file.isValid() || file.isDirectory() || !scope.contains(file)) return Collections.emptyList();
    Project project = scope.getProject();
    PsiFile psiFile = project == null ? null : PsiManager.getInstance(project).findFile(file);
    List<FileIncludeInfo> result = new ArrayList<>();
    for (FileIncludeProvider provider : FileIncludeProvider.EP_NAME.getExtensionList()) {
      if (!provider.acceptFile(file)) continue;
      FileContent content = new FileContent() {
        @Override
        public CharSequence getContentAsText() { return psiFile != null ? psiFile.getText() : ""; }

        @Override
        public PsiFile getPsiFile() { return psiFile; }
      };
      result.addAll(Arrays.asList(provider.getIncludeInfos(content)));
    }
    return result;
  }
}
