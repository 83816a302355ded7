/*
 * Base for the app's activities. On creation it clears ViewConfiguration's private
 * sHasPermanentMenuKey flag through reflection, then installs a WindowInsetsListener on the
 * window's decor view. It also exposes the application context cast to BaseApplication.
 */
package app.ui.callbacks;

import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

import app.startup.BaseApplication;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    
    public int pendingCount = 0;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reflection may fail at runtime; any exception is swallowed, so onCreate still goes on to
        // install the insets listener.
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // Ignore
        }
        
        final View root = getWindow().getDecorView();
        
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(root, new WindowInsetsListener(this));
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * The cast throws ClassCastException if the application object is not a BaseApplication.
     */
    public BaseApplication getAppComponent() {
        return (BaseApplication) this.getApplicationContext();
    }
    
    public void onScreenChanged(int newUiMode) {
    
    }
    
}
