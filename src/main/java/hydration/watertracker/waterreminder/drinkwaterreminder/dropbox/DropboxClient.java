/*
 * Wraps a Dropbox API v2 client built from the app's package name, the default locale and an
 * access token, and exposes the client's files and users endpoints to DropboxManager.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dropbox;

import android.content.Context;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxFiles;
import com.dropbox.core.v2.DbxUsers;

import java.util.Locale;

public class DropboxClient
{
    private DbxClientV2 client;

    public DropboxClient(Context context, String accessToken)
    {

        // Create Dropbox client
        String userLocale = Locale.getDefault().toString();
        // The package name identifies the client in requests, and the default locale, for example
        // "en_US", is passed as the user locale.
        DbxRequestConfig requestConfig = new DbxRequestConfig(context.getPackageName(), userLocale,
                StandardHttpRequestor.Instance);
        client = new DbxClientV2(requestConfig, accessToken, DbxHost.Default);
    }

    public DbxFiles getFiles()
    {
        // Returns null when no client is held, so a caller has to check before calling endpoint
        // methods.
        if (client != null) {
            return client.files;
        }

        return null;
    }

    public DbxUsers getUsers()
    {
        if (client != null) {
            return client.users;
        }

        return null;
    }
}
