/*
 * Detail screen for one ringtone. newIntent puts the Ringtone into a parcelable extra under a
 * private key, and onCreate reads it back and fills three text views. The back button only calls
 * onBackPressed.
 */
package com.meltalio.oldphoneringtonefree

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.meltalio.oldphoneringtonefree.data.Ringtone

/**
 * Shows one ringtone of the catalogue: its name, category and length.
 */
class DetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        // Null when the activity was started without the extra. Then the name and category show
        // empty, and the length falls back to 0 in the formatted string.
        val ringtone = intent.getParcelableExtra<Ringtone>(EXTRA_RINGTONE)
        (findViewById(R.id.details_name) as TextView?)?.text = ringtone?.name
        (findViewById(R.id.details_category) as TextView?)?.text = ringtone?.categoryName
        (findViewById(R.id.details_length) as TextView?)?.text = getString(R.string.details_length, ringtone?.length ?: 0)

        (findViewById(R.id.btn_back) as TextView?)?.setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_RINGTONE = "ringtone"

        fun newIntent(context: Context, ringtone: Ringtone): Intent {
            return Intent(context, DetailsActivity::class.java).putExtra(EXTRA_RINGTONE, ringtone)
        }
    }
}
