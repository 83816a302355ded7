/*
 * Returns the given activity's default ViewModelProvider.Factory each time it is invoked as a
 * function.
 */
package app.map.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
  private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {

  override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
