// Stand-in for the host IDE's platform: runs code holding write access.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
  private WriteAction() { }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    compute(() -> {
      action.run();
      return null;
    });
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Object[] result = new Object[1];
    Throwable[] error = new Throwable[1];
    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        result[0] = action.compute();
      }
      catch (Throwable e) {
        error[0] = e;
      }
    });
    if (error[0] != null) {
      @SuppressWarnings("unchecked") E e = (E)error[0];
      throw e;
    }
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }
}
