package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.datagrid.mutating.RowQueryData;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A statement with '?' parameters: shown with each parameter's value written where its '?' stands.
 */
public class PreparedStatementContext implements StatementContext {
  private final RowQueryData myData;
  private final Dbms myDbms;

  public PreparedStatementContext(@NotNull RowQueryData data, @NotNull Dbms dbms) {
    myData = data;
    myDbms = dbms;
  }

  @NotNull
  public RowQueryData getData() {
    return myData;
  }

  @NotNull
  public Dbms getDbms() {
    return myDbms;
  }

  @NotNull
  @Override
  public String getQuery() {
    String sql = myData.getSql();
    int[] offsets = myData.getOffsets();
    List<ColumnQueryData> data = myData.getColumnsData();
    // Without offsets, the text is shown with its '?' marks left as they are.
    if (offsets == null) return sql;
    StringBuilder sb = new StringBuilder();
    int last = 0;
    for (int i = 0; i < offsets.length && i < data.size(); i++) {
      int offset = offsets[i];
      // Offsets must rise and lie inside the text. At the first one that does not, the rest of the
      // text is kept unchanged. For example, "a = ? and b = ?" with offsets [4, 14] and values 5
      // and "x" becomes "a = 5 and b = 'x'".
      if (offset < last || offset >= sql.length()) break;
      sb.append(sql, last, offset).append(literal(data.get(i).getObject()));
      last = offset + 1;
    }
    return sb.append(sql.substring(last)).toString();
  }

  @NotNull
  private static String literal(Object value) {
    if (value == null) return "NULL";
    if (value instanceof Number || value instanceof Boolean) return value.toString();
    // Quotes inside the value are doubled: it's becomes 'it''s'.
    return "'" + value.toString().replace("'", "''") + "'";
  }
}
