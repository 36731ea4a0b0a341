package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

/**
 * Class resolving annotation creator name to use.
 */
public final class AnnotationCreatorResolver {

  @NonNull
  private final AnnotationEditingConfiguration configuration;

  /**
   * Creates new resolver for given configuration object.
   * @param configuration Annotation editing configuration object.
   */
  public AnnotationCreatorResolver(@NonNull final AnnotationEditingConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Resolves annotation creator name to the one that's set in the configuration,
   * or the default one provided by the annotation color manager.
   */
  public @Nullable String getCreatorName() {
    String creatorName = null;
    Context appContext = GlobalState.getAppContext();

    // A configured name always wins. The color manager is asked only when an app context exists;
    // otherwise the result is null.
    if (configuration.getDefaultCreatorName() != null) {
      creatorName = configuration.getDefaultCreatorName();
    } else if (appContext != null) {
      creatorName = AnnotationColorManager.getInstance(appContext).getAnnotationCreator((String) null);
    }

    return creatorName;
  }
}
