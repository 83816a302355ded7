/*
 * Returns the given activity's ViewModelStore each time it is invoked.
 */
package app.map.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
  private val activity: ComponentActivity,
) : () -> ViewModelStore {

  override fun invoke(): ViewModelStore = activity.viewModelStore
}
