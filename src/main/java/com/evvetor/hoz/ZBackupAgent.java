/*
 * Registers the shared-preferences file named accounts with Android's backup service under the key
 * accountsKey, so those preferences are backed up and restored.
 */
package com.evvetor.hoz;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

public class ZBackupAgent extends BackupAgentHelper {
    static final String ACCOUNTS = "accounts";

    static final String ACCOUNTS_BACKUP_KEY = "accountsKey";

    @Override
    public void onCreate() {
        Log.d("Zenia", "Created backup helper.");

        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                ACCOUNTS);

        addHelper(ACCOUNTS_BACKUP_KEY, helper);
    }
}
