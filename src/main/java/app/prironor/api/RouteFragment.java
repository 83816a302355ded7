/*
 * Routes a background task's events to whichever activity currently hosts a retained fragment.
 * FragmentTask posts each AsyncTask stage as a Message carrying the fragment's tag to the
 * CallbackHandler. The handler casts the attached activity to FragmentListener and calls the
 * matching method. onPause detaches the activity and onResume attaches the new one, both under the
 * handler's lock. A host activity must implement FragmentListener, or the casts in findOrAdd,
 * onAttach and the handler throw ClassCastException.
 */
package app.prironor.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs a FragmentTask and relays its events to the host activity through CallbackHandler. Messages
 * held in pendingMessages are sent once onResume attaches an activity.
 */
public class RouteFragment extends Fragment {

    public FragmentTask task;
    public FragmentListener listener;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; AsyncTask runs these on the main
     * thread.
     */
    public boolean running = false;
    /**
     * Created with the fragment and kept through activity recreation because the instance is
     * retained, so its pendingMessages and activity outlive the old host.
     */
    public CallbackHandler handler = new CallbackHandler();

    public RouteFragment() {
    }

    /**
     * Returns the fragment registered under fragmentTag, adding a new one when none exists; that
     * tag is what every event later reports.
     */
    public static RouteFragment findOrAdd(AppCompatActivity hostActivity, String fragmentTag) {
        FragmentManager fm = hostActivity.getSupportFragmentManager();
        RouteFragment fragment = (RouteFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new RouteFragment();
            // Set only on a newly created fragment; an existing one keeps its listener until
            // onAttach runs.
            fragment.listener = (FragmentListener) hostActivity;
            fm.beginTransaction().add(fragment, fragmentTag).commit();
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach replaces the listener with the new host activity.
        this.listener = (FragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the task, running and handler across configuration changes
        // instead of recreating the fragment.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The activity is cleared under the handler's lock, the same lock onResume uses to set it.
     */
    @Override
    public void onPause() {
        super.onPause();
        CallbackHandler handler = this.handler;
        synchronized (handler) {
            handler.activity = null;
        }
    }

    // attaches the activity and sends the pending messages
    @Override
    public void onResume() {
        super.onResume();
        CallbackHandler handler = this.handler;
        FragmentActivity activity = getActivity();
        synchronized (handler) {
            handler.activity = activity;
            // Messages are taken from the front of the list. Holding the lock stops onPause from
            // clearing the activity partway through the drain.
            while (handler.pendingMessages.size() > 0) {
                Message message = handler.pendingMessages.get(0);
                handler.pendingMessages.remove(0);
                handler.sendMessage(message);
            }
        }
    }

    public interface FragmentListener {
        void onPreExecute2(String tag);
        void onPostExecute2(String tag, Object result);
        void onProgress(String tag, Object... params);
        void onCancelled2(String tag);
    }

    // handler used for posting messages to our activity
    public static class CallbackHandler extends ActivityHandler {
        @Override
        public final void handleActivityMessage(Activity activity, Message message) {
            // Codes: 0 started, 1 finished with the result in obj, 2 progress with an Object[] in
            // obj, 3 cancelled. Any other code is ignored.
            switch (message.what) {
                case 0:
                    ((FragmentListener) activity).onPreExecute2(message.getData().getString("EXTRA_FRAGMENT_TAG"));
                    break;
                case 1:
                    ((FragmentListener) activity).onPostExecute2(message.getData().getString("EXTRA_FRAGMENT_TAG"), message.obj);
                    break;
                case 2:
                    ((FragmentListener) activity).onProgress(message.getData().getString("EXTRA_FRAGMENT_TAG"), (Object[]) message.obj);
                    break;
                case 3:
                    ((FragmentListener) activity).onCancelled2(message.getData().getString("EXTRA_FRAGMENT_TAG"));
                    break;
            }
        }
    }

    public abstract static class FragmentTask extends AsyncTask<Object,Object,Object> {
        public RouteFragment owner;

        /**
         * owner must be set before the task executes, because every callback reads it; otherwise
         * onPreExecute fails with a NullPointerException.
         */
        public final void postToHandler(int eventType, Object obj) {
            Message msg = new Message();
            msg.what = eventType;
            msg.obj = obj;

            Bundle data = new Bundle(1);
            // The listener receives owner.getTag() as the tag of every event.
            data.putString("EXTRA_FRAGMENT_TAG", owner.getTag());
            msg.setData(data);

            owner.handler.sendMessage(msg);
        }

        @Override
        public final void onCancelled() {
            owner.running = false;
            postToHandler(3, null);
        }

        @Override
        public final void onPostExecute(Object result) {
            // The task's result travels in msg.obj and reaches onPostExecute2 unchanged.
            owner.running = false;
            postToHandler(1, result);
        }

        @Override
        public final void onPreExecute() {
            owner.running = true;
            postToHandler(0, null);
        }

        @Override
        public final void onProgressUpdate(Object... values) {
            // The progress array is passed whole, and the handler casts it back to Object[] for
            // onProgress.
            postToHandler(2, values);
        }
    }

}
