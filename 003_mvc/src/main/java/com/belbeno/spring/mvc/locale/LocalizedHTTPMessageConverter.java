/*
 * A write-only HTTP message converter that renders a LocalizedMessage return value as a text body.
 * The text is translated through a MessageSource in the current thread's locale. supports accepts
 * LocalizedMessage and its subclasses, and readInternal always fails. writeInternal encodes the
 * text in the charset of the response content type, falling back to the charset given to the
 * constructor.
 */
package com.belbeno.spring.mvc.locale;

import com.belbeno.contracts.Contracts;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.util.StreamUtils;

/**
 * This {@link org.springframework.http.converter.HttpMessageConverter} will translate
 * instances of the {@link LocalizedMessage} to the user's preferred language (based on
 * the locale from {@link LocaleContextHolder}).
 */
public class LocalizedHTTPMessageConverter extends AbstractHttpMessageConverter<LocalizedMessage>
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public LocalizedHTTPMessageConverter(Charset defaultCharset, MessageSource messageSource)
	{
		super(
			new MediaType(
				"text",
				"plain",
				Contracts.nonNullValue(defaultCharset, "default character set")
			),
			MediaType.ALL
		);

		// Already null-checked in the super call above; it is the fallback charset for writing.
		m_defaultCharset = defaultCharset;
		m_messageSource = Contracts.nonNullValue(messageSource, "message source");
	}

	// OVERRIDDEN ------------------------------------------------------------------------------
	protected boolean supports(Class<?> clazz)
	{
		// isAssignableFrom lets subclasses of LocalizedMessage through as well.
		return LocalizedMessage.class.isAssignableFrom(clazz);
	}

	@Override
	protected LocalizedMessage readInternal(
		Class<? extends LocalizedMessage> clazz,
		HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException
	{
		// Any attempt to bind a request body to LocalizedMessage ends with this exception.
		throw new HttpMessageNotReadableException("Localized cannot be read, only written.");
	}

	@Override
	protected void writeInternal(LocalizedMessage localized, HttpOutputMessage outputMessage)
		throws IOException, HttpMessageNotWritableException
	{
		// Thread-bound locale for the request being handled.
		Locale locale = LocaleContextHolder.getLocale();
		// The content type header is already set before writeInternal runs. For example,
		// "text/plain;charset=ISO-8859-1" yields ISO-8859-1, while a type with no charset falls
		// back to the default charset.
		Charset charset = getContentTypeCharset(outputMessage.getHeaders().getContentType());

		// With a key, a missing translation gives the default value, which itself falls back to
		// the key. Without a key, the default value is written as is.
		if(localized.getKey() != null)
			StreamUtils.copy(
				m_messageSource.getMessage(
					localized.getKey(),
					localized.getArguments(),
					localized.getDefaultValue(),
					locale
				), charset, outputMessage.getBody());
		else
			StreamUtils.copy(localized.getDefaultValue(), charset, outputMessage.getBody());
	}

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// VARIABLES ---------------------------------------------------------
	private final MessageSource m_messageSource;
	private final Charset m_defaultCharset;

	// HELPERS ---------------------------------------------------------------------------------
	private Charset getContentTypeCharset(MediaType contentType)
	{
		// Both a missing content type and one without a charset parameter lead to the fallback
		// below.
		if(contentType != null && contentType.getCharSet() != null)
			return contentType.getCharSet();

		return m_defaultCharset;
	}
}
