package com.intellij.database.dataSource;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DatabaseSystem;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.text.StringUtil;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the data sources: the name, comment and group a user gives it, and the id that stays the same when it
 * is renamed (made when first asked for). Its modification count grows with each change of its model.
 */
public abstract class AbstractDataSource extends SimpleModificationTracker implements DatabaseSystem {
  /**
   * Never null: setName turns null into an empty name.
   */
  private @NotNull String myName = "";
  private @Nullable String myComment;
  private @Nullable String myGroupName;
  private @Nullable String myUniqueId;

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public void setName(@Nullable String name) {
    myName = StringUtil.notNullize(name);
  }

  @Override
  public @Nullable String getComment() {
    return myComment;
  }

  public void setComment(@Nullable String comment) {
    myComment = comment;
  }

  public @Nullable String getGroupName() {
    return myGroupName;
  }

  public void setGroupName(@Nullable String groupName) {
    myGroupName = groupName;
  }

  @Override
  public synchronized @NotNull String getUniqueId() {
    // Made lazily under the lock, so concurrent first calls all get the same id.
    if (myUniqueId == null) myUniqueId = UUID.randomUUID().toString();
    return myUniqueId;
  }

  /**
   * Null makes a new id when it is next asked for.
   */
  public synchronized void setUniqueId(@Nullable String uniqueId) {
    // Synchronized with getUniqueId so that a reset and a first read do not interleave.
    myUniqueId = uniqueId;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // A data source is the root of its object tree: kind ROOT and, below, no parent.
    return ObjectKind.ROOT;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return null;
  }

  /**
   * Whether the data source belongs to the application rather than to one project.
   */
  public boolean isGlobal() {
    return false;
  }

  public @Nullable RawConnectionConfig getConnectionConfig() {
    return null;
  }

  /**
   * The URL a connection made now would use.
   */
  @Deprecated
  public abstract @Nullable String getEffectiveUrl(@NotNull Project project);

  @Override
  public String toString() {
    // Shown by its name, which is empty until one is set.
    return getName();
  }
}
