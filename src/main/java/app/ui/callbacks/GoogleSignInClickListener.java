package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.SignInUpActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public GoogleSignInClickListener( SignInUpActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        e.b0.s.z( activity );
        e.a.e.c<Intent> launcher = activity.googleSignInLauncher;
        f.e.b.a.b.a.d.a client = activity.googleSignInClient;
        Context context = client.a_4;
        Intent intent;
        // Build the sign-in intent matching the client's implementation mode
        switch ( f.e.b.a.b.a.d.h_2.a_4[client.e() - 1] ) {
            case 1: {
                GoogleSignInOptions options = client.d;
                f.e.b.a.b.a.d.c.h_2.a.a( "getFallbackSignInIntent()" );
                intent = f.e.b.a.b.a.d.c.h_2.a( context, options );
                intent.setAction( "com.google.android.gms.auth.APPAUTH_SIGN_IN" );
                break;
            }
            case 2:
                intent = f.e.b.a.b.a.d.c.h_2.a( context, client.d );
                break;
            default: {
                GoogleSignInOptions options = client.d;
                f.e.b.a.b.a.d.c.h_2.a.a( "getNoImplementationSignInIntent()" );
                intent = f.e.b.a.b.a.d.c.h_2.a( context, options );
                intent.setAction( "com.google.android.gms.auth.NO_IMPL" );
                break;
            }
        }
        // Passes null as the launch options.
        launcher.a( intent, null );
    }
}
