/*
 * The data-access contract for the ringtones table, implemented by RingtoneDaoImpl.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * Queries on the ringtones table. The lists are LiveData that follow the table. "Popular" are the
 * ringtones marked favourite, and "new" are all of them, the latest added first.
 */
public interface RingtoneDao {

    LiveData<List<Ringtone>> getRingtones();

    LiveData<List<Ringtone>> getPopularRingtones();

    LiveData<List<Ringtone>> getNewRingtones();

    void insertAll(List<Ringtone> ringtones);

    void update(Ringtone ringtone);

    /**
     * Returns null when no row has this download id. The call is synchronous.
     */
    Ringtone getByDownloadId(long downloadId);
}
