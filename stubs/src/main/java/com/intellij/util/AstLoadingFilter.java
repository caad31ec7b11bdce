// Stand-in for the host IDE's platform: the IDE may forbid loading a file's tree where only its stubs should be read;
// forceAllowTreeLoading runs a computation with loading allowed. The stand-in always loads trees, so it just runs it.
package com.intellij.util;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AstLoadingFilter {
  private AstLoadingFilter() { }

  public static <T, E extends Throwable> T forceAllowTreeLoading(@Nullable PsiFile file, @NotNull ThrowableComputable<? extends T, E> computable) throws E {
    return computable.compute();
  }
}
