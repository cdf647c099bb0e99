/*
 * Looks up a localized message for a throwable in a Spring MessageSource, using exception simple
 * class names as message keys. The search tries the throwable and each of its causes first, then
 * the throwable's superclasses, and finally the "default" key, passing the same parameters and
 * locale to every lookup.
 */
package com.belbeno.spring.mvc.error;

import com.belbeno.contracts.Contracts;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;

public class ExceptionMessageSource
{
   public ExceptionMessageSource(MessageSource messageSource)
   {
      m_messageSource = Contracts.nonNullValue(messageSource, "message source");
   }

   /**
    * Example: for a RuntimeException wrapping an IOException with only "IOException" defined, the
    * cause walk returns that message. With neither defined, the type walk tries RuntimeException,
    * Exception, Throwable and Object in turn.
    */
   public String getLocalizedExceptionMessage(Throwable throwable, Locale locale, Object... parameters)
   {
      String message = getLocalizedExceptionMessageForCause(throwable, locale, parameters);
      if (message == null)
         message = getLocalizedExceptionMessageForType(throwable.getClass(), locale, parameters);
      if (message == null)
         message = m_messageSource.getMessage(DEFAULT_EXCEPTION_LOCALIZATION_KEY, parameters, locale);
      return message;
   }

   private String getLocalizedExceptionMessageForCause(Throwable throwable, Locale locale, Object... parameters)
   {
      Class<? extends Throwable> exceptionClass = throwable.getClass();
      try
      {
         return m_messageSource.getMessage(exceptionClass.getSimpleName(), parameters, locale);
      }
      catch (NoSuchMessageException e)
      {
         if (throwable.getCause() != null)
            return getLocalizedExceptionMessageForCause(throwable.getCause(), locale, parameters);
         else
            return null;
      }
   }

   private String getLocalizedExceptionMessageForType(Class<?> throwableType, Locale locale, Object... parameters)
   {
      try
      {
         return m_messageSource.getMessage(throwableType.getSimpleName(), parameters, locale);
      }
      catch (NoSuchMessageException e)
      {
         if (throwableType.getSuperclass() != null)
            return getLocalizedExceptionMessageForType(throwableType.getSuperclass(), locale, parameters);
         else
            return null;
      }
   }

   private static final String DEFAULT_EXCEPTION_LOCALIZATION_KEY = "default";
   protected MessageSource m_messageSource;
}
