/*
 * Tracks live HTTP sessions and the principals authenticated in them by listening to servlet
 * session events. Session creation, ID-change and destroy events keep a map from session ID to the
 * raw session. registerNewSession can then attach a principal only to a session already in that
 * map, which requires the creation event to arrive first. Two more concurrent maps link session ID
 * to AuthenticatedSessionInfo and principal to a set of session IDs. removeSessionInformation
 * keeps those two maps consistent with each other.
 */
package com.belbeno.spring.security.session;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.belbeno.contracts.Contracts;
import com.belbeno.logging.LogContext;
import com.belbeno.logging.LogMessageBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.session.HttpSessionCreatedEvent;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

public class HttpSessionAwareSessionRegistry<H extends HttpSession> implements SessionRegistry, ApplicationListener<ApplicationEvent>
{
    private static final Logger LOGGER = LoggerFactory.getLogger( HttpSessionAwareSessionRegistry.class );

    public HttpSessionAwareSessionRegistry()
    {
        // The default anonymizer returns the ID unchanged, so logs contain the real session IDs.
        this( sessionID -> sessionID );
    }

    public HttpSessionAwareSessionRegistry( final ISessionAnonymizer sessionAnonymizer )
    {
        m_sessionAnonymizer = Contracts.nonNullValue( sessionAnonymizer, "session anonymizer" );
    }

    public H getSession( final String sessionID )
    {
        return m_rawSessions.get( sessionID );
    }

    public Collection<H> getHttpSessions()
    {
        // This is the map's live values view, not a copy.
        return m_rawSessions.values();
    }

    public Multimap<Object, AuthenticatedSessionInfo<H>> getAuthenticatedSessions()
    {
        // Builds a fresh snapshot keyed by principal on each call. Later registrations do not
        // change a multimap that has already been returned.
        final Multimap<Object, AuthenticatedSessionInfo<H>> multimap = HashMultimap.create();
        for ( final AuthenticatedSessionInfo<H> session : m_sessions.values() )
        {
            multimap.put( session.getPrincipal(), session );
        }
        return multimap;
    }

    @Override
    public void onApplicationEvent( final ApplicationEvent applicationEvent )
    {
        if ( applicationEvent instanceof HttpSessionCreatedEvent )
        {
            final HttpSessionCreatedEvent creationEvent = HttpSessionCreatedEvent.class.cast( applicationEvent );
            final HttpSession session = creationEvent.getSession();
            // Only the raw session is recorded here, and no principal is attached until
            // registerNewSession runs.
            m_rawSessions.put( session.getId(), getSession( session ) );
        }
        else if ( applicationEvent instanceof HttpSessionIDChangeEvent )
        {
            final HttpSessionIDChangeEvent changeEvent = (HttpSessionIDChangeEvent)applicationEvent;
            final HttpSession session = changeEvent.getSession();
            // The authentication entry for the old ID is dropped, not moved. The new ID reappears
            // in the principal maps only when registerNewSession is called for it.
            removeSessionInformation( changeEvent.getOldSessionID() );
            m_rawSessions.remove( changeEvent.getOldSessionID() );
            m_rawSessions.put( session.getId(), getSession( session ) );
        }
        else if ( applicationEvent instanceof SessionDestroyedEvent )
        {
            final HttpSessionDestroyedEvent destroyedEvent = HttpSessionDestroyedEvent.class.cast( applicationEvent );
            final HttpSession session = destroyedEvent.getSession();
            m_rawSessions.remove( session.getId() );
            // Clearing the raw entry and the principal entry together keeps a destroyed session
            // out of both lookups.
            removeSessionInformation( session.getId() );
        }
    }

    @Override
    public List<Object> getAllPrincipals()
    {
        // Copying the key set means callers never iterate the concurrent map directly.
        return new ArrayList<>( m_principals.keySet() );
    }

    @Override
    public List<SessionInformation> getAllSessions( final Object principal, final boolean includeExpiredSessions )
    {
        final Set<String> sessionsUsedByPrincipal = m_principals.get( principal );
        if ( sessionsUsedByPrincipal == null )
		{
			return Collections.emptyList();
		}
        final List<SessionInformation> list = new ArrayList<>( sessionsUsedByPrincipal.size() );
        for ( final String sessionID : sessionsUsedByPrincipal )
        {
            final SessionInformation sessionInformation = getSessionInformation( sessionID );
            // IDs without stored info are skipped. Expired entries are kept only when
            // includeExpiredSessions is true.
            if ( sessionInformation == null || (!includeExpiredSessions && sessionInformation.isExpired()) )
			{
				continue;
			}
            list.add( sessionInformation );
        }
        return list;
    }

