// Stand-in for the Facebook SDK's access token: the granted permissions and an expiry date.
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(Set<String> permissions, Date expires) {
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Memory only here; the SDK also caches the token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
