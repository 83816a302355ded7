/*
 * Dispatches each message to the subclass along with the attached activity. While no activity is
 * attached, it keeps copies of the messages in pendingMessages instead.
 */
package app.prironor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ActivityHandler extends Handler {

  public Activity activity;
  // Copies of messages received while no activity is attached
  public final List<Message> pendingMessages = Collections.synchronizedList( new ArrayList<Message>() );

  @Override
  public final synchronized void handleMessage( Message msg ) {
    final Activity activity = this.activity;
    if ( activity == null ) {
      // A copy is kept because the framework recycles the original Message once handleMessage
      // returns.
      final Message message = new Message();
      message.copyFrom( msg );
      pendingMessages.add( message );
    } else {
      handleActivityMessage( activity, msg );
    }
  }

  public abstract void handleActivityMessage( Activity activity, Message msg );
}
