package com.intellij.sql.formatter.settings;

import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType;

import org.jetbrains.annotations.NotNull;

/**
 * The SQL shown in the preview of each code style page.
 */
public final class SqlPreviewExamples {
  private SqlPreviewExamples() {
  }

  @NotNull
  public static String read(@NotNull SettingsType settingsType) {
    // Any page type without a case of its own falls to the default query below.
    switch (settingsType) {
      case SPACING_SETTINGS:
        return "select count(*), max(price * quantity) from orders where customer_id = 1 and total > (select avg(total) from orders);\n";
      case BLANK_LINES_SETTINGS:
        // The two empty lines between statements give the blank-line settings something to keep or
        // shrink.
        return "create table customers (id int primary key, name varchar(100));\n\n\n" +
               "insert into customers (id, name) values (1, 'Ann');\n";
      case WRAPPING_AND_BRACES_SETTINGS:
        // The long column list and the two-part ALTER give the wrapping settings something to
        // wrap.
        return "create table orders (id int not null, customer_id int references customers (id),\n" +
               "  total numeric(10, 2) default 0, constraint orders_pk primary key (id));\n" +
               "alter table orders add column note varchar(200), drop column total;\n";
      default:
        return "select id, name\nfrom customers\nwhere name like 'A%'\norder by name;\n";
    }
  }
}
