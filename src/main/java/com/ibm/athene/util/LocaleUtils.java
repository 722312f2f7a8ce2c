package com.ibm.athene.util;

import com.ibm.athene.exception.InvalidLocaleException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.icu.util.IllformedLocaleException;
import com.ibm.icu.util.ULocale;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for dealing with the ULocale class and the way that we handle
 * locales.
 * 
 * We prohibit creation of ULocales that use scripts or extensions (though not
 * null script or extension lists).
 * 
 * The database interface uses spaces for locales with no language or country.
 * 
 *
 */
public class LocaleUtils {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2006, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";

	private static final String	CLASS_NAME					= LocaleUtils.class
																	.getName();
	private static final String	PACKAGE_NAME				= CLASS_NAME
																	.substring(
																			0,
																			CLASS_NAME
																					.lastIndexOf('.'));
	private static final Logger	logger						= Logger
																	.getLogger(PACKAGE_NAME);
	static {
		logger.logp(Level.FINER, CLASS_NAME, "", "$URL$ $Rev$");
	}

	/**
	 * Two spaces stand for an empty language or country in the database. Only "" is mapped to
	 * them, and null passes through unchanged.
	 */
	static final String DB_EMPTY_LANGUAGE = "  ";
	static final String DB_EMPTY_COUNTRY = "  ";

	public static String getLanguageForDatabase(TypedLexicalValue tlv)
	{
		String language = tlv.getLanguage();

		if("".equals(language))
		{
			language = DB_EMPTY_LANGUAGE;
		}
		
		return language;
	}

	public static String getCountryForDatabase(TypedLexicalValue tlv)
	{
		String country = tlv.getCountry();

		if("".equals(country))
		{
			country = DB_EMPTY_COUNTRY;
		}
		
		return country;		
	}

	/**
	 * Only exactly two spaces map back to "". Any other value, including a single space, is
	 * returned unchanged.
	 */
	public static String getLanguageForTypedLexicalValue(String databaseLanguage)
	{
		String language;

		if(DB_EMPTY_LANGUAGE.equals(databaseLanguage))
		{
			language = "";
		}
		else
		{
			language = databaseLanguage;
		}
		
		return language;
	}

	public static String getCountryForTypedLexicalValue(String databaseCountry)
	{
		String country;

		if(DB_EMPTY_COUNTRY.equals(databaseCountry))
		{
			country = "";
		}
		else
		{
			country = databaseCountry;
		}
		
		return country;		
	}

	/**
	 * Create a ULocale from a language tag, this will validate the ULocale --
	 * throwing if we find that it contains a script or extension that we will
	 * not support.
	 * 
	 * @param languageTag
	 *            A language tag that specifies the locale
	 * @return The ULocale object or null if languageTag == null
	 * @throws InvalidLocaleException
	 */
	public static ULocale createValidated(String languageTag)
			throws InvalidLocaleException {
		final String METHOD_NAME = "createValidated";
		try {
			ULocale uLocale;

			if (languageTag == null) {
				uLocale = null;
			} else if (languageTag == "") {
				uLocale = ULocale.ROOT;
			} else {
				ULocale.Builder builder = new ULocale.Builder();
				builder.setLanguageTag(languageTag);
				uLocale = builder.build();
				validateULocale(uLocale);
			}

			return uLocale;
		}

		catch (IllformedLocaleException ile) {
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
					1, ile);

			InvalidLocaleException inle;

			if (hasUnderscores(languageTag)) {
				inle = new InvalidLocaleException(
						"RDF_INVALID_LOCALE_LANGUAGE_TAG_UNDERSCORES",
						new Object[] { languageTag }, ile);
			} else {
				inle = new InvalidLocaleException(
						"RDF_INVALID_LOCALE_LANGUAGE_TAG",
						new Object[] { languageTag }, ile);
			}
			logger.throwing(CLASS_NAME, METHOD_NAME, inle);
			throw inle;
		}
	}

	/**
	 * A null language gives null whatever country and variant are. Language goes through
	 * setLanguageTag, so it must itself be a well-formed tag.
	 */
	public static ULocale createValidated(String language, String country,
			String variant) throws InvalidLocaleException {
		final String METHOD_NAME = "createValidated";
		try {
			ULocale uLocale;

			if (language == null) {
				uLocale = null;
			} else {
				ULocale.Builder builder = new ULocale.Builder();
				if (language != null) {
					builder.setLanguageTag(language);
				}
				if (country != null) {
					builder.setRegion(country);
				}
				if (variant != null) {
					builder.setVariant(variant);
				}
				uLocale = builder.build();
				validateULocale(uLocale);
			}

			return uLocale;
		}
		catch (IllformedLocaleException ile) {
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
					2, ile);
			InvalidLocaleException inle = new InvalidLocaleException(
					"RDF_INVALID_LOCALE_LANGUAGE_COUNTRY_VARIANT", new Object[] {
							language, country, variant }, ile);
			logger.throwing(CLASS_NAME, METHOD_NAME, inle);
			throw inle;
		}
	}

	/**
	 * Create a ULocale without validation -- null tolerant -- but with invalid
	 * strings where it is not handled by ULocale
	 */
	public static ULocale createUnvalidated(String language, String country,
			String variant) throws InvalidLocaleException {
		ULocale uLocale;

		if (language == null) {
			uLocale = null;
		} else {
			uLocale = new ULocale(language, country, variant);
		}

		return uLocale;
	}

	/**
	 * Validate a ULocale -- we prohibit scripts and extensions at this time.
	 * 
	 * Also validates that the country and language are at most 2 characters
	 * long.
	 * 
	 * @param uLocale
	 *            The ULocale object -- null is fine
	 * @throws InvalidLocaleException
	 */
	static void validateULocale(ULocale uLocale) throws InvalidLocaleException {
		final String METHOD_NAME = "validateULocale";
		if (uLocale != null) {
			String language = uLocale.getLanguage();
			if (language.length() > 2) {
				InvalidLocaleException ile = new InvalidLocaleException(
						"RDF_INVALID_LOCALE_BAD_LANGUAGE", new Object[] {
								uLocale, language });
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
						3, ile);
				throw ile;
			}

			String country = uLocale.getCountry();
			if (country.length() > 2) {
				InvalidLocaleException ile = new InvalidLocaleException(
						"RDF_INVALID_LOCALE_BAD_COUNTRY", new Object[] {
								uLocale, country });
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
						4, ile);
				throw ile;
			}

			String script = uLocale.getScript();
			if (script.length() != 0) {
				InvalidLocaleException ile = new InvalidLocaleException(
						"RDF_INVALID_LOCALE_HAS_SCRIPT", new Object[] { uLocale });
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
						5, ile);
				throw ile;
			}

			Set<Character> extensionKeys = uLocale.getExtensionKeys();
			if (extensionKeys.size() != 0) {
				InvalidLocaleException ile = new InvalidLocaleException(
						"RDF_INVALID_LOCALE_HAS_EXTENSION",
						new Object[] { uLocale });
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
						6, ile);
				throw ile;
			}
		}
	}

	/**
	 * Looks for an underscore only at index 2 or 5. For example, "en_US" gives true and "en-US"
	 * gives false. The result only selects the message key for the wrapped exception.
	 */
	static boolean hasUnderscores(String languageTag) {
		boolean hasUnderscores = false;

		if (languageTag != null) {
			if (languageTag.length() > 2 && languageTag.charAt(2) == '_') {
				hasUnderscores = true;
			}

			if (languageTag.length() > 5 && languageTag.charAt(5) == '_') {
				hasUnderscores = true;
			}
		}

		return hasUnderscores;
	}
}
