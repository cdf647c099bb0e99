/*
 * A Jackson module that writes each LocalizedMessage as one JSON string, translated through a
 * Spring MessageSource in the locale bound to the current thread. The constructor registers a
 * single serializer, and that serializer holds the message source.
 */
package com.belbeno.spring.mvc.locale;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatVisitorWrapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.belbeno.contracts.Contracts;

import java.io.IOException;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

public class JacksonLocalizedMessageModule extends SimpleModule
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public JacksonLocalizedMessageModule(MessageSource messageSource)
	{
		super(
			"r7-localized-module",
			new Version(1,0,0, null, "www.vendor.example", "localized")
		);

		// addSerializer picks the target type from the serializer's handled type, which is set in
		// the nested constructor.
		addSerializer(new LocalizedSerializer(messageSource));
	}

	// NESTED CLASSES --------------------------------------------------------------------------
	public static class LocalizedSerializer extends StdSerializer<LocalizedMessage>
	{
		public LocalizedSerializer(MessageSource messageSource)
		{
			// Declares LocalizedMessage as the handled type, which is what the registration above
			// keys on.
			super(LocalizedMessage.class);
			m_messageSource = Contracts.nonNullValue(messageSource, "message source");
		}

		@Override
		public void serialize(LocalizedMessage value, JsonGenerator gen, SerializerProvider serializers)
			throws IOException, JsonProcessingException
		{
			// LocaleContextHolder is thread-bound, so this is the locale resolved for the request
			// being served on this thread.
			Locale locale = LocaleContextHolder.getLocale();

			// With a key, the message source returns the default value when no translation exists.
			// getDefaultValue falls back to the key, so new LocalizedMessage("greeting") with no
			// translation is written as "greeting".
			if(value.getKey() != null)
				gen.writeString(
					m_messageSource.getMessage(
						value.getKey(),
						value.getArguments(),
						value.getDefaultValue(),
						locale
					)
				);
			else
				gen.writeString(value.getDefaultValue());
		}

		public void acceptJsonFormatVisitor(JsonFormatVisitorWrapper visitor, JavaType typeHint)
			throws JsonMappingException
		{
			// Schema tools see a plain string, which matches what serialize writes.
			visitor.expectStringFormat(typeHint);
		}

		private final MessageSource m_messageSource;
	}
}
