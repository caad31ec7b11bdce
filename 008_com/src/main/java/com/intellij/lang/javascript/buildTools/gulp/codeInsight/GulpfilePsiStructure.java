package com.intellij.lang.javascript.buildTools.gulp.codeInsight;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tasks in a gulpfile's tree: {@code gulp.task('name', ...)} calls. */
public final class GulpfilePsiStructure {
  private GulpfilePsiStructure() {
  }

  /** The task whose definition call holds the element: its name and the call. */
  @Nullable
  public static Pair<String, JSCallExpression> findEnclosingTask(@NotNull PsiElement element, @NotNull JSFile gulpfile) {
    // Starts with the element itself and stops below the file. The innermost task call wins, so a
    // task call nested in another gives the inner one.
    for (PsiElement e = element; e != null && e != gulpfile; e = e.getParent()) {
      if (e instanceof JSCallExpression) {
        String name = getTaskName((JSCallExpression)e);
        if (name != null) {
          return Pair.create(name, (JSCallExpression)e);
        }
      }
    }
    return null;
  }

  /** The name a {@code X.task('name', ...)} call defines, or null for any other call. */
  @Nullable
  public static String getTaskName(@NotNull JSCallExpression call) {
    JSExpression method = call.getMethodExpression();
    // Only qualified calls count: gulp.task('a') or x.task('a') give "a", while a bare task('a')
    // gives null.
    if (!(method instanceof JSReferenceExpression) || !"task".equals(((JSReferenceExpression)method).getReferenceName()) ||
        ((JSReferenceExpression)method).getQualifier() == null) {
      return null;
    }
    JSExpression[] arguments = call.getArguments();
    // The name must be written as a literal. gulp.task(name, ...) with a variable gives null, and
    // so does a call with no arguments.
    return arguments.length > 0 && arguments[0] instanceof JSLiteralExpression ? ((JSLiteralExpression)arguments[0]).getStringValue() : null;
  }
}
