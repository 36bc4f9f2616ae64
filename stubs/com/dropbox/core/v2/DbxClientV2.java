// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core.v2;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;

public class DbxClientV2 {
    public final DbxFiles files;
    public final DbxUsers users;

    /**
     * Config and host go unused; calls reach a device folder, not the servers.
     */
    public DbxClientV2(DbxRequestConfig config, String accessToken, DbxHost host) {
        files = new DbxFiles(accessToken);
        users = new DbxUsers(accessToken);
    }
}
