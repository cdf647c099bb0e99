package com.belbeno.spring.mvc.locale;

/**
 * A simple wrapper around {@link String}s to indicate that it needs to be localized
 * prior to being returned to the user.
 */
public class LocalizedMessage
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public LocalizedMessage(String key, Object... arguments)
	{
		// Note the overload choice: new LocalizedMessage("k", "v") picks the other constructor, so
		// "v" becomes the default value, not an argument.
		this(key, null, arguments);
	}

	public LocalizedMessage(String key, String defaultValue, Object... arguments)
	{
		m_key = key;
		m_defaultValue = defaultValue;
		// The arguments array is stored as passed, not copied.
		m_arguments = arguments;
	}

	// ACCESSORS -------------------------------------------------------------------------------
	public String getKey()
	{ return m_key; }

	/**
	 * Falls back to the key, so this is null only when both the key and the default are null.
	 */
	public String getDefaultValue()
	{ return m_defaultValue != null ? m_defaultValue : m_key; }

	public Object[] getArguments()
	{ return m_arguments; }

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// VARIABLES -------------------------------------------------------------------------------
	private String m_key;
	private String m_defaultValue;
	private Object[] m_arguments;
}
