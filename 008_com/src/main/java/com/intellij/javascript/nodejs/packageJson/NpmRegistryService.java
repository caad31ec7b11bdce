/*
 * Defines the npm registry access point: package search driven by a SearchQuery, cached and
 * fetched version lists, and fetching one version's package.json as a JSON object. Callers reach
 * the implementation through getInstance, which asks the service manager for whatever is
 * registered for this class. The deprecated dist-tag methods hold no logic of their own; each
 * delegates to a version method and reads getDistTags from the AvailablePackageVersions it gets
 * back. The two static factories are how queries are built, pairing a text or prefix with query
 * classes nested in NpmRegistryServiceImpl.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.google.gson.JsonObject;
import com.intellij.javascript.nodejs.npm.AvailablePackageVersions;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Consumer;
import com.intellij.util.text.SemVer;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public abstract class NpmRegistryService {

  /**
   * Results are delivered through resultConsumer instead of a return value, and resultFilter
   * decides which entries reach it; callers must handle both IOException and
   * ProcessCanceledException.
   */
  public abstract void findPackages(@Nullable ProgressIndicator progressIndicator,
                                    @NotNull SearchQuery query,
                                    int maxResultSize,
                                    @NotNull Condition<NodePackageBasicInfo> resultFilter,
                                    @NotNull Consumer<NodePackageBasicInfo> resultConsumer)
    throws IOException, ProcessCanceledException;

  /** @deprecated use {@code getCachedPackageVersions(packageName).getDistTags()} */
  @Deprecated
  @Nullable
  public List<Pair<String, SemVer>> getCachedPackageDistTags(@NotNull String packageName) {
    // A null from the cache passes through as null, so having no cached data stays distinct from
    // having an empty tag list.
    AvailablePackageVersions versions = getCachedPackageVersions(packageName);
    return versions == null ? null : versions.getDistTags();
  }

  /** @deprecated use {@code asyncUpdateAndGetPackageVersions(packageName).then(AvailablePackageVersions::getDistTags)} */
  @Deprecated
  @NotNull
  public Promise<List<Pair<String, SemVer>>> asyncUpdateAndGetPackageDistTags(@NotNull String packageName) {
    // The mapping runs only once the version promise resolves; if that promise is rejected, the
    // returned promise is rejected too.
    return asyncUpdateAndGetPackageVersions(packageName).then(AvailablePackageVersions::getDistTags);
  }

  /** @deprecated use {@code getCachedOrFetchPackageVersions(progressIndicator, packageName).getDistTags()} */
  @Deprecated
  @NotNull
  public List<Pair<String, SemVer>> getCachedOrFetchPackageDistTags(@NotNull String packageName, @Nullable ProgressIndicator progressIndicator) {
    // No null check is needed because getCachedOrFetchPackageVersions is declared non-null; note
    // that this wrapper takes its two arguments in the reverse order of the call it makes.
    return getCachedOrFetchPackageVersions(progressIndicator, packageName).getDistTags();
  }

  @Nullable
  public abstract AvailablePackageVersions getCachedPackageVersions(@NotNull String packageName);

  @NotNull
  public abstract Promise<AvailablePackageVersions> asyncUpdateAndGetPackageVersions(@NotNull String packageName);
  
  @NotNull
  public abstract AvailablePackageVersions getCachedOrFetchPackageVersions(@Nullable ProgressIndicator progressIndicator,
                                                                           @NotNull String packageName);

  @Nullable
  public abstract JsonObject fetchPackageJson(@NotNull String packageName,
                                              @NotNull String version,
                                              @Nullable ProgressIndicator progressIndicator);

  @NotNull
  public static NpmRegistryService.SearchQuery fullTextSearch(@NotNull String text) {
    // Callers get the concrete query types only through these factories and see just the
    // SearchQuery interface.
    return new NpmRegistryServiceImpl.FullTextSearchQuery(text);
  }

  @NotNull
  public static NpmRegistryService.SearchQuery namePrefixSearch(@NotNull String prefix) {
    return new NpmRegistryServiceImpl.NamePrefixSearchQuery(prefix);
  }

  public interface SearchQuery {

    /**
     * Implementations map a result offset and size to the URL that findPackages requests, and
     * parseContent turns the response text back into package entries, throwing IOException when it
     * cannot.
     */
    @NotNull
    String getQueryUrl(int offset, int maxResultSize);

    int getMaxQueryBatchSize();

    @NotNull
    List<NodePackageBasicInfo> parseContent(@NotNull String text) throws IOException;

  }

  @NotNull
  public static NpmRegistryService getInstance() {
    // Looks up the application-level registration on every call.
    return ServiceManager.getService(NpmRegistryService.class);
  }
}
