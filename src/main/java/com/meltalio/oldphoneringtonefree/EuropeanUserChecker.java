/*
 * Checks whether the device's country is in a fixed list of EU and EEA codes. It tries the SIM
 * country, then the network country, then the locale, and uses the first two-letter value it
 * finds.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Whether the user is in the EU (or the EEA), read from the SIM country, else the network
 * country, else the locale.
 */
public class EuropeanUserChecker {

	private static final List<String> EU_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz",
			"dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl",
			"pt", "ro", "sk", "si", "es", "se", "is", "li", "no");

	public static boolean isEU(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm != null ? tm.getSimCountryIso() : null;
		// Example: with no SIM the value is empty and fails the length check, so a phone that
		// isn't CDMA falls back to the network country.
		if ((country == null || country.length() != 2) && tm != null
				&& tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			country = tm.getNetworkCountryIso();
		}
		if (country == null || country.length() != 2) {
			country = Locale.getDefault().getCountry();
		}
		// Locale countries come in upper case, so "DE" becomes "de" and matches. An empty locale
		// country matches nothing and gives false.
		return EU_COUNTRIES.contains(country.toLowerCase(Locale.US));
	}
}
