package com.belbeno.spring.mvc.locale;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * Extension of the {@link ReloadableResourceBundleMessageSource} that supports the use of wildcards
 * in {@link #setBasenames(String...)}. If the resolved message basenames must be accessed directly
 * instead of as resolved messages, {@link #getResolvedProperties(Locale)} can be invoked to retrieve
 * the properties for the specified locale.
 */
public class WildcardReloadableResourceBundleMessageSource extends ReloadableResourceBundleMessageSource
{
	// PUBLIC ==========================================================================================================

	public Map<String, Properties> getResolvedProperties(Locale locale)
	{
		// Requires setBasenames to have been called with a non-null array first; until then the
		// set is null. Keys are concrete file names for each base name and locale. Files with no
		// loaded properties are left out.
		Map<String, Properties> properties = new HashMap<>();

		for(String resolvedBaseName : m_resolvedBaseNames)
		{
			for(String filename : calculateAllFilenames(resolvedBaseName, locale))
			{
				ReloadableResourceBundleMessageSource.PropertiesHolder holder = getProperties(filename);
				if(holder.getProperties() != null)
					properties.put(filename, holder.getProperties());
			}
		}

		return properties;
	}

	// OVERRIDDEN ------------------------------------------------------------------------------
	@Override
	public void setBasenames(String... baseNames)
	{
		// If we were actually provided base names perform resolution, otherwise
		// leave the resolved base names as they are
		if(baseNames != null)
		{
			// Each call replaces the earlier resolution. LinkedHashSet drops duplicates and keeps
			// first-seen order, and that order is the lookup precedence in the parent.
			m_resolvedBaseNames = new LinkedHashSet<>();

			for(String baseName : baseNames)
			{
				if(!Strings.isNullOrEmpty(baseName))
				{
					try
					{
						for(Resource resource : m_resourcePatternResolver.getResources(baseName))
						{
							String uri = resource.getURI().toString();
							String resolvedBaseName = null;

							// Each resource type is mapped back to a classpath base name without
							// the .properties extension. For example,
							// ".../classes/i18n/messages_en.properties" becomes
							// "classpath:i18n/messages_en", and
							// "...app.jar!/i18n/messages.properties" becomes
							// "classpath:i18n/messages".
							// A file outside a classes folder keeps its own "file:" address.
							if(resource instanceof FileSystemResource)
								resolvedBaseName = uri.contains("/classes/") ? "classpath:" + StringUtils.substringBetween(uri, "/classes/", ".properties") : StringUtils.substringBefore(uri, ".properties");
							else if (resource instanceof ClassPathResource)
								resolvedBaseName = StringUtils.substringBefore(uri, ".properties");
							else if (resource instanceof UrlResource)
								resolvedBaseName = "classpath:" + StringUtils.substringBetween(uri, ".jar!/", ".properties");

							// Resources of any other type are skipped.
							if(resolvedBaseName != null)
							{
								String processedBaseName = processBasename(resolvedBaseName);
								LOGGER.trace("{} base name pattern resolved {}.", baseName, processedBaseName);
								m_resolvedBaseNames.add(processedBaseName);
							}
						}
					}
					catch(IOException e)
					{ LOGGER.debug("No message source files found for basename " + baseName + "."); }
				}
			}

			LOGGER.debug("Base name patterns {} resolved to \n{}.", baseNames, m_resolvedBaseNames.stream().collect(Collectors.joining("\n")));
			// Only resolved names reach the parent, so a pattern that matches nothing adds no base
			// name.
			super.setBasenames(m_resolvedBaseNames.toArray(new String[0]));
		}
	}

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// CONSTANTS -------------------------------------------------------------------------------
	private static final Logger LOGGER = LoggerFactory.getLogger(WildcardReloadableResourceBundleMessageSource.class);

	// VARIABLES -------------------------------------------------------------------------------
	private ResourcePatternResolver m_resourcePatternResolver = new PathMatchingResourcePatternResolver();
	private LinkedHashSet<String> m_resolvedBaseNames;

	// HELPERS ---------------------------------------------------------------------------------
	private String processBasename(String baseName)
	{
		// Splits the base name into its path prefix and file name
		String prefix = StringUtils.substringBeforeLast(baseName, "/");
		// The loop drops trailing parts that are a language ("en") or country ("US", "419") code.
		// A name with no such part is left unchanged, so "error_messages" stays whole.
		String name = StringUtils.substringAfterLast(baseName, "/");

		// Strip any extraneous locale values from the name
		while(name.matches(".+_([a-z]{2}|[A-Z]{2}|[0-9]{3})"))
		{ name = StringUtils.substringBeforeLast(name, "_"); }

		// Example: "classpath:i18n/messages_en_US" gives the prefix "classpath:i18n" and the name
		// "messages", so the result is "classpath:i18n/messages".
		return prefix + "/" + name;
	}
}
