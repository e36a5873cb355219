/*
 * Gives screens three LiveData lists of ringtones (all, popular and new), each read from the
 * RingtoneDao of the database that RingtonesDB.Companion.getInstance returns. Every getter returns
 * null when the database or its DAO is missing, so callers must check before they observe.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

public final class RingtoneViewModel extends AndroidViewModel {

    public RingtoneViewModel(Application application) {
        super(application);
        // Fetched once with the application, and kept for the life of this view model.
        this.ringtonesDb = RingtonesDB.Companion.getInstance(application);
    }

    private RingtonesDB ringtonesDb;

    /**
     * Each call asks the DAO again rather than caching a result here.
     */
    public final LiveData<List<Ringtone>> getRingtones() {
        RingtonesDB db = this.ringtonesDb;
        if (db != null) {
            RingtoneDao dao = db.getRingtoneDao();
            if (dao != null) {
                return dao.getRingtones();
            }
        }

        // Reached only when the database or its DAO is null.
        return null;
    }

    public final LiveData<List<Ringtone>> getPopularRingtones() {
        RingtonesDB db = this.ringtonesDb;
        if (db != null) {
            RingtoneDao dao = db.getRingtoneDao();
            if (dao != null) {
                return dao.getPopularRingtones();
            }
        }

        return null;
    }

    public final LiveData<List<Ringtone>> getNewRingtones() {
        RingtonesDB db = this.ringtonesDb;
        if (db != null) {
            RingtoneDao dao = db.getRingtoneDao();
            if (dao != null) {
                return dao.getNewRingtones();
            }
        }

        return null;
    }
}
