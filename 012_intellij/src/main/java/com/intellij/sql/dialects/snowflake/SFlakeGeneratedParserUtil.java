/*
 * Parser hooks that turn a parenthesized list of column definitions into a column alias list when
 * it is followed by AS. trackColumnDef runs after each column definition and stores the
 * just-completed marker in a list kept on the builder under COLUMNS_KEY. REWRAP_ON_AS later reads
 * that list, decides what to do from the current token, and clears the list so the next statement
 * starts empty.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.util.Key;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SFlakeGeneratedParserUtil extends SqlGeneratedParserUtil {
  private static final Key<List<PsiBuilder.Marker>> COLUMNS_KEY = Key.create("COLUMNS_KEY");

  @Nullable
  private static PsiBuilder.Marker getWrappedOptions(PsiBuilder builder) {
    // Only the most recently completed marker is checked, so a settings clause is found only if it
    // closed right before the hook runs.
    LighterASTNode options = builder.getLatestDoneMarker();
    if (options == null || options.getTokenType() != SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE) options = null;
    return (PsiBuilder.Marker) options;
  }

  public static final GeneratedParserUtilBase.Hook<Void> REWRAP_ON_AS = (builder, marker, param) -> {
    if (marker == null) return null;
    List<PsiBuilder.Marker> defs = COLUMNS_KEY.get(builder);
    PsiBuilder.Marker options = getWrappedOptions(builder);

    // With no tracked definitions, both the wrapper and any options marker are dropped. defs may
    // be null here, which is why this branch returns before the clear below.
    if (defs == null || defs.isEmpty()) {
      marker.drop();
      if (options != null) options.drop();
      return null;
    }
    else if (builder.getTokenType() == SFlakeReservedKeywords.SFLAKE_AS) {
      // precede must be called before drop: the new marker starts where the old one did, and the
      // old one is then removed. For example, in (a INT, b INT) AS SELECT ..., that same span
      // becomes the alias list.
      PsiBuilder.Marker aliasList = marker.precede();
      marker.drop();
      if (options == null) {
        aliasList.done(SqlCompositeElementTypes.SQL_COLUMN_ALIAS_LIST);
      }
      else {
        // doneBefore closes the alias list just ahead of the options clause, so the options stay
        // outside it.
        aliasList.doneBefore(SqlCompositeElementTypes.SQL_COLUMN_ALIAS_LIST, options);
      }
      // Each tracked column definition is retyped in place as an alias definition.
      for (PsiBuilder.Marker def : defs) {
        ((PsiBuilderImpl.ProductionMarker) def).remapTokenType(SqlCompositeElementTypes.SQL_COLUMN_ALIAS_DEFINITION);
      }
    }
    else {
      marker.drop();
    }

    if (options != null) options.drop();
    defs.clear();
    return null;
  };

  /**
   * Always returns true, so it never makes the enclosing rule fail; it only records markers.
   */
  public static boolean trackColumnDef(PsiBuilder builder, int level) {
    LighterASTNode columnDef = builder.getLatestDoneMarker();
    if (columnDef != null && columnDef.getTokenType() == SqlCompositeElementTypes.SQL_COLUMN_DEFINITION) {
      List<PsiBuilder.Marker> defs = COLUMNS_KEY.get(builder);
      if (defs == null) COLUMNS_KEY.set(builder, defs = ContainerUtil.newArrayList());
      defs.add((PsiBuilder.Marker) columnDef);
    }
    return true;
  }
}
