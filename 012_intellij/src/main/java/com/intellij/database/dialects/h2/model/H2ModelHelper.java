/*
 * Copies a schema editor's column description onto a model column. H2 table columns get their own
 * handling of identity and default expression, and every other column type is handed to the
 * ModelHelper default method.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.schemaEditor.SchemaApplyHelper;
import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class H2ModelHelper implements ModelHelper {
  @Override
  public void exportApplyColumn(@NotNull SchemaApplyHelper helper, @NotNull final DeColumn from, final @NotNull BasicModTableColumn to) {
    if (to instanceof H2ModTableColumn) {
      applyH2Column(from, (H2ModTableColumn)to);
    }
    else {
      ModelHelper.super.exportApplyColumn(helper, from, to);
    }
  }

  private static void applyH2Column(@NotNull DeColumn from, H2ModTableColumn col) {
    H2TableColumn prev = ObjectUtils.tryCast(from.unwrap(), H2TableColumn.class);
    // The identity is set before the check below, so col.isAutoInc() there is read on the updated
    // column.
    col.setSequenceIdentity(from.flags.contains(DeColumn.Flag.AUTO_INC) ? SequenceIdentity.UNKNOWN : null);

    // The default is cleared only when the old column was auto-increment, the new one is not, and
    // the editor left the default unchanged. For example, if the old column was auto-inc with
    // default D and the edit drops AUTO_INC but keeps D, the default becomes null; if it changes
    // to E, E is kept. When unwrap() is not an H2TableColumn, prev is null and the default is
    // copied as is.
    boolean notChangedSeq = prev != null && prev.isAutoInc() && !col.isAutoInc() && Comparing.equal(from.defaultValue, prev.getDefaultExpression());
    col.setDefaultExpression(notChangedSeq ? null : from.defaultValue);
  }
}
