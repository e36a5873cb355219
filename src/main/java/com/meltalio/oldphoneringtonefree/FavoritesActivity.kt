/*
 * Shows a searchable list of ringtones with a music-volume slider. It plays an item's sound on
 * request and opens a details screen when an item is clicked. onCreate wires two view models. The
 * player's state drives the progress bar and the adapter's highlighted row. The ringtone LiveData
 * feeds showRingtones, which builds and attaches the adapter once and afterwards only replaces its
 * data. The player is set up in onResume and stopped in onPause, and the adapter is released in
 * onDestroy.
 */
package com.meltalio.oldphoneringtonefree

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.PorterDuff
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.meltalio.oldphoneringtonefree.adapters.RingtoneAdapter
import com.meltalio.oldphoneringtonefree.data.PlayerViewModel
import com.meltalio.oldphoneringtonefree.data.Resource
import com.meltalio.oldphoneringtonefree.data.Ringtone
import com.meltalio.oldphoneringtonefree.data.RingtoneViewModel
import com.meltalio.oldphoneringtonefree.utils.AppUtils
import com.meltalio.oldphoneringtonefree.utils.RatingPreferences

class FavoritesActivity : BaseActivity() {

    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var backButton: TextView? = null
    private var volumeSeekBar : SeekBar? = null
    private var searchView: SearchView? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RingtoneAdapter? = null

    private var ringtoneViewModel: RingtoneViewModel? = null
    private var playerViewModel: PlayerViewModel? = null

