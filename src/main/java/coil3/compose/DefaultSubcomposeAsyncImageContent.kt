package coil3.compose

import androidx.compose.runtime.Composable

// Default content: draws the current painter with all default parameters.
internal val DefaultSubcomposeAsyncImageContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
  SubcomposeAsyncImageContent()
}
