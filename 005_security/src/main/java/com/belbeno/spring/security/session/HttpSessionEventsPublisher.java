/*
 * Extends Spring Security's session event publisher so that servlet session-ID changes also reach
 * the application context, as HttpSessionIDChangeEvent, alongside the creation and destroy events
 * it already publishes.
 */
package com.belbeno.spring.security.session;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;

import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HttpSessionEventsPublisher extends HttpSessionEventPublisher implements HttpSessionIdListener
{

    @Override
    public void sessionIdChanged( HttpSessionEvent event, String oldSessionID )
    {
        HttpSessionIDChangeEvent e = new HttpSessionIDChangeEvent( event.getSession(), oldSessionID );
        // Publishing through the root web context lets listeners such as the session registry
        // re-key the session. If no root context exists, this throws IllegalStateException.
        WebApplicationContextUtils.getRequiredWebApplicationContext( event.getSession().getServletContext() ).publishEvent( e );
    }
}
