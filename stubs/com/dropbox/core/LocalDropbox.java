// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * The device folder that plays the Dropbox server: accounts.properties maps each access token
 * handed out by the sign-in to its account's display name, and each account has a folder of files.
 */
public final class LocalDropbox {
    private static Context appContext;

    private LocalDropbox() {
    }

    /** Remembers the application whose files folder holds the local Dropbox. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized File root() {
        if (appContext == null) {
            // Built without a context (the SDK takes none): find the running application.
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                appContext = (Context) app;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application for the local Dropbox", e);
            }
        }
        return new File(appContext.getFilesDir(), "dropbox");
    }

    /** Signs in the local account: a new token for it. */
    public static synchronized String signIn(String displayName) throws IOException {
        Properties accounts = accounts();
        // Each sign-in adds a fresh random token and keeps the earlier ones, which all stay valid;
        // nothing here revokes a token.
        String token = UUID.randomUUID().toString();
        accounts.setProperty(token, displayName);
        File dir = root();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "accounts.properties"))) {
            accounts.store(out, null);
        }
        return token;
    }

    /** The display name of the token's account; a DbxException for a token never handed out. */
    public static synchronized String accountName(String token) throws DbxException {
        String name = token == null ? null : accounts().getProperty(token);
        if (name == null) {
            throw new DbxException("invalid_access_token");
        }
        return name;
    }

    /** The folder of the token's account. */
    public static File accountDir(String token) throws DbxException {
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // "Dropbox on this device" is the folder Dropbox_on_this_device.
        return new File(root(), accountName(token).replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    private static Properties accounts() {
        Properties accounts = new Properties();
        File file = new File(root(), "accounts.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                accounts.load(in);
            } catch (IOException e) {
                // an unreadable list holds no accounts
            }
        }
        return accounts;
    }
}
