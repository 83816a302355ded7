// Stand-in for Google Play services' Api (not served: needs Google Play services)
package com.google.android.gms.common.api;

/** Names a Play services API a GoogleApiClient is built with (e.g. LocationServices.API). */
public final class Api<O extends Api.ApiOptions> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