    @Override
    public SessionInformation getSessionInformation( final String sessionID )
    {
        final AuthenticatedSessionInfo<H> sessionInfo = m_sessions.get( sessionID );
        // Builds a new SessionInformation from the stored info on every call.
        return sessionInfo == null ? null : sessionInfo.toSessionInformation();
    }

    @Override
    public void refreshLastRequest( final String sessionID )
    {
        // we don't care (information isn't captured)
    }

    @Override
    public void registerNewSession( final String sessionID, final Object principal )
    {
        // Re-registering an ID first removes its earlier entry, so a session that moves to another
        // principal leaves the old principal's set.
        if ( m_sessions.containsKey( sessionID ) )
			removeSessionInformation( sessionID );
        final H session = m_rawSessions.get( sessionID );
        if ( session == null )
        {
            LOGGER.warn( LogMessageBuilder.log( "Unable to lookup raw session for session identifier." )
                    .with(
                            LogContext.context( "Principal", principal ),
                            LogContext.context( "Session ID", m_sessionAnonymizer.anonymize( sessionID ) ) ) );
            // Without the raw session no info object can be built, so the registration is
            // abandoned after the warning.
            return;
        }
        m_sessions.put( sessionID, getSessionInfo( principal, session ) );
        Set<String> sessionsUsedByPrincipal = m_principals.get( principal );
        if ( sessionsUsedByPrincipal == null )
        {
            sessionsUsedByPrincipal = new CopyOnWriteArraySet<>();
            //check for race conditions
            final Set<String> prevSessionsUsedByPrincipal = m_principals.putIfAbsent( principal, sessionsUsedByPrincipal );
            if ( prevSessionsUsedByPrincipal != null )
				sessionsUsedByPrincipal = prevSessionsUsedByPrincipal;
        }
        sessionsUsedByPrincipal.add( sessionID );
        LOGGER.info( LogMessageBuilder.log( "Session created." )
                .with(
                        LogContext.context( "Principal", principal ),
                        LogContext.context( "Session ID", m_sessionAnonymizer.anonymize( sessionID ) ),
                        LogContext.context( "Total sessions for principal", sessionsUsedByPrincipal.size() ) ) );
    }

    @Override
    public void removeSessionInformation( final String sessionID )
    {
        // An unknown ID, or one that another thread removed first, is ignored and nothing is logged.
        final AuthenticatedSessionInfo<H> info = m_sessions.remove( sessionID );
        if ( info != null )
        {
            final Set<String> sessionsUsedByPrincipal = m_principals.get( info.getPrincipal() );
            if ( sessionsUsedByPrincipal != null )
            {
                sessionsUsedByPrincipal.remove( sessionID );
                // A principal is removed once its last session goes. For example, if principal P
                // holds {A, B}, removing A leaves {B}; removing B then empties the set, so P drops
                // out of getAllPrincipals.
                if ( sessionsUsedByPrincipal.isEmpty() )
					m_principals.remove( info.getPrincipal() );
            }
            LOGGER.info( LogMessageBuilder.log( "Session destroyed." )
                    .with(
                            LogContext.context( "Principal", info.getPrincipal() ),
                            LogContext.context( "Session ID", m_sessionAnonymizer.anonymize( sessionID ) ),
                            LogContext.context( "Total sessions for principal", sessionsUsedByPrincipal == null ? 0 : sessionsUsedByPrincipal.size() ) ) );
        }
    }

    protected H getSession( final HttpSession session )
    {
        // The servlet session is cast unchecked to H, so subclasses that bind H to a narrower type
        // receive whatever the container created.
        return (H)session;
    }

    protected AuthenticatedSessionInfo<H> getSessionInfo( final Object principal, final H session )
    {
        // Subclasses can override this to record richer per-session information.
        return new AuthenticatedSessionInfo<>( principal, session );
    }

    /**
     * Maps each principal to the IDs of its registered sessions, using copy-on-write sets so they
     * can be iterated while being changed.
     */
    private final ConcurrentMap<Object, Set<String>> m_principals = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, AuthenticatedSessionInfo<H>> m_sessions = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, H> m_rawSessions = new ConcurrentHashMap<>();
    protected final ISessionAnonymizer m_sessionAnonymizer;
}
