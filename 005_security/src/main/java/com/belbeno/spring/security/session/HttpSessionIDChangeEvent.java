/*
 * An application event that carries a session whose ID has just changed, together with its
 * previous ID.
 */
package com.belbeno.spring.security.session;

import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationEvent;

public class HttpSessionIDChangeEvent extends ApplicationEvent
{
    private String m_oldSessionID;

    public HttpSessionIDChangeEvent( HttpSession session, String oldSessionID )
    {
        super( session );
        this.m_oldSessionID = oldSessionID;
    }

    public String getOldSessionID()
    {
        return m_oldSessionID;
    }

    public HttpSession getSession()
    {
        // The source is always the session given to the constructor, so the cast holds.
        return (HttpSession)super.getSource();
    }
}
