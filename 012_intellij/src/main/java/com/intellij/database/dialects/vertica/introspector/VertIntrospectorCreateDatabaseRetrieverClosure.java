package com.intellij.database.dialects.vertica.introspector;

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsObjectKt;
import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector;
import com.intellij.database.dialects.vertica.model.VertDatabase;
import com.intellij.database.dialects.vertica.model.VertLikeSchema;
import com.intellij.database.dialects.vertica.model.VertModDatabase;
import com.intellij.database.dialects.vertica.model.VertModRole;
import com.intellij.database.dialects.vertica.model.VertModRoot;
import com.intellij.database.dialects.vertica.model.VertModSchema;
import com.intellij.database.dialects.vertica.model.VertModUser;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import kotlin.Unit;
import org.jetbrains.dekaf.core.DBTransaction;

import java.util.List;

/**
 * Reads a database's schemas, users and roles into its model. Objects the queries return are
 * renewed, and those they no longer return are dropped.
 */
public class VertIntrospectorCreateDatabaseRetrieverClosure
  extends BaseMultiDatabaseIntrospector<VertModRoot, VertDatabase, VertLikeSchema>.BaseDatabaseRetriever<VertDatabase, VertModDatabase> {
  private final VertIntrospector introspector;

  public VertIntrospectorCreateDatabaseRetrieverClosure(VertIntrospector introspector, DBTransaction transaction, VertDatabase database) {
    // the retriever is an inner class of the introspector, so the outer instance is passed explicitly
    introspector.super(transaction, database);
    this.introspector = introspector;
  }

  @Override
  public void retrieveSchemas() {
    super.retrieveSchemas();

    List<VertIntroQueries.ScInfo> scs = performQuery(VertIntroQueries.QUERIES.retrieveSchemas);

    inDatabase(db -> {
      ModNamingIdentifyingFamily<? extends VertModSchema> namespaces = db.getSchemas();
      // Null when no returned schema matches the session's current schema; then no schema is
      // marked current.
      Long current = null;
      for (VertIntroQueries.ScInfo sc : scs) {
        // The first schema whose name equals the session's current schema wins. Schemas with a
        // null name are skipped.
        if (sc.name != null && sc.name.equals(introspector.getSessionInfo().current_schema)) {
          current = sc.id;
          break;
        }
      }
      // Tested before sync marking so that only an empty schema list (first load) forces the
      // current schema visible; later loads keep the visibility the user chose.
      boolean wasEmpty = namespaces.isEmpty();

      // Schemas not renewed by the query stay sync-pending and are deleted below, so dropped
      // schemas disappear from the model.
      namespaces.markChildrenAsSyncPending();
      for (VertIntroQueries.ScInfo sc : scs) {
        VertModSchema schema = db.getSchemas().renew(sc.id, sc.name);
        schema.setComment(sc.comment);
        // A null flag counts as false, as with inherit_privileges below.
        schema.setSystem(Boolean.TRUE.equals(sc.is_system));
        schema.setInheritPrivileges(Boolean.TRUE.equals(sc.inherit_privileges));
        schema.setOwner(sc.owner);

        boolean isCurrent = current != null && schema.getObjectId() == current;
        // Every renewed schema gets this flag set, so a schema that was current before and is not
        // now is cleared.
        schema.setCurrent(isCurrent);

        // on the first load the current schema is made visible
        if (wasEmpty && isCurrent) schema.setVisible(true);
      }
      namespaces.removeSyncPendingChildren();
      // Sorted after removal so the remaining schemas end up ordered.
      namespaces.sort();
      return Unit.INSTANCE;
    });
  }

  @Override
  public void retrieveObjects() {
    super.retrieveObjects();

    inDatabase(db -> {
      retrieveUsers(db);
      retrieveRoles(db);
      return Unit.INSTANCE;
    });
  }

  /**
   * Reads users with their profile, lock state and resource limits.
   */
  private void retrieveUsers(VertModDatabase db) {
    List<VertIntroQueries.UserInfo> users = performQuery(VertIntroQueries.QUERIES.retrieveUsers);

    // Users absent from the query result are removed after the loop.
    BaseIntrospectionFunctionsObjectKt.cleanupFamilies(List.of(db.getUsers()), f -> f, () -> {
      for (VertIntroQueries.UserInfo user : users) {
        VertModUser it = db.getUsers().renew(user.id, user.name);
        // The "default" profile is stored as null, so only non-default profiles are kept.
        it.setProfile("default".equals(user.profile_name) ? null : user.profile_name);
        it.setLocked(Boolean.TRUE.equals(user.is_locked));
        it.setResourcePool(user.resource_pool);
        // Values arrive in kilobytes and gain a unit suffix, e.g. "1024" becomes "1024K";
        // "unlimited" becomes null rather than a cap.
        it.setMemoryCap(user.memory_cap_kb == null || user.memory_cap_kb.equals("unlimited") ? null : user.memory_cap_kb + 'K');
        it.setTempSpaceCap(user.temp_space_cap_kb == null || user.temp_space_cap_kb.equals("unlimited") ? null : user.temp_space_cap_kb + 'K');
        // Unlike the memory and temp-space caps, the run-time cap gets no unit suffix. "unlimited"
        // becomes null, and null stays null.
        it.setRuntimeCap("unlimited".equals(user.run_time_cap) ? null : user.run_time_cap);
        it.setDefaultRoles(user.default_roles);
        it.setSearchPath(user.search_path);
      }
      return Unit.INSTANCE;
    });
  }

  /**
   * Roles carry only their id and name. Renewing them keeps them, and roles missing from the
   * result are removed.
   */
  private void retrieveRoles(VertModDatabase db) {
    List<VertIntroQueries.RoleInfo> roles = performQuery(VertIntroQueries.QUERIES.retrieveRoles);

    BaseIntrospectionFunctionsObjectKt.cleanupFamilies(List.of(db.getRoles()), f -> f, () -> {
      for (VertIntroQueries.RoleInfo role : roles) {
        // The call is made for its effect: it keeps or creates the role, so the cleanup spares it.
        VertModRole ignored = db.getRoles().renew(role.id, role.name);
      }
      return Unit.INSTANCE;
    });
  }
}
