package com.Jalvotro.smartphone.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A country by its ISO 3166 alpha-2 code, with the frequency of its mains power (50 or 60 Hz),
 * which sets the camera's TV system against flicker.
 */
public class CountryCode
{
	/** The countries on 60 Hz; every other country is on 50 Hz. */
	private static final Set<String> PF60 = new HashSet<String>(Arrays.asList(
			"AG", "AI", "AS", "AW", "BM", "BR", "BS", "BZ", "CA", "CO", "CR", "CU", "DO", "EC",
			"FM", "GT", "GU", "GY", "HN", "HT", "KN", "KR", "KY", "LC", "LR", "MX", "NI", "PA",
			"PE", "PH", "PR", "SA", "SR", "SV", "TT", "TW", "US", "VE", "VG", "VI"));
	private static final Set<String> ISO = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

	private final String countryA2;
	private final int countryPF;

	private CountryCode(String countryA2, int countryPF)
	{
		this.countryA2 = countryA2;
		this.countryPF = countryPF;
	}

	/** The country with that upper-case alpha-2 code, or null when there is none. */
	public static CountryCode getCountryCodeA2(String countryA2)
	{
		if (countryA2 == null || !ISO.contains(countryA2))
			return null;
		return new CountryCode(countryA2, PF60.contains(countryA2) ? 60 : 50);
	}

	public int getCountryPF()
	{
		return countryPF;
	}

	@Override
	public String toString()
	{
		return countryA2 + "(" + countryPF + "HZ)";
	}
}
