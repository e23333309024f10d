/*
 * Works out a language id once and caches it. The id comes from the "Force-Locale" config value,
 * or from the system locale when that value is unresolved, and is then narrowed to a supported
 * language. A forced "menu" returns 2 at once. A value that is still unresolved retries text after
 * an "auto-" prefix, and anything left unresolved falls back to 2. Ids carry the region in the
 * bits above the low 12, so 0x300B is English with a region.
 */
package unnamed;

import java.util.Locale;

public final class LocaleResolver {

	/*
	 * Language ids: 1 - any/unresolved, 2 - menu, 9 - de, 11 - en, 12 - es,
	 * 14 - fr, 19 - it. Regional variants share the base id in the low 12 bits.
	 */
	public static short cachedLang = 0;
	public static short[] supportedLangs = new short[] { 9, // DE
			0xB, // EN
			0xC, // ES
			0xE, // FR
			0x13, // IT
			0x1 // ANY
	};

	private static short supportedCount() {
		// Only the first five entries are searched, so the trailing 1 is never matched directly;
		// matchLang returns 1 by default anyway.
		return 0x5;
	}

	public static short resolveLocale() {
		// Every computed result is 2 or a supported id, never 0, so after the first call the
		// cached value is always returned.
		if (LocaleResolver.cachedLang != 0) {
			return LocaleResolver.cachedLang;
		} else {
			ByteString rawId = new ByteString(GameRoot
					.readConfigProperty(ByteStrings
							.toByteString("Force-Locale")));
			LocaleResolver.cachedLang = parseLocaleTag(new ByteString(rawId));
			if (LocaleResolver.cachedLang == 0x2) {
				return LocaleResolver.cachedLang;
			}
			if (LocaleResolver.cachedLang == 0x1) {
				LocaleResolver.cachedLang = getSystemLocale();
			}
			LocaleResolver.cachedLang = (matchLang(LocaleResolver.cachedLang));
			if (LocaleResolver.cachedLang == 0x1) {
				if (rawId.substring(0, 5)
						.equalsBytes(ByteStrings.toByteString("auto-"))) {
					// For example, "auto-fr" parses "fr" and resolves to 0xE.
					LocaleResolver.cachedLang = (matchLang(parseLocaleTag(rawId.substring(5, -1))));
				}
			}
			if (LocaleResolver.cachedLang == 0x1) {
				LocaleResolver.cachedLang = 0x2;
			}
			return LocaleResolver.cachedLang;
		}
	}

	private static short parseLocaleTag(ByteString locTag) {
		short cLang = 0x1;
		// A tag shorter than two bytes stays unresolved (1).
		if (locTag.length() < 2) {
			return cLang;
		}
		locTag.toLowerCase();
		byte[] seps = new byte[] { 0x20, 0x5F, 0x2D };
		// The first space, underscore and hyphen each go through shiftLeft, so the full-tag
		// comparisons below use forms with no separator such as "enus".
		for (int i = 0; i < 3; i++) {
			int idx = locTag.indexOfByte(seps[i]);
			if (idx != -1) {
				locTag.shiftLeft(idx, 1);
			}
		}
		if (locTag.equalsBytes(ByteStrings.toByteString("menu"))) {
			cLang = 0x2;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("deat"))) {
			cLang = 0x1009;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("dede"))) {
			cLang = 0x2009;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("enau"))) {
			cLang = 0x100B;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("enca"))) {
			cLang = 0x200B;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("engb"))) {
			cLang = 0x300B;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("enus"))) {
			cLang = 0x400B;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("esco"))) {
			cLang = 0x100C;
		} else if (locTag.equalsBytes(ByteStrings.toByteString("eses"))) {
			cLang = 0x200C;
		} else {
			// An unknown full tag falls back to its first two letters: "frca" gives "fr", and so
			// 0xE. Anything else stays 1.
			locTag.assign(locTag.substring(0, 2));
			if (locTag.equalsBytes(ByteStrings.toByteString("de"))) {
				cLang = 0x9;
			} else if (locTag.equalsBytes(ByteStrings.toByteString("en"))) {
				cLang = 0xB;
			} else if (locTag.equalsBytes(ByteStrings.toByteString("es"))) {
				cLang = 0xC;
			} else if (locTag.equalsBytes(ByteStrings.toByteString("fr"))) {
				cLang = 0xE;
			} else if (locTag.equalsBytes(ByteStrings.toByteString("it"))) {
				cLang = 0x13;
			}
		}
		return cLang;
	}

	private static short getSystemLocale() {
		return parseLocaleTag(ByteStrings
				.toByteString( new String(Locale.getDefault()
						.toString())));
	}

	private static short matchLang(short lang) {
		short cLang = 0x1;
		int i = 0;
		while (i < supportedCount()) {
			if (lang == LocaleResolver.supportedLangs[i]) {
				cLang = LocaleResolver.supportedLangs[i];
				break;
			}
			// An exact match wins at once. Otherwise the last entry whose low 12 bits match is
			// kept, so 0x300B maps to 0xB and 0x1009 maps to 9.
			if ((lang & 0xFFF) == (LocaleResolver.supportedLangs[i] & 0xFFF)) {
				cLang = LocaleResolver.supportedLangs[i];
			}
			i++;
		}
		return cLang;
	}
}
