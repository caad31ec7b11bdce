package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.util.CharOut;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Writes rows as an HTML table: a header row of column names, then one row per result row.
 */
public class HtmlValuesExtractor implements DataExtractor {
  protected final ObjectFormatter myFormatter;

  public HtmlValuesExtractor(@NotNull ObjectFormatter formatter) {
    myFormatter = formatter;
  }

  @Override
  public void extract(@NotNull CharOut out, @NotNull Dbms dbms, boolean selection, @NotNull List<DataConsumer.Column> columns,
                      @NotNull List<DataConsumer.Row> rows) {
    out.append(tableStart());
    out.append("<tr>");
    for (DataConsumer.Column column : columns) {
      // Column names are escaped the same way as cell values.
      out.append("<th>").append(escapeChars(column.name)).append("</th>");
    }
    out.append("</tr>\n");
    for (DataConsumer.Row row : rows) {
      out.append("<tr>");
      for (DataConsumer.Column column : columns) {
        // Cells are formatted for display, so a null value reads "<null>" and is then escaped to
        // "&lt;null&gt;".
        String value = getValueAsString(row, column, dbms, true);
        // A null string gives an empty cell.
        out.append("<td>").append(StringUtil.notNullize(value)).append("</td>");
      }
      out.append("</tr>\n");
    }
    out.append("</table>\n");
  }

  @NotNull
  protected String tableStart() {
    return "<table>\n";
  }

  /**
   * The cell's text, escaped for HTML.
   */
  @Nullable
  protected String getValueAsString(@NotNull DataConsumer.Row row, @NotNull DataConsumer.Column column, @NotNull Dbms dbms, boolean forDisplay) {
    return getValueAsString(row, column, dbms, forDisplay, true);
  }

  @Nullable
  protected String getValueAsString(@NotNull DataConsumer.Row row, @NotNull DataConsumer.Column column, @NotNull Dbms dbms,
                                    boolean forDisplay, boolean escape) {
    // Values pass through the formatter first, so binary values holding an image or text show as
    // descriptions.
    String s = myFormatter.objectToString(column.getValue(row), column, dbms, forDisplay);
    return escape ? escapeChars(s) : s;
  }

  /**
   * The row a cell's value is read from.
   */
  @NotNull
  protected DataConsumer.Row getOriginalRow(@NotNull DataConsumer.Row row, @NotNull DataConsumer.Column column) {
    return row;
  }

  /**
   * The column a cell's value is read from.
   */
  @NotNull
  protected DataConsumer.Column getOriginalColumn(@NotNull DataConsumer.Row row, @NotNull DataConsumer.Column column) {
    return column;
  }

  @Nullable
  protected static String escapeChars(@Nullable String s) {
    // The ampersand is replaced first. Otherwise the entities added after it would be escaped
    // again, and "<" would become "&amp;lt;".
    return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
