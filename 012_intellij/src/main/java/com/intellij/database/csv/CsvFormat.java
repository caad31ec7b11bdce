package com.intellij.database.csv;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

/**
 * A format of delimiter-separated values that rows are written (exported) in: its name, the separator between values and the one
 * after each row, the quotation mark put around values, and whether the first row holds the column names.
 */
public final class CsvFormat {
  /** Comma-separated values, the first row holding the column names. */
  public static final CsvFormat CSV = new CsvFormat("CSV", ",", "\n", "\"", true);
  /** Tab-separated values, the first row holding the column names. */
  public static final CsvFormat TSV = new CsvFormat("TSV", "\t", "\n", "\"", true);

  public final String name;
  public final String valueSeparator;
  public final String rowSeparator;
  public final String quotationMark;
  public final boolean headerRow;

  public CsvFormat(@NotNull String name, @NotNull String valueSeparator, @NotNull String rowSeparator, @NotNull String quotationMark,
                   boolean headerRow) {
    this.name = name;
    this.valueSeparator = valueSeparator;
    this.rowSeparator = rowSeparator;
    this.quotationMark = quotationMark;
    this.headerRow = headerRow;
  }

  /**
   * The same format under another name.
   */
  @NotNull
  public CsvFormat withName(@NotNull String newName) {
    // Every other field is kept, so the copy differs from the original only in name.
    return new CsvFormat(newName, valueSeparator, rowSeparator, quotationMark, headerRow);
  }

  /**
   * The position of the format of that name in the list; -1 when none has it.
   */
  public static int indexOfFormatNamed(@NotNull List<CsvFormat> formats, @NotNull String name) {
    for (int i = 0; i < formats.size(); i++) {
      // Matching is exact and case-sensitive. With duplicate names, the first one's index is
      // returned.
      if (formats.get(i).name.equals(name)) return i;
    }
    return -1;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CsvFormat)) return false;
    CsvFormat format = (CsvFormat)o;
    // The name is part of equality, so a renamed copy is not equal to the original. hashCode
    // hashes the same five fields.
    return headerRow == format.headerRow && name.equals(format.name) && valueSeparator.equals(format.valueSeparator) &&
           rowSeparator.equals(format.rowSeparator) && quotationMark.equals(format.quotationMark);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, valueSeparator, rowSeparator, quotationMark, headerRow);
  }

  @Override
  public String toString() {
    // Only the name, so two formats differing only in separators print alike.
    return name;
  }
}
