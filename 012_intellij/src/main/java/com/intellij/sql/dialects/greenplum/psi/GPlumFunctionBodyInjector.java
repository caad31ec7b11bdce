/*
 * Fits Greenplum into the Postgres function-body injector by supplying the lazy code-block element
 * type to look for and Greenplum as the dialect to report.
 */
package com.intellij.sql.dialects.greenplum.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.greenplum.GPlumDialect;
import com.intellij.sql.dialects.greenplum.GPlumElementTypes;
import com.intellij.sql.dialects.postgres.psi.FunctionBodyInjector;

import org.jetbrains.annotations.NotNull;

public class GPlumFunctionBodyInjector extends FunctionBodyInjector {
  @NotNull
  @Override
  protected IElementType getBlockElementType() {
    return GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK;
  }

  @NotNull
  @Override
  protected Language getDialect() {
    return GPlumDialect.INSTANCE;
  }
}
