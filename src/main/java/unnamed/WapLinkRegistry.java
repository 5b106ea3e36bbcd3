/*
 * Reads up to five link entries from application properties named Wap-0 through Wap-4, loading
 * them on the first call to any getter and keeping them in static arrays. Loading stops at the
 * first index that lacks its Menu, Message or URL, so the stored entries always run from 0 with no
 * gaps. Every property value goes through decodeValue, which may turn it into a string resource,
 * decode a coded form, or follow a reference to another property.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.AppLink;

public final class WapLinkRegistry
{
	private static boolean initialized = false;

	private static int linkCount = 0;

	private static String[] menus = new String[5];
	private static String[] messages = new String[5];
	private static String[] urls = new String[5];
	private static String[] descriptions = new String[5];

	/**
	 * Generator state for the obf: rule, reset from each value's second character before use.
	 */
	private static int decodeState;

	private static final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int alphabetLength = alphabet.length();


	public static int getLinkCount()
	{
		loadLinks();
		return linkCount;
	}

	public static String getMenu(int index)
	{
		loadLinks();

		// An index outside 0 to linkCount - 1 gives null instead of throwing; the other getters
		// follow the same rule.
		if ((index >= 0) && (index < linkCount))
		{
			return menus[index];
		}

		return null;
	}

	public static String getMessage(int index)
	{
		loadLinks();

		if ((index >= 0) && (index < linkCount))
		{
			return messages[index];
		}

		return null;
	}

	public static String getUrl(int index)
	{
		loadLinks();

		if ((index >= 0) && (index < linkCount))
		{
			return urls[index];
		}

		return null;
	}

	public static String getDescription(int index)
	{
		loadLinks();

		if ((index >= 0) && (index < linkCount))
		{
			return descriptions[index];
		}

		return null;
	}


	private static void loadLinks()
	{
		// Runs its loop only once, because initialized is set even when nothing was found.
		if (!initialized)
		{
			while (linkCount < 5)
			{
				String prefix = new StringBuffer().append("Wap-").append(linkCount).toString();
				String menu = WapLinkRegistry.getProperty(new StringBuffer().append(prefix).append("-Menu").toString());
				String message = WapLinkRegistry.getProperty(new StringBuffer().append(prefix).append("-Message").toString());
				String url = WapLinkRegistry.getProperty(new StringBuffer().append(prefix).append("-URL").toString());
				String description = WapLinkRegistry.getProperty(new StringBuffer().append(prefix).append("-Description").toString());

				// Description may be null, but the other three are required. The first gap ends
				// loading, so Wap-2 is ignored if Wap-1 lacks a URL.
				if ((menu == null) || (message == null) || (url == null))
				{
					break;
				}

				menus[linkCount] = menu;
				messages[linkCount] = message;
				urls[linkCount] = url;
				descriptions[linkCount] = description;

				linkCount++;
			}

			initialized = true;
		}
	}


	public static String getProperty(String key)
	{
		return WapLinkRegistry.decodeValue(AppLink.midlet.getAppProperty(key));
	}

	// Resolves "str:", "obf:" and "ref:" prefixed values; anything else is returned trimmed.
	private static String decodeValue(String s)
	{
		// Any Exception, such as a bad index or a payload that is too short, gives null. Each
		// rule's result is decoded again, so prefixes can nest.
		if (s != null)
		{
			try
			{
				s = s.trim();

				if (s.length() == 0)
				{
					return null;
				}

				// Four characters or fewer cannot hold both a prefix and a payload, so such a
				// value is returned as it is; for example, "str:" alone comes back unchanged.
				if (s.length() <= 4)
				{
					return s;
				}

				String rule = s.substring(0, 4).toLowerCase();
				String value = s.substring(4).trim();

				if (rule.equals("str:"))
				{
					// The payload, decoded first, is a decimal index into the csl.str string list,
					// and the entry found there is decoded again.
					return WapLinkRegistry.decodeValue(com.norderio.framework.seed.v2r4.ResourceLoader.loadStrings("csl.str")[Integer.parseInt(WapLinkRegistry.decodeValue(value))]);
				}

				else if (rule.equals("obf:"))
				{
					// The first character chooses the format: index 31 or higher of the 62 symbols
					// is decoded, and anything lower gives null.
					int index1 = WapLinkRegistry.alphabet.indexOf(value.charAt(0));

					// the second character seeds the generator
					decodeState = Math.abs(WapLinkRegistry.alphabet.indexOf(value.charAt(1)) * 1473859260);

					String decoded;

					if (index1 >= WapLinkRegistry.alphabetLength / 2)
					{
						// three alphabet digits per character, stored from last to first
						char[] chars = new char[(value.length() - 2) / 3];
						int pos = 2;
						value.length();
						int n = chars.length;

						while (--n >= 0)
						{
							String group = value.substring(pos, pos + 3);
							// Reads three base-62 digits as d0*3844 + d1*62 + d2, starting after
							// the two header characters.
							int code = (WapLinkRegistry.alphabet.indexOf(group.charAt(0)) * WapLinkRegistry.alphabetLength * WapLinkRegistry.alphabetLength)
								+ (WapLinkRegistry.alphabet.indexOf(group.charAt(1)) * WapLinkRegistry.alphabetLength)
								+ WapLinkRegistry.alphabet.indexOf(group.charAt(2));

							// Each character is XORed with the next generator value, so the groups
							// have to be read in the same order in which the state advances.
							decodeState = Math.abs((decodeState * 1664525 + 1013904223) % 701239857);
							chars[n] = (char)(code ^ decodeState);

							pos += 3;
						}

						decoded = new String(chars);
					}

					else
					{
						decoded = null;
					}

					return WapLinkRegistry.decodeValue(decoded);
				}

				else if (rule.equals("ref:"))
				{
					// The payload, once decoded, names another property, whose value is fetched
					// and decoded.
					return WapLinkRegistry.decodeValue(WapLinkRegistry.getProperty(WapLinkRegistry.decodeValue(value)));
				}

				else
				{
					// An unknown prefix returns the whole trimmed value, prefix included.
					return s;
				}
			}

			catch (Exception ex)
			{
				return null;
			}
		}

		return null;
	}
}
