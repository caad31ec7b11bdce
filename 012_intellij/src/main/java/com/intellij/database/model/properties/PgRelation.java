package com.intellij.database.model.properties;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dependency between two PostgreSQL catalog objects: the dependent object (kind and id) depends on the owner
 * object (kind, id and the number of its sub-object, such as a column, or 0).
 */
public final class PgRelation {
  /**
   * A null kind is written as "-" by export and read back as null, so a kind that is literally "-"
   * also reads back as null.
   */
  public final @Nullable String dependentKind;
  public final long dependentId;
  public final @Nullable String ownerKind;
  public final long ownerId;
  public final long ownerSubObjectId;

  /**
   * Kinds and ids are kept exactly as given, with no range check. An ownerSubObjectId of 0 stands
   * for the whole owner object.
   */
  public PgRelation(@Nullable String dependentKind, long dependentId, @Nullable String ownerKind, long ownerId, long ownerSubObjectId) {
    this.dependentKind = dependentKind;
    this.dependentId = dependentId;
    this.ownerKind = ownerKind;
    this.ownerId = ownerId;
    this.ownerSubObjectId = ownerSubObjectId;
  }

  /**
   * One line: dependent kind, dependent id, owner kind, owner id, owner sub-object id, separated by blanks
   * (a missing kind is written as "-").
   */
  public @NotNull String export() {
    // Example: ("table", 16384, null, 2200, 0) gives "table 16384 - 2200 0". A kind containing
    // blanks would add fields and not read back.
    return (dependentKind == null ? "-" : dependentKind) + " " + dependentId + " " +
           (ownerKind == null ? "-" : ownerKind) + " " + ownerId + " " + ownerSubObjectId;
  }

  /**
   * Reads a line written by {@link #export()}.
   *
   * @throws IllegalArgumentException when the line is not one
   */
  public static @NotNull PgRelation read(@NotNull String line) {
    // Trimming and splitting on runs of whitespace lets extra blanks or tabs between fields
    // through. An empty line gives one field and fails the count check.
    String[] p = line.trim().split("\\s+");
    // Exactly five fields are needed, so a line with a trailing extra token is rejected too.
    if (p.length != 5) throw new IllegalArgumentException("Not a relation: " + line);
    try {
      return new PgRelation("-".equals(p[0]) ? null : p[0], Long.parseLong(p[1]),
                            "-".equals(p[2]) ? null : p[2], Long.parseLong(p[3]), Long.parseLong(p[4]));
    }
    catch (NumberFormatException e) {
      // A non-numeric id, or one outside the long range, becomes the same
      // IllegalArgumentException, with the parse error as its cause.
      throw new IllegalArgumentException("Not a relation: " + line, e);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Since the class is final, instanceof is enough to compare only relations with each other.
    if (!(o instanceof PgRelation)) return false;
    PgRelation r = (PgRelation)o;
    return dependentId == r.dependentId && ownerId == r.ownerId && ownerSubObjectId == r.ownerSubObjectId &&
           Objects.equals(dependentKind, r.dependentKind) && Objects.equals(ownerKind, r.ownerKind);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields equals compares, so equal relations hash alike.
    return Objects.hash(dependentKind, dependentId, ownerKind, ownerId, ownerSubObjectId);
  }

  @Override
  public String toString() {
    // Same text as export, so a printed relation can be passed back to read.
    return export();
  }
}
