package com.intellij.database.dataSource;

import com.intellij.database.introspection.IntrospectionScope;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The schema pattern of the data source page's "Schemas" tab: "db1:sc1,sc2|db2:sc3", with escapes.
 */
class DataSourceSchemasPanelTest {
  @Test
  void patternParsesAndWritesBack() {
    // "x:y:z" is dropped and "e:b,,c" gives b and c. "d:a" and "d:f" merge, and "g:" is a database
    // with no schemas. Databases keep their first-seen order d, e, g.
    IntrospectionScope scope = DataSourceSchemasPanel.parse("d:a|x:y:z|e:b,,c|d:f|g:");
    // a segment with two colons is dropped; empty names are skipped; a database named twice gathers its schemas
    assertEquals(List.of(List.of("d", "e", "g"), Set.of("a", "f"), Set.of("b", "c"), Set.of()),
                 List.of(List.copyOf(scope.databases()), scope.schemas("d"), scope.schemas("e"), scope.schemas("g")));
    // The Java literal is the text a\:b:c\,d\|e\\, which gives database "a:b" with schema
    // "c,d|e\".
    IntrospectionScope escaped = DataSourceSchemasPanel.parse("a\\:b:c\\,d\\|e\\\\");
    assertEquals(Set.of("c,d|e\\"), escaped.schemas("a:b"));
    // serialize must escape again, so parsing its text gives an equal scope.
    assertEquals(escaped, DataSourceSchemasPanel.parse(DataSourceSchemasPanel.serialize(escaped)));
  }
}
