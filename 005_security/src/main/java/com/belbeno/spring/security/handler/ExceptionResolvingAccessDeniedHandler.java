/*
 * Turns Spring Security access-denied failures into ordinary MVC exception handling by passing
 * them to the application's HandlerExceptionResolver. The resolver is injected once and then used
 * for every denied request, so whatever exception-to-response mapping the MVC layer defines also
 * applies here.
 */
package com.belbeno.spring.security.handler;

import com.belbeno.contracts.Contracts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;

@Component
public class ExceptionResolvingAccessDeniedHandler implements AccessDeniedHandler
{
   @Autowired
   public ExceptionResolvingAccessDeniedHandler( HandlerExceptionResolver handlerExceptionResolver )
   {
      // A null resolver is rejected at construction, so handle never has to check for one.
      m_handlerExceptionResolver = Contracts.nonNullValue( handlerExceptionResolver, "handler exception resolver" );
   }

   @Override
   public void handle( HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException )
      throws IOException, ServletException
   {
      // The handler argument is null because the call comes from the security filter chain, not
      // from a dispatched controller method.
      m_handlerExceptionResolver.resolveException( request, response, null, accessDeniedException );
   }

   private HandlerExceptionResolver m_handlerExceptionResolver;
}
