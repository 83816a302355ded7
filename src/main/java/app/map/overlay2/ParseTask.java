/*
 * Runs KmlParser.parse2 on a background thread and reports through ParseCallback: onStart before
 * the work, then onSuccess or onError afterwards. doInBackground packs the outcome into a two-slot
 * array, the writer at index 0 or the exception at index 1, and onPostExecute chooses the callback
 * from it.
 */
package app.map.overlay2;

import android.content.Context;
import android.os.AsyncTask;

import app.kml.source.StreamSource;

public class ParseTask extends AsyncTask<Void, Void, Object[]>
{
  public final KmlParser.ParseCallback callback;
  public final Context context;
  public final StreamSource source;

  public ParseTask(KmlParser.ParseCallback callback, Context context, StreamSource source)
  {
    this.callback = callback;
    this.context = context;
    this.source = source;
  }

  @Override
  public void onPreExecute()
  {
    callback.onStart();
  }

  @Override
  public Object[] doInBackground(Void[] params)
  {
    Object[] result = new Object[2];
    try
    {
      KmlWriter kml = KmlParser.parse2(context, source);
      result[0] = kml;
      result[1] = null;
    }
    catch (Exception e)
    {
      result[0] = null;
      result[1] = e;
    }
    return result;
  }

  @Override
  public void onPostExecute(Object[] param)
  {
    KmlWriter result = (KmlWriter) param[0];
    if (result != null)
    {
      callback.onSuccess(result);
    }
    else
    {
      Exception e = (Exception) param[1];
      callback.onError(e);
    }
  }
}
