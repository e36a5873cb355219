/*
 * Supplies the built-in ringtone catalogue as Ringtone objects built from three index-aligned
 * arrays of sources, display names and lengths. getRingtones walks the arrays by index and asks
 * the companion's getInfo for each index's category name and number. It then chooses constructor
 * arguments by index range: entries 0 to 24 are bare file names, later entries full addresses with
 * a true flag. Both migrations and the prefill callback insert this list, so reordering or
 * resizing it changes what they write.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import kotlin.Pair;

public final class RingtoneProvider extends RingtoneSource {

    public static final Companion Companion = new Companion();

    /**
     * Sources, index-aligned with RINGTONE_NAMES and RINGTONE_LENGTHS, 80 entries in all. The
     * bracketed ranges in the inner comments are the bounds getInfo uses for categories, so
     * inserting or removing one entry shifts every later item into a different position and
     * possibly category.
     */
    private static final String[] RINGTONE_LINKS = {
            "TopMobile_151.mp3", "TopMobile_152.mp3", "TopMobile_153.mp3",
            "TopMobile_154.mp3", "TopMobile_155.mp3", "TopMobile_156.mp3",
            "TopMobile_157.mp3", "TopMobile_158.mp3", "TopMobile_159.mp3",
            "TopMobile_160.mp3", "TopMobile_161.mp3", "TopMobile_162.mp3",
            "TopMobile_163.mp3", "TopMobile_164.mp3", "TopMobile_165.mp3",
            "TopMobile_166.mp3", "TopMobile_167.mp3", "TopMobile_168.mp3",
            "TopMobile_169.mp3", "TopMobile_170.mp3", "TopMobile_171.mp3",
            "TopMobile_172.mp3", "TopMobile_173.mp3", "TopMobile_174.mp3", "TopMobile_175.mp3",

            //Bonus Ringtones [25..29]
            "https://media.example/s/ringtone_316.mp3",
            "https://media.example/s/ringtone_317.mp3",
            "https://media.example/s/ringtone_318.mp3",
            "https://media.example/s/ringtone_319.mp3",
            "https://media.example/s/ringtone_320.mp3",

            //Piano Ringtones [30..54]
            "https://media.example/s/ringtone_026.mp3",
            "https://media.example/s/ringtone_027.mp3",
            "https://media.example/s/ringtone_028.mp3",
            "https://media.example/s/ringtone_029.mp3",
            "https://media.example/s/ringtone_030.mp3",
            "https://media.example/s/ringtone_031.mp3",
            "https://media.example/s/ringtone_032.mp3",
            "https://media.example/s/ringtone_033.mp3",
            "https://media.example/s/ringtone_034.mp3",
            "https://media.example/s/ringtone_035.mp3",
            "https://media.example/s/ringtone_036.mp3",
            "https://media.example/s/ringtone_037.mp3",
            "https://media.example/s/ringtone_038.mp3",
            "https://media.example/s/ringtone_039.mp3",
            "https://media.example/s/ringtone_040.mp3",
            "https://media.example/s/ringtone_041.mp3",
            "https://media.example/s/ringtone_042.mp3",
            "https://media.example/s/ringtone_043.mp3",
            "https://media.example/s/ringtone_044.mp3",
            "https://media.example/s/ringtone_045.mp3",
            "https://media.example/s/ringtone_046.mp3",
            "https://media.example/s/ringtone_047.mp3",
            "https://media.example/s/ringtone_048.mp3",
            "https://media.example/s/ringtone_049.mp3",
            "https://media.example/s/ringtone_050.mp3",

            //Business Ringtones [55..79]
            "https://media.example/s/ringtone_101.mp3",
            "https://media.example/s/ringtone_102.mp3",
            "https://media.example/s/ringtone_103.mp3",
            "https://media.example/s/ringtone_104.mp3",
            "https://media.example/s/ringtone_105.mp3",
            "https://media.example/s/ringtone_106.mp3",
            "https://media.example/s/ringtone_107.mp3",
            "https://media.example/s/ringtone_108.mp3",
            "https://media.example/s/ringtone_109.mp3",
            "https://media.example/s/ringtone_110.mp3",
            "https://media.example/s/ringtone_111.mp3",
            "https://media.example/s/ringtone_112.mp3",
            "https://media.example/s/ringtone_113.mp3",
            "https://media.example/s/ringtone_114.mp3",
            "https://media.example/s/ringtone_115.mp3",
            "https://media.example/s/ringtone_116.mp3",
            "https://media.example/s/ringtone_117.mp3",
            "https://media.example/s/ringtone_118.mp3",
            "https://media.example/s/ringtone_119.mp3",
            "https://media.example/s/ringtone_120.mp3",
            "https://media.example/s/ringtone_121.mp3",
            "https://media.example/s/ringtone_122.mp3",
            "https://media.example/s/ringtone_123.mp3",
            "https://media.example/s/ringtone_124.mp3",
            "https://media.example/s/ringtone_125.mp3"};

    /**
     * Display names, one per source at the same index. The piano block has no marker and starts at
     * index 30, right after five bonus names. Trailing spaces, as at index 9, are passed on
     * unchanged.
     */
    private static final String[] RINGTONE_NAMES = {
            "Antique Echo",
            "Classic Call",
            "Old Bell",
            "Digital Buzzer",
            "Rapid Bell",
            "Little Jingle",
            "Retro Bellsound",
            "Digisound",
            "Repeat Bell",
            "Vintage Ringer ",
            "Simple Bell",
            "Classic Ringtone",
            "Antique Belltone",
            "Old Low Tone",
            "Old Mobile",
            "Multibell",
            "Vintage Cell",
            "Digital Repeat",
            "Old Belltone",
            "Very Vintage",
            "Digital Echo",
            "Ancient Digital",
            "One Tone Ring",
            "Mechanical Bell",
            "Digital Beltone",

            //Bonus Ringtones
            "Classic Digital",
            "Old Digital Landline",
            "Old Ringtones Beat",
            "Digi-Ring Mix",
            "Triple Mix",
            "Counterpoint",
            "Abstract",
            "Morning Piano",
            "Echo",
            "Fantasy",
            "Leisure",
            "Improv",
            "Jazz Piano",
            "Vignette",
            "EP",
            "Blues Piano",
            "Epic",
            "Caribic",
            "March",
            "Prepared Piano",
            "Beethoven",
            "Chopin",
            "Dvorak",
            "Grieg",
            "Handel",
            "Joplin",
            "Haydn",
            "Satie",
            "Purcell",
            "Vivaldi",

            //Business Ringtones
            "Repeat",
            "Tech Bell",
            "Mallets",
            "2050",
            "Business Beep",
            "Xylophone Tone",
            "Arpeggio Pluck",
            "Synthetic Signal",
            "Notch",
            "Soft Echo",
            "Classic Business",
            "Bright Ringer",
            "Fast Marimba",
            "Birdlike",
            "Plucked Glass",
            "Steel Drums",
            "Flute Message",
            "Slow Marimba",
            "News",
            "Piano Break",
            "Cups",
            "Tech Tone",
            "Marimba Arpeggio",
            "Done Deal",
            "Pebbles"};

    /**
     * Whole-number lengths from 3 to 30 in the same index order, laid out five per row. For
     * example, index 27 is the third value of the sixth row, 27.
     */
    private static final int[] RINGTONE_LENGTHS = {
            12,4,5,3,5,
            4,5,5,9,10,
            8,7,10,11,4,
            7,7,5,4,5,
            7,5,5,8,5,
            9,12,27,6,12,
            30,20,24,6,20,
            30,5,12,15,17,
            15,23,29,15,14,
            30,30,30,30,30,
            26,30,30,9,24,
            8,5,8,11,6,
            5,15,11,9,9,
            5,7,5,6,17,
            13,3,6,13,12,
            6,4,5,5,3
    };

    /**
     * Builds a new list on every call. The context is only forwarded to getInfo, which does not
     * use it.
     */
    @Override
    public ArrayList<Ringtone> getRingtones(Context context) {
        ArrayList<Ringtone> ringtones = new ArrayList<>();

        // If any array length differs, the error is recorded with Crashlytics and logged, and an
        // empty list is returned. The migrations delete rows before inserting, so they would then
        // finish with an empty table.
        if (RINGTONE_LINKS.length != RINGTONE_NAMES.length || RINGTONE_NAMES.length != RINGTONE_LENGTHS.length) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Wrong ringtone dataset input: LINKS and NAMES not match"));
            Log.e("RingtonesProvider", "Wrong ringtone dataset input: LINKS and NAMES not match");
        } else {
            // Example: index 27 gives the name "Old Ringtones Beat", the category ("Bonus
            // Ringtones", 2), length 27 and the second constructor branch.
            for (int index = 0; index < RINGTONE_LINKS.length; index++) {
                // The branches differ only in argument slots four, five and seven. Up to index 24
                // the source goes in slot five with null in slot four and false in slot seven.
                // From 25 on it goes in slot four with null in slot five and true in slot seven.
                // getInfo is called twice per entry, once for each half of the pair.
                ringtones.add(
                        index <= 24
                            ? new Ringtone(RINGTONE_NAMES[index], Companion.getInfo(index, context).getFirst(), Companion.getInfo(index, context).getSecond(), null, RINGTONE_LINKS[index], -1L, false, false, false, RINGTONE_LENGTHS[index])
                            : new Ringtone(RINGTONE_NAMES[index], Companion.getInfo(index, context).getFirst(), Companion.getInfo(index, context).getSecond(), RINGTONE_LINKS[index], null, -1L, true, false, false, RINGTONE_LENGTHS[index])
                );
            }
        }

        return ringtones;
    }

    /**
     * The private constructor means the single instance is the one held in
     * RingtoneProvider.Companion.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Maps a dataset index to a category name and number using the same ranges as the array
         * section comments.
         */
        public final Pair<String, Integer> getInfo(int index, Context context) {
            if (index >= 0 && index <= 24) {
                return new Pair<>("Old Phone Ringtones Free", 1);
            } else if (index >= 25 && index <= 29) {
                return new Pair<>("Bonus Ringtones", 2);
            } else if (index >= 30 && index <= 54) {
                return new Pair<>("Piano Ringtones", 3);
            } else if (index >= 55 && index <= 79) {
                return new Pair<>("Business Ringtones", 4);
            } else {
                // Negative indices and those above 79 get ("None", 0). getRingtones never reaches
                // this case because its loop stops at the 80-entry array length.
                return new Pair<>("None", 0);
            }
        }

    }
}
