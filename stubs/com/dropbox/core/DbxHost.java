// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core;

public class DbxHost {
    public static final DbxHost Default = new DbxHost();

    private DbxHost() {
    }
}
