package org.jetbrains.plugins.less.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;
import org.jetbrains.plugins.less.psi.impl.LessVariableInterpolationImpl;

/**
 * Makes LESS elements from text, to put them into a tree.
 */
public final class LESSElementGenerator {
  /**
   * Static factory only; never instantiated.
   */
  private LESSElementGenerator() {
  }

  /**
   * Each call parses a new file named "dummy.less" in the LESS language; elements from it are
   * meant to be put into a real tree.
   */
  @NotNull
  public static PsiFile createDummyFile(@NotNull Project project, @NotNull String text) {
    return PsiFileFactory.getInstance(project).createFileFromText("dummy.less", LESSLanguage.INSTANCE, text);
  }

  /** A variable of the text (e.g. "@color"), or null when the text is no variable. */
  @Nullable
  public static LESSVariableImpl createVariable(@NotNull Project project, @NotNull String text) {
    // The text is placed as a property value so it parses as a value. A variable is kept only if
    // its text is the whole input: "@a + 1" gives null, not "@a".
    LESSVariableImpl variable = PsiTreeUtil.findChildOfType(createDummyFile(project, ".a { b: " + text + "; }"), LESSVariableImpl.class);
    return variable != null && text.equals(variable.getText()) ? variable : null;
  }

  /** The variable of an interpolation "@{name}", or null when the name is no identifier. */
  @Nullable
  public static LESSVariableImpl createVariableInInterpolation(@NotNull Project project, @NotNull String name) {
    // The name is placed inside "@{...}" in a selector. The variable found there must equal the
    // bare name exactly, so "a b" gives null.
    LessVariableInterpolationImpl interpolation =
      PsiTreeUtil.findChildOfType(createDummyFile(project, ".a-@{" + name + "} { }"), LessVariableInterpolationImpl.class);
    LESSVariableImpl variable = PsiTreeUtil.findChildOfType(interpolation, LESSVariableImpl.class);
    return variable != null && name.equals(variable.getText()) ? variable : null;
  }
}
