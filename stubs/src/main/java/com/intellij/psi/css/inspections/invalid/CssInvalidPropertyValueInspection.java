// Stand-in for the host IDE's CSS plug-in: the inspection of property values against the CSS scheme. Only the question it asks the
// inspection filter is here: whether a value is checked at all.
package com.intellij.psi.css.inspections.invalid;

import com.intellij.css.util.CssPsiUtil;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.inspections.CssApiBaseInspection;
import com.intellij.psi.css.inspections.CssInspectionFilter;

public class CssInvalidPropertyValueInspection extends CssApiBaseInspection {
  /** True when the value is to be checked against the CSS scheme: the filter of its style sheet language (if any) says so. */
  public static boolean isCheckedWithCssScheme(CssTermList value) {
    CssInspectionFilter filter = CssInspectionFilter.forLanguage(CssPsiUtil.getStylesheetLanguage(value));
    return filter == null || filter.isValueShouldBeValidatedWithCssScheme(value);
  }
}
