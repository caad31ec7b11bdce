/*
 * Reads npm package metadata JSON from a streaming reader and keeps the published versions and the
 * dist-tag mapping as immutable lists, both sorted newest first. parseFromPackageMetadata walks
 * the top-level object. It hands the "dist-tags" and "versions" members to readDistTags and
 * readVersions and skips every other member. A value that is not a JSON object yields an empty
 * list instead of an error. Because the constructor sorts both lists, lookups by tag or by version
 * scan in descending version order and return the first match.
 */
package com.intellij.javascript.nodejs.npm;

import com.google.common.collect.ImmutableList;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.util.JsonUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AvailablePackageVersions {

  public static final String LATEST_DIST_TAG = "latest";

  private static final Logger LOG = Logger.getInstance(AvailablePackageVersions.class);
  /**
   * Compares by semantic version, breaks ties by raw text so that distinct strings comparing equal
   * still get a fixed order, then negates the result so that, for example, 2.0.0 sorts before
   * 1.5.0.
   */
  private static final Comparator<SemVer> VERSION_DESC = (v1, v2) -> {
    int r = v1.compareTo(v2);
    if (r == 0) {
      r = v1.getRawVersion().compareTo(v2.getRawVersion());
    }
    return -r;
  };
  private final List<SemVer> myVersions;
  private final List<Pair<String, SemVer>> myDistTags;

  public AvailablePackageVersions(@NotNull List<SemVer> versions, @NotNull List<Pair<String, SemVer>> distTags) {
    myVersions = ImmutableList.sortedCopyOf(VERSION_DESC, versions);
    // Tags are ordered by the version they point to, so when several tags match a lookup, the one
    // on the highest version is found first.
    myDistTags = ImmutableList.sortedCopyOf(Comparator.comparing(pair -> pair.second, VERSION_DESC), distTags);
  }

  @NotNull
  public List<SemVer> getVersions() {
    return myVersions;
  }

  @NotNull
  public List<Pair<String, SemVer>> getDistTags() {
    return myDistTags;
  }

  @Nullable
  public SemVer findVersionByDistTag(@NotNull String distTagName) {
    for (Pair<String, SemVer> pair : myDistTags) {
      if (distTagName.equals(pair.getFirst())) {
        return pair.getSecond();
      }
    }
    return null;
  }

  @Nullable
  public String findDistTagByVersion(@NotNull SemVer version) {
    // Matches on identical raw version text rather than compareTo; if two tags name the same
    // version, the first one in sorted order is returned.
    return myDistTags.stream()
      .filter(pair -> version.getRawVersion().equals(pair.second.getRawVersion()))
      .map(pair -> pair.first)
      .findFirst()
      .orElse(null);
  }

  @NotNull
  public static AvailablePackageVersions parseFromPackageMetadata(@NotNull JsonReader reader) throws IOException {
    // A non-object root is consumed with skipValue so the reader stays positioned after it, and an
    // empty result is returned.
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      reader.skipValue();
      return new AvailablePackageVersions(Collections.emptyList(), Collections.emptyList());
    }

    reader.beginObject();
    // Both lists start empty, so a missing "dist-tags" or "versions" member leaves that side
    // empty; a repeated member replaces the earlier result.
    List<Pair<String, SemVer>> distTags = Collections.emptyList();
    List<SemVer> versions = Collections.emptyList();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if ("dist-tags".equals(name)) {
        distTags = readDistTags(reader);
      }
      else if ("versions".equals(name)) {
        versions = readVersions(reader);
      }
      else {
        reader.skipValue();
      }
    }
    reader.endObject();

    return new AvailablePackageVersions(versions, distTags);
  }

  @NotNull
  private static List<Pair<String, SemVer>> readDistTags(@NotNull JsonReader reader) throws IOException {
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      reader.skipValue();
      return Collections.emptyList();
    }
    reader.beginObject();
    List<Pair<String, SemVer>> distTags = ContainerUtil.newArrayList();
    while (reader.hasNext()) {
      String distTagName = reader.nextName();
      String versionStr = JsonUtil.nextStringOrSkip(reader);
      // A tag whose version text SemVer cannot parse is logged and left out of the result.
      SemVer version = SemVer.parseFromText(versionStr);
      if (version == null) {
        LOG.info("Cannot parse dist-tag version from " + versionStr);
        continue;
      }

      distTags.add(Pair.create(distTagName, version));
    }
    reader.endObject();
    return distTags;
  }

  @NotNull
  private static List<SemVer> readVersions(@NotNull JsonReader reader) throws IOException {
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      reader.skipValue();
      return Collections.emptyList();
    }
    reader.beginObject();
    List<SemVer> versions = ContainerUtil.newArrayList();
    while (reader.hasNext()) {
      String name = reader.nextName();
      // The version lives only in the key, so each per-version value is skipped first; keys that
      // do not parse as SemVer are dropped without logging.
      reader.skipValue();
      SemVer version = SemVer.parseFromText(name);
      if (version != null) {
        versions.add(version);
      }
    }
    reader.endObject();
    return versions;
  }

  @NotNull
  public static AvailablePackageVersions createEmpty() {
    return new AvailablePackageVersions(Collections.emptyList(), Collections.emptyList());
  }
}
