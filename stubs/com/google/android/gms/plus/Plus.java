// Stand-in for Google+ Platform for Android's Plus (retired).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Lacks the library's PeopleApi and SCOPE_PLUS_PROFILE.
 */
public final class Plus {
    public static final Api<PlusOptions> API = new Api<>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions.NotRequiredOptions {
    }
}
