// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.LocalDropbox;

public class DbxUsers {
    private final String accessToken;

    DbxUsers(String accessToken) {
        this.accessToken = accessToken;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        // Only the display name is filled here; the real account also has its id, email and
        // country.
        return new FullAccount(new Name(LocalDropbox.accountName(accessToken)));
    }

    public static class Name {
        public final String displayName;

        Name(String displayName) {
            this.displayName = displayName;
        }
    }

    public static class FullAccount {
        public final Name name;

        FullAccount(Name name) {
            this.name = name;
        }
    }
}
