/*
 * Creates the what3words on-device engine from the application context. It stores that single
 * instance on the main activity and shares it with the search delegate and the search results
 * adapter.
 */
package app.ui.callbacks;

import androidx.annotation.NonNull;

import com.at.prironor.activity.MainActivity2;
import com.what3words.javasdk.W3wEngines;

import app.map.ui.SearchDelegate;

import java.io.FileNotFoundException;

public final class What3WordsEngineInitializer implements Runnable
{
    @NonNull private final MainActivity2 activity;

    public What3WordsEngineInitializer(@NonNull MainActivity2 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        MainActivity2 activity = this.activity;
        try
        {
            // Never runs; lets the compiler accept the catch of FileNotFoundException below
            if (false)
                throw new FileNotFoundException();
            activity.what3WordsEngine = W3wEngines.newDeviceEngine(activity.getApplicationContext());
            SearchDelegate searchDelegate = activity.getSearchDelegate();
            // The delegate and the adapter receive the activity's instance, so they must be
            // assigned after that field is set. If newDeviceEngine throws, none of the three
            // fields change.
            searchDelegate.what3WordsEngine = activity.what3WordsEngine;
            searchDelegate.resultsAdapter.engine = activity.what3WordsEngine;
        }
        catch (FileNotFoundException e)
        {
            // A FileNotFoundException is only printed, and the engine fields keep their previous
            // values.
            e.printStackTrace();
        }
    }
}
