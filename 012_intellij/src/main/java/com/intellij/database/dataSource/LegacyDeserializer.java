package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.introspection.IntrospectionScope;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicModModel;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

import org.jetbrains.annotations.NotNull;

/**
 * Reading the model of the oldest settings files: bare table, procedure and schema nodes. Their content is passed
 * over: the data source gets an empty model of its DBMS, which the next refresh fills from the database.
 */
public final class LegacyDeserializer {
  private LegacyDeserializer() {
  }

  /**
   * Consumes the legacy node the reader is on and the sibling nodes after it, leaving the reader on their parent.
   */
  public static @NotNull BasicModModel deserialize(@NotNull HierarchicalStreamReader reader,
                                                   @NotNull ModelFactory factory,
                                                   @NotNull Dbms dbms,
                                                   @NotNull IntrospectionScope introspectionScope,
                                                   @NotNull IntrospectionScope resolveScope) {
    // moveUp returns to the parent. If it has more children, the loop steps into the next one and
    // repeats; it stops on the parent once none remain.
    while (true) {
      reader.moveUp();
      if (!reader.hasMoreChildren()) break;
      reader.moveDown();
    }
    // The nodes were skipped unread, so the model is empty whatever they held.
    return factory.createModel(dbms);
  }
}
