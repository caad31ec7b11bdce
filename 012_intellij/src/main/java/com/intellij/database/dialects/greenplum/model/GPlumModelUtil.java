package com.intellij.database.dialects.greenplum.model;

import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the Greenplum model: the sortable and the printable forms of partitions.
 */
public final class GPlumModelUtil {
  private GPlumModelUtil() {
  }

  /**
   * Each number left-padded with zeros to {@code width} digits, so that the strings of two lists
   * compare as the lists do, number by number.
   */
  public static @NotNull String toComparableString(@NotNull List<Integer> numbers, int width) {
    StringBuilder sb = new StringBuilder();
    for (Integer number : numbers) {
      String digits = String.valueOf(number);
      // Holds only while every number is non-negative and fits in width digits. For example, [3,
      // 12] at width 3 gives "003012".
      for (int i = digits.length(); i < width; i++) sb.append('0');
      sb.append(digits);
    }
    return sb.toString();
  }

  /**
   * The name of the partition, or its order within its level when the partition has no name.
   */
  public static @NotNull String handleEmptyName(@NotNull GPlumPartition partition) {
    String name = partition.getName();
    // StringUtil.isEmpty also treats null as empty, so a null name falls back to the order too.
    return StringUtil.isEmpty(name) ? String.valueOf(partition.getOrder()) : name;
  }
}
