// Stand-in for Google Sign-In's GoogleSignInAccount (not served: needs Google Play services)
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

/** A signed-in Google account. The stand-in never signs anyone in, so it makes none itself. */
public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String givenName,
                               String familyName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The Android account of the e-mail ("com.google" type), as in the SDK; null without e-mail. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