    private var audioManager: AudioManager? = null
    /**
     * Top index of the music stream, used to scale between the slider's 0–100 range and the
     * stream's own volume steps in both directions.
     */
    private var maxVolume : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_favorites)

        // get the ringtones viewmodel
        ringtoneViewModel = ViewModelProviders.of(this)[RingtoneViewModel::class.java]

        // get the player viewmodel
        playerViewModel = ViewModelProviders.of(this)[PlayerViewModel::class.java]

        // PLAYING carries the playing row in data and falls back to -1 when data is null.
        // COMPLETED and ERROR both clear the highlight with -1, and LOADING only shows the
        // spinner. Since LiveData delivers to observers only once the screen is started, the views
        // below are already found when this runs.
        playerViewModel?.getState()?.observe(this, Observer {
            when (it?.status) {
                Resource.Status.PLAYING -> {
                    progressBar?.visibility = View.GONE
                    adapter?.setPlayingPosition(it?.data ?: -1)
                }
                Resource.Status.COMPLETED -> {
                    progressBar?.visibility = View.GONE
                    adapter?.setPlayingPosition(-1)
                }
                Resource.Status.ERROR -> {
                    progressBar?.visibility = View.GONE
                    adapter?.setPlayingPosition(-1)
                }
                Resource.Status.LOADING -> {
                    progressBar?.visibility = View.VISIBLE
                }
                else -> {}
            }
        })

        toolbar = findViewById(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        // Hides the action bar's own title so the toolbar_title text is the only title shown.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbarTitle = findViewById(R.id.toolbar_title) as TextView?
        toolbarTitle?.text = "Favorite"

        backButton = findViewById(R.id.btn_back) as TextView?
        backButton?.setOnClickListener {
            onBackPressed()
        }

        audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 100

        volumeSeekBar = findViewById(R.id.main_volume_seekbar) as SeekBar?

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Lower than api21
            // Before API 21 the bar is tinted with a MULTIPLY color filter. The thumb is tinted
            // only from API 16 up.
            volumeSeekBar?.progressDrawable?.setColorFilter(resources?.getColor(R.color.colorPrimary) ?: 0, PorterDuff.Mode.MULTIPLY)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) volumeSeekBar?.thumb?.setColorFilter(resources?.getColor(R.color.colorPrimary) ?: 0, PorterDuff.Mode.MULTIPLY)
        }

        // Converts the stream volume to a percentage, truncated. For example, a volume of 7 out of
        // 15 gives 7 * 100 / 15 = 46.67, which becomes 46.
        volumeSeekBar?.progress = (currentVolume * 100f / maxVolume).toInt()
        volumeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags write the volume back, so setting progress in code above does
                // not change the stream.
                if (fromUser) {
                    // Inverse of the mapping above, also truncated. With a max of 15, progress 46
                    // gives 6.9, which becomes 6, so a round trip can land one step lower. Flags 0
                    // means no volume UI or sound is shown.
                    val volume = (progress / 100f * maxVolume);
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        searchView = findViewById(R.id.main_et_search) as SearchView?
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(input: String?): Boolean {
                // Filters on every keystroke with the trimmed text. A null input passes null to
                // the filter.
                val searchTerm = input?.trim()
                adapter?.filter?.filter(searchTerm)
                return true
            }

            override fun onQueryTextSubmit(p0: String?): Boolean {
                // Returning false leaves the submit action to the SearchView's default handling.
                return false
            }
        })

        progressBar = findViewById(R.id.main_progress) as ProgressBar?
        if (progressBar?.visibility == View.VISIBLE) {
        }

        recyclerView = findViewById(R.id.main_list_ringtones) as RecyclerView?
        ringtoneViewModel?.getNewRingtones()?.observe(this, Observer {
            // Null emissions are ignored, so the list keeps its previous contents.
            if (it != null) showRingtones(it)
        })

        AppUtils.requestPermission(1, this)
    }

    override fun onResume() {
        super.onResume()
        // init player
        playerViewModel?.initPlayer()
    }

    override fun onPause() {
        super.onPause()
        playerViewModel?.stop()
    }

    override fun onDestroy() {
        // The adapter is released before the activity's own teardown runs.
        adapter?.release()
        super.onDestroy()
    }

    private fun showRingtones(ringtones: List<Ringtone>?) {

        // initialize adapter
        if (adapter == null) {
            adapter = RingtoneAdapter(this, object : RingtoneAdapter.AdapterListener {

                // Playback needs a connection even for asset sounds. An online ringtone with a URL
                // is played from its URI. Otherwise the asset is played when its name is not
                // blank. Each play call passes the row position, which comes back through the
                // PLAYING state to highlight that row.
                override fun onItemPlay(position: Int) {
                    if (AppUtils.isOnline(this@FavoritesActivity)) {
                        val clickedRingtone = adapter?.getRingtone(position)
                        if (clickedRingtone != null) {
                            if (clickedRingtone.online && clickedRingtone.url != null) {
                                val uri = Uri.parse(clickedRingtone.url)
                                if (uri != null) {
                                    playerViewModel?.playUri(uri, position)
                                } else if (clickedRingtone?.assetName != null) {
                                    clickedRingtone?.assetName?.let {
                                        // Blank or whitespace-only asset names are skipped without
                                        // a message.
                                        if (it?.trim().toString() != "") {
                                            playerViewModel?.playAsset(it, position)
                                        }
                                    }
                                }
                            } else if (clickedRingtone?.assetName != null) {
                                clickedRingtone?.assetName?.let {
                                    if (it?.trim().toString() != "") {
                                        playerViewModel?.playAsset(it, position)
                                    }
                                }
                            }
                        }
                    } else {
                        // Offline taps only show a message, and the player state is left
                        // unchanged.
                        AppUtils.showMessage(this@FavoritesActivity, getString(R.string.checkinternet));
                    }
                }

                override fun onItemClick(position: Int) {
                    Log.d("MainActivity", "onItemClick " + position)

                    val clickedRingtone = adapter?.getRingtone(position)
                    if (clickedRingtone != null) {
                        // Opens the details screen for the tapped ringtone. A position with no
                        // ringtone does nothing.
                        val intent = DetailsActivity.newIntent(this@FavoritesActivity, clickedRingtone)
                        startActivity(intent)
                    }
                }

                override fun onMoreClick() {
                    AppUtils.openMore(this@FavoritesActivity)
                }

            })
            recyclerView?.layoutManager = LinearLayoutManager(this)
            // Each item gets a third of the screen width; for example, 1080 px gives 360.
            adapter?.setItemWidth(RatingPreferences.screenWidth(this)/3)
            adapter?.setRingtones(ringtones as ArrayList<Ringtone>)

            refreshList()
        } else {
            adapter?.setRingtones(ringtones as ArrayList<Ringtone>)
        }
    }

    private fun refreshList() {
        // Hides the loading spinner, then attaches the adapter so the first list appears.
        progressBar?.visibility = View.GONE
        recyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    companion object {}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater?.inflate(R.menu.menu_share, menu)
        return true
    }

    /**
     * The share action fills the template with the app name and package name. Any other item falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when(item?.itemId) {
        R.id.action_share -> {
            val shareContent = getString(R.string.share_template, getString(R.string.app_name), packageName)
            AppUtils.share(shareContent, this)
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

}
