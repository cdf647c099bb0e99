package com.belbeno.spring.security.session;

import com.belbeno.contracts.Contracts;

import java.util.Date;

import javax.servlet.http.HttpSession;

import org.springframework.security.core.session.SessionInformation;

/**
 * Reads times and timeout from the live HttpSession on each call, so no snapshot goes stale.
 */
public class AuthenticatedSessionInfo<H extends HttpSession> implements Comparable<AuthenticatedSessionInfo<H>>
{
    public AuthenticatedSessionInfo( Object principal, H session )
    {
        m_principal = Contracts.nonNullValue( principal, "principal" );
        m_session = Contracts.nonNullValue( session, "session" );
    }

    public Date getCreatedDate()
    {
        return new Date( m_session.getCreationTime() );
    }

    public Date getLastAccessed()
    {
        return new Date( m_session.getLastAccessedTime() );
    }

    public Object getPrincipal()
    {
        return m_principal;
    }

    public String getSessionID()
    {
        return m_session.getId();
    }

    /**
     * Retrieve how long (in seconds) the session will be inactive before being destroyed
     *
     * @return the expected timeout length time
     */
    public int timeout()
    {
        int timeout = m_session.getMaxInactiveInterval();
        // The servlet API uses zero or a negative value to mean the session never times out; both
        // come back as 0.
        if ( timeout <= 0 )
		{
			return 0;
		}
        return timeout;
    }

    /**
     * Convert this into a SessionInfo object, suitable for SessionRegistry.
     *
     * @return a SessionInformation object or null if not possible
     */
    public SessionInformation toSessionInformation()
    {
        Date lastAccessed = getLastAccessed();
        if ( lastAccessed == null )
		{
			return null;
		}
        return new SessionInformation( getPrincipal(), getSessionID(), lastAccessed );
    }

    /**
     * Retrieve the number of seconds remaining until the session will be destroyed.  If the value is 0, the session
     * might be used.
     *
     * @return the number of seconds until session destruction
     */
    public int secondsToTimeout()
    {
        Date lastAccessed = getLastAccessed();
        if ( lastAccessed == null )
		{
			return 0;
		}
        // Example: a 1800 s timeout with the last access 600 s ago gives 1800 - 600 = 1200.
        int secondsUntilTimeout = (int)( timeout() - ( System.currentTimeMillis() - lastAccessed.getTime() ) / 1000.0 );
        // Clamped so an overdue session reports 0, never a negative number.
        return Math.max( secondsUntilTimeout, 0 );
    }

    /**
     * Sorts by most recent access first: the other date is compared against this one, which
     * reverses the natural order.
     */
    @Override
    public int compareTo( AuthenticatedSessionInfo<H> other )
    {
        Date otherLastAccessed = other.getLastAccessed();
        Date lastAccessed = getLastAccessed();
        if ( otherLastAccessed == null )
		{
			return -1;
		}
        if ( lastAccessed == null )
		{
			return 1;
		}
        return otherLastAccessed.compareTo( lastAccessed );
    }

    protected Object m_principal;
    protected H m_session;
}
