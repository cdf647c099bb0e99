/*
 * Sends failed authentication attempts to the MVC HandlerExceptionResolver instead of redirecting
 * to a failure URL. It overrides only onAuthenticationFailure, so none of the redirect logic
 * inherited from SimpleUrlAuthenticationFailureHandler runs.
 */
package com.belbeno.spring.security.handler;

import com.belbeno.contracts.Contracts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;

@Component
public class ExceptionResolvingAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler
{
   @Autowired
   public ExceptionResolvingAuthenticationFailureHandler( HandlerExceptionResolver handlerExceptionResolver )
   {
      // A null resolver is rejected at construction.
      m_handlerExceptionResolver = Contracts.nonNullValue( handlerExceptionResolver, "handler exception resolver" );
   }

   @Override
   public void onAuthenticationFailure( HttpServletRequest request, HttpServletResponse response, AuthenticationException exception )
      throws IOException, ServletException
   {
      // No controller handler exists at this point, so null is passed and the resolver works from
      // the exception alone.
      m_handlerExceptionResolver.resolveException( request, response, null, exception );
   }

   private HandlerExceptionResolver m_handlerExceptionResolver;
}
