// Stand-in for the host IDE's CSS plug-in: the inspection of property values against the CSS scheme: a declaration whose property
// the scheme knows gets its value mapped onto each of the property's value descriptors by the CSS plug-in's value mapper
// (CssValueDescriptorMapper, which part 011 holds: found on the class path by its name; without it nothing is checked); a value that
// none of them takes whole is reported. A value is left alone where the inspection filter of its style sheet language says so, where
// it holds var(), whose value is known only when the page is shown, and where it is not plain CSS: it holds a function CSS does not
// define or an element of a style sheet dialect (a variable, an operation, an interpolation), which the dialect computes.
package com.intellij.psi.css.inspections.invalid;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.css.util.CssPsiUtil;
import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueMatchData;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.inspections.CssApiBaseInspection;
import com.intellij.psi.css.inspections.CssInspectionFilter;
import com.intellij.psi.util.PsiTreeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

public class CssInvalidPropertyValueInspection extends CssApiBaseInspection {
  private static final String MAPPER_CLASS = "com.intellij.psi.css.impl.descriptor.value.CssValueDescriptorMapper";

  /** True when the value is to be checked against the CSS scheme: the filter of its style sheet language (if any) says so. */
  public static boolean isCheckedWithCssScheme(CssTermList value) {
    CssInspectionFilter filter = CssInspectionFilter.forLanguage(CssPsiUtil.getStylesheetLanguage(value));
    return filter == null || filter.isValueShouldBeValidatedWithCssScheme(value);
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (element instanceof CssDeclaration) checkValue((CssDeclaration)element, holder);
      }
    };
  }

  private void checkValue(CssDeclaration declaration, ProblemsHolder holder) {
    CssTermList value = declaration.getValue();
    if (value == null || !isAvailableFor(value) || !isCheckedWithCssScheme(value)) return;
    for (CssFunction function : PsiTreeUtil.findChildrenOfType(value, CssFunction.class)) {
      String name = function.getName();
      if ("var".equalsIgnoreCase(name) || CssDescriptorsUtil.getFunctionDescriptors(name, value).isEmpty()) return;
    }
    for (PsiElement element : PsiTreeUtil.findChildrenOfType(value, PsiElement.class)) {
      Language language = element.getNode().getElementType().getLanguage();
      if (language != CSSLanguage.INSTANCE && language != Language.ANY
          && !(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment)) return;
    }
    CssElementDescriptorProvider provider = CssDescriptorsUtil.findDescriptorProvider(value);
    Collection<? extends CssPropertyDescriptor> descriptors =
      provider == null ? List.of() : provider.findPropertyDescriptors(declaration.getPropertyName(), value);
    if (descriptors.isEmpty()) return;
    for (CssPropertyDescriptor descriptor : descriptors) {
      CssValueMatchData data = map(value, descriptor.getValueDescriptor());
      if (data == null) return;
      PsiElement last = data.getLastMatchedElement();
      if (data.isMatched() && last != null && last.getTextRange().getEndOffset() == value.getTextRange().getEndOffset()) return;
    }
    holder.registerProblem(value, "'" + value.getText() + "' is not a valid value of '" + declaration.getPropertyName() + "'");
  }

  /** The match of the value onto the descriptor by the CSS plug-in's value mapper, or null when the mapper is not on the class path. */
  private static CssValueMatchData map(CssTermList value, CssValueDescriptor descriptor) {
    try {
      Class<?> mapper = Class.forName(MAPPER_CLASS);
      Object instance = mapper.getConstructor(CssTermList.class).newInstance(value);
      return (CssValueMatchData)mapper.getMethod("mapValue", CssValueDescriptor.class).invoke(instance, descriptor);
    }
    catch (ClassNotFoundException e) {
      return null;
    }
    catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
      if (e.getCause() instanceof Error) throw (Error)e.getCause();
      throw new IllegalStateException(e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
