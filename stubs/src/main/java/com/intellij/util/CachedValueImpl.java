// Stand-in for the host IDE's platform: a value computed by a provider and kept until what it depends on changes (a file's
// modification stamp, a tracker's count, an element's file text).
package com.intellij.util;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;

public class CachedValueImpl<T> implements CachedValue<T> {
  private final CachedValueProvider<T> myProvider;
  private T myValue;
  private Object[] myDependencies;
  private String myStamp;

  public CachedValueImpl(CachedValueProvider<T> provider) { myProvider = provider; }

  @Override
  public synchronized T getValue() {
    if (myDependencies == null || !stamp(myDependencies).equals(myStamp)) {
      CachedValueProvider.Result<T> result = myProvider.compute();
      myValue = result.getValue();
      myDependencies = result.getDependencyItems();
      myStamp = stamp(myDependencies);
    }
    return myValue;
  }

  private static String stamp(Object[] dependencies) {
    StringBuilder sb = new StringBuilder();
    for (Object dependency : dependencies) {
      if (dependency instanceof VirtualFile) sb.append(((VirtualFile)dependency).getModificationStamp());
      else if (dependency instanceof ModificationTracker) sb.append(((ModificationTracker)dependency).getModificationCount());
      else if (dependency instanceof PsiElement) {
        PsiFile file = ((PsiElement)dependency).getContainingFile();
        sb.append(file == null ? "-" : file.getText());
      }
      sb.append('\u0000');
    }
    return sb.toString();
  }
}
