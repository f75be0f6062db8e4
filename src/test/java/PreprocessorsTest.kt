/*
 * Tests fix the expected behaviour of the feature selector and the top-k categorical encoder, both
 * built from JSON payloads, plus an end-to-end runModel call. Tests share only immutable
 * declarations and the required set {kind, prefix_length}.
 */
import com.jetbrains.mlapi.feature.FeatureDeclaration
import com.jetbrains.mlapi.feature.FeatureSet
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PreprocessorsTest {
  private val kind = FeatureDeclaration.string("kind")
  private val length = FeatureDeclaration.string("prefix_length")
  private val other = FeatureDeclaration.string("other")
  private val unused = FeatureDeclaration.string("unused")
  private val required = FeatureSet.of(setOf(kind, length))
  private val encoderFactory = TopKCategoricalEncoder.TopKCategoricalEncoderFactory()

  private fun selector(payload: String) = FeatureSelectorFactory().createFeaturePreprocessor(payload.toByteArray())
  /**
   * The payload lists "unused" so tests can tell a selected name apart from a required one.
   */
  private fun selector(acceptAll: Boolean) = selector("""{"features": ["kind", "prefix_length", "unused"], "accept_all": $acceptAll}""")

  @Test
  fun selectorKeepsSelectedRequiredFeatures() {
    val features = listOf(kind.with("class"), unused.with("1"), other.with("2"))
    // Only kind is both selected and required: unused is not required, and other is not selected.
    assertEquals(listOf(kind.with("class")), selector(false).preprocessFeatures(features, FeatureSet.of(setOf(kind, other))))
  }

  @Test
  fun selectorDeducesRequiredInput() {
    val input = selector(false).deduceRequiredInput(required)
    // A name outside the selector's list is expected to pass through as input, while a selected
    // name absent from the required output is not.
    assertTrue(input.contains(other))
    assertFalse(input.contains(unused))
    assertEquals(setOf(length), input.selectMissingSignatures(listOf(kind, other)).toSet())
    // With accept_all true, nothing counts as missing even when no features are given.
    assertEquals(0, selector(true).deduceRequiredInput(required).selectMissingSignatures(emptyList()).size)
  }

  @Test
  fun encoderKeepsKnownValuesAndCollapsesOthers() {
    val encoder = encoderFactory.createFeaturePreprocessor("""{"categorical_features": {"kind": ["function", "class"]}}""".toByteArray())
    // Values are expected to be trimmed before they are matched against the known categories.
    assertEquals(listOf(kind.with("function")), encoder.preprocessFeatures(listOf(kind.with(" function ")), required))
    assertEquals(listOf(kind.with("OTHER")), encoder.preprocessFeatures(listOf(kind.with("lambda")), required))
    // An empty required output drops even a known value.
    assertEquals(0, encoder.preprocessFeatures(listOf(kind.with("class")), FeatureSet.of(emptySet())).size)
  }

  @Test
  fun factoriesRefuseIncompletePayloads() {
    assertFailsWith<NoSuchElementException> { selector("""{"features": []}""") }
    assertFailsWith<NullPointerException> { encoderFactory.createFeaturePreprocessor("{}".toByteArray()) }
  }

  @Test
  fun exampleRunsThePythonModelsPreprocessors() {
    // Uses the bundled model, so the expected lines depend on its feature list and its
    // preprocessors.
    assertEquals(listOf("missing: is_after_dot", "kind=function", "prefix_length=3"), runModel(arrayOf("kind=function", "prefix_length=3")))
    assertEquals(listOf("missing: prefix_length, is_after_dot", "kind=OTHER"), runModel(arrayOf("kind=lambda")))
  }
}
