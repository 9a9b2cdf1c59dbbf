package app.experiment;

import android.content.Context;

import com.google.firebase.abt.AbtException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.experiment.a_2;

/**
 * This class is used to load experiment payloads into the Analytics SDK.
 *
 * <p>It uses the {@code maxUserProperties} parameter retrieved from the Analytics SDK to ensure the
 * number of user properties does not exceed {@code maxUserProperties}. If necessary, older property
 * entries are cleared.
 * */
public class ExperimentManager {

  public final l5.b_2<o4.a_2> analytics;
  public final String originName;

  // Cache used to store the max user property quota accessed from the Analytics SDK wrapper.
  public Integer cachedMaxEntries;

  public ExperimentManager(
      Context context, l5.b_2<o4.a_2> analytics, String originName) {
    this.analytics = analytics;
    this.originName = originName;
    cachedMaxEntries = null;
  }

  /** Parse a list of serialized experiment payloads into experiment objects. */
  public static List<a_2> parsePayloads(List<Map<String, String>> serializedPayloads)
      throws AbtException {
    List<a_2> payloads = new ArrayList<>();
    for (Map<String, String> serializedPayload : serializedPayloads) {
      payloads.add(a_2.a(serializedPayload));
    }
    return payloads;
  }

  /** Sets Conditional User Property. */
  public final void setConditionalProperty(o4.a_2.c_2 property) {
    analytics.get().e(property);
  }

  /**
   * Sets the experiments in the given list of experiment payloads as user properties, not
   * exceeding {@code maxUserProperties} user properties set.
   *
   * <p>The payloads in the given list are set as user properties in that order, and older property
   * entries are cleared as necessary to stay under {@code maxUserProperties}.
   */
  public final void applyWithLimit(List<a_2> newPayloads) {
    // Seeded with the properties already set, in the order fetchExistingProperties returns them;
    // the head is always the next one evicted.
    Deque<o4.a_2.c_2> existingPropertiesQueue =
        new ArrayDeque<>(fetchExistingProperties());
    int maxEntries = getMaxEntries();
    for (a_2 payload : newPayloads) {
      // A loop rather than a single check, because more properties than the quota may already
      // exist. With maxEntries 3 and 5 existing, three are cleared before the first set, leaving 2
      // + 1 = 3.
      while (existingPropertiesQueue.size() >= maxEntries) {
        clearProperty(existingPropertiesQueue.pollFirst().b);
      }
      final o4.a_2.c_2 propertyToSet = payload.d(originName);
      setConditionalProperty(propertyToSet);
      // The property just set counts against the quota when the next payload is placed.
      existingPropertiesQueue.offer(propertyToSet);
    }
  }

  /**
   * Fetches a list of existing user properties set in the Firebase app instance that are created by
   * the app.
   */
  public final List<o4.a_2.c_2> fetchExistingProperties() {
    return analytics.get().d(originName, "");
  }

  /**
   * Returns a list of {@code replacementExperiments} containing experiments that are not yet set
   * as user properties in the Firebase app (i.e. not in {@code experimentNames}).
   */
  public final ArrayList<a_2> filterNewPayloads(
      List<a_2> replacementExperiments, Set<String> experimentNames) {
    ArrayList<a_2> filteredList = new ArrayList<>();
    for (a_2 payload : replacementExperiments) {
      // Payloads repeating the same b() value all pass through and are each set.
      if (!experimentNames.contains(payload.b())) {
        filteredList.add(payload);
      }
    }
    return filteredList;
  }

  /**
   * Returns a list of {@code existingProperties} that needs be cleared. The returned list is
   * filtered out of existing experiments that match the {@code experimentsToKeep} list.
   */
  public final ArrayList<o4.a_2.c_2> filterNewProperties(
      List<o4.a_2.c_2> existingProperties,
      Set<String> experimentsToKeep) {
    ArrayList<o4.a_2.c_2> filteredList = new ArrayList<>();
    for (o4.a_2.c_2 property : existingProperties) {
      if (!experimentsToKeep.contains(property.b)) {
        filteredList.add(property);
      }
    }
    return filteredList;
  }

  /**
   * Returns the maximum allowed number of user properties in the Firebase app. This operation is
   * cached after loading maxUserProperties from the Analytics SDK wrapper for the first time.
   */
  public final int getMaxEntries() {
    // Read once per instance; later changes to the SDK quota are not picked up.
    if (cachedMaxEntries == null) {
      cachedMaxEntries = analytics.get().c(originName);
    }
    return cachedMaxEntries;
  }

  /** Clears all experiments set by this application. */
  public void clearAllExperiments() throws AbtException {
    // The availability check runs before any call to analytics.get(); the helpers below do not
    // check again.
    checkAnalyticsAvailable();
    List<o4.a_2.c_2> existingProperties =
        fetchExistingProperties();
    clearProperties(existingProperties);
  }

  /** Clears a conditional user property by name. */
  public final void clearProperty(String propertyName) {
    analytics.get().clearConditionalUserProperty(propertyName, /*origin=*/ null, /*params=*/ null);
  }

  /** Iterates through a list of user properties and clears them from the Analytics SDK. */
  public final void clearProperties(
      Collection<o4.a_2.c_2> existingProperties) {
    for (o4.a_2.c_2 property : existingProperties) {
      clearProperty(property.b);
    }
  }

  /**
   * Switches the active experiments to the experiments defined in the list of given experiments,
   * and clears outdated experiments.
   *
   * @param replacementExperiments The new experiments to switch to.
   */
  public void setReplacementExperiments(List<Map<String, String>> replacementExperiments)
      throws AbtException {
    checkAnalyticsAvailable();
    // This is checked after availability, so a missing Analytics SDK reports AbtException even for
    // a null list.
    if (replacementExperiments == null) {
      throw new IllegalArgumentException("The replacementExperiments list is null.");
    }
    // Every map is parsed before any property is touched, so an AbtException from one bad payload
    // leaves the existing properties unchanged.
    List<a_2> parsedPayloads = parsePayloads(replacementExperiments);
    replaceExperiments(parsedPayloads);
  }

  /**
   * Replaces existing experiments with the given experiment payloads, and maintain
   * maxUserProperties when new experiments are added in.
   */
  public final void replaceExperiments(List<a_2> replacementExperiments)
      throws AbtException {
    // Clear all experiments if replacement experiments list is empty.
    if (replacementExperiments.isEmpty()) {
      // An empty list means nothing should stay set, so the diff below is skipped.
      clearAllExperiments();
      return;
    }

    // Replacement payloads are keyed by b() and existing properties by field b; the two sets are
    // compared against each other.
    Set<String> replacementExperimentNames = new HashSet<>();
    for (a_2 payload : replacementExperiments) {
      replacementExperimentNames.add(payload.b());
    }

    List<o4.a_2.c_2> existingProperties =
        fetchExistingProperties();
    Set<String> existingExperimentNames = new HashSet<>();
    for (o4.a_2.c_2 existingProperty : existingProperties) {
      existingExperimentNames.add(existingProperty.b);
    }

    // Stale entries are cleared before applyWithLimit runs, and applyWithLimit fetches the
    // existing properties again itself.
    clearProperties(filterNewProperties(existingProperties, replacementExperimentNames));
    // Experiments that are already set are left in place and not set a second time.
    applyWithLimit(filterNewPayloads(replacementExperiments, existingExperimentNames));
  }

  public final void checkAnalyticsAvailable() throws AbtException {
    if (analytics.get() == null) {
      throw new AbtException(
          "The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
    }
  }
}
