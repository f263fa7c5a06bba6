/*
 * Turns notifications back on for the key named in the preferenceKey extra by storing true under
 * that key. When the key is not the global notification setting, it is treated as a team id.
 * Matching entries in the teamMuteLog file are unmuted and the list is written back.
 */
package com.ixnedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnedex.AppGlobal;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.model.MuteModel;
import com.ixnedex.util.DataStore;
import com.ixnedex.util.GsonUtils;

import java.util.List;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class NotificationAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must be present, because key is dereferenced on the next lines.
        String key = intent.getStringExtra("preferenceKey");
        PreferenceConnector.writeBoolean(Fajr.getContext(), key, true);


        if (!key.equals(PreferenceConnector.NOTIFICATION_SETTING)) {
            AppGlobal.ChatHistoryNeedRefresh = true;

            DataStore store = new DataStore(context);
            // The whole list is read, changed in memory and rewritten. Entries are never removed,
            // so the file keeps its length.
            List<MuteModel> muteModels = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));

            for (int i = 0; i < muteModels.size(); i++) {
                MuteModel model = muteModels.get(i);
                // Every entry whose teamID matches is unmuted, not only the first one.
                if (key.equals(model.teamID)) {
                    model.isMute = false;
                }
            }

            String teamMuteLogStr = GsonUtils.getMuteLogStr(muteModels);
            store.writeJsonToDisk("teamMuteLog", teamMuteLogStr);
        }

        PrettyToast.showSuccess(context, "NotificationReceiver is called");

    }
}
