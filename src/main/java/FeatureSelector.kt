/*
 * Narrows the features passed downstream to a fixed set of names. It tells the pipeline which
 * inputs it needs for a requested output, then forwards only the selected features that the output
 * asks for.
 */
import com.jetbrains.mlapi.feature.Feature
import com.jetbrains.mlapi.feature.FeatureSet
import com.jetbrains.mlapi.feature.FeatureSignature
import com.jetbrains.mlapi.feature.preprocessor.FeaturePreprocessor

class FeatureSelector(
  private val selectedFeatures: Set<String>,
  private val acceptAll: Boolean = false
) : FeaturePreprocessor {
  override fun deduceRequiredInput(requiredOutput: FeatureSet): FeatureSet = object : FeatureSet {
    // Names outside the selection always count as contained, so only selected signatures are
    // checked against the requested output.
    override fun contains(signature: FeatureSignature): Boolean =
      if (signature.name in selectedFeatures) requiredOutput.contains(signature)
      else true

    // With acceptAll set, nothing is ever reported missing; otherwise the output's missing
    // signatures are found as if only the selected provided ones were given.
    override fun selectMissingSignatures(
      provided: Collection<FeatureSignature>
    ): Collection<FeatureSignature> =
      if (acceptAll) emptyList()
      else requiredOutput.selectMissingSignatures(provided.filter { it.name in selectedFeatures })
  }

  /**
   * Unselected features are dropped first, and FeatureSet.selectOnlyFrom then narrows the rest to
   * requiredOutput.
   */
  override fun preprocessFeatures(
    features: Collection<Feature>,
    requiredOutput: FeatureSet
  ): Collection<Feature> = FeatureSet.selectOnlyFrom(
    features.filter { it.name in selectedFeatures },
    requiredOutput
  )
}
