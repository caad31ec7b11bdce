package com.intellij.database.dialects.maria.introspector;

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsObjectKt;
import com.intellij.database.dialects.base.introspector.NameCache;
import com.intellij.database.dialects.maria.model.MariaModCheck;
import com.intellij.database.dialects.maria.model.MariaModRoot;
import com.intellij.database.dialects.maria.model.MariaModSchema;
import com.intellij.database.dialects.maria.model.MariaModTable;
import com.intellij.database.dialects.maria.model.MariaRoot;
import com.intellij.database.dialects.maria.model.MariaSchema;
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema;
import kotlin.Unit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.dekaf.core.DBTransaction;

public class MariaIntrospectorCreateSchemaRetrieverClosure
  extends MysqlBaseIntrospector<MariaRoot, MariaModRoot, MariaSchema>.MysqlSchemaRetriever<MariaSchema, MariaModSchema> {
  /**
   * Kept to read the server version, which decides whether checks are queried.
   */
  private final MariaIntrospector introspector;

  MariaIntrospectorCreateSchemaRetrieverClosure(MariaIntrospector introspector, DBTransaction transaction, MariaSchema schema,
                                                DBTransaction superTransaction, MysqlBaseSchema superSchema) {
    // the retriever is an inner class of the introspector, so the outer instance is passed explicitly
    introspector.super(superTransaction, (MariaSchema)superSchema);
    this.introspector = introspector;
  }

  /**
   * Table details come first, so schema.tables is populated before checks are attached to it.
   */
  @Override
  public void retrieveTableDetails(@NotNull MariaModSchema schema) {
    super.retrieveTableDetails(schema);
    // check constraints are only introspected on servers 10.2.1 and later
    if (introspector.getServerVersion().isOrGreater(10, 2, 1)) {
      retrieveCheckConstraints(schema);
    }
  }

  private void retrieveCheckConstraints(MariaModSchema schema) {
    // Progress label shown while the check query runs.
    progress("check constraints");

    // Checks not re-created during this pass are cleaned up from each table's family.
    BaseIntrospectionFunctionsObjectKt.cleanupFamilies(schema.getTables(), t -> t.getChecks(), () -> {
      // The cache avoids rescanning schema.tables for every row of the same table.
      NameCache<MariaModTable> tableCache = new NameCache<>();
      // One row per check constraint in the schema.
      for (MariaIntroQueries.CheckConstraint c : performQuery(MariaIntroQueries.M_QUERIES.queryCheckConstraints)) {
        // Rows naming an unknown table are skipped silently.
        MariaModTable table = tableCache.get(c.table_name, () -> schema.getTables());
        if (table == null) continue;
        // createOrGet reuses a check with the same name, so a repeated row updates that check
        // instead of adding a second one.
        MariaModCheck check = table.getChecks().createOrGet(c.constraint_name);
        check.setPredicate(c.check_clause);
        // Names like CONSTRAINT_1 are flagged as server-generated rather than user-chosen.
        check.setNameSurrogate(MariaIntrospectorKtKt.getSurrogateConstraint().matches(check.getName()));
      }
      // The block is a Kotlin function returning Unit, so Java has to return the Unit instance.
      return Unit.INSTANCE;
    });
  }
}
