package com.belbeno.spring.rest.resource;

import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Collections;
import com.belbeno.spring.hateoas.resource.Links;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.util.UriComponents;

/**
 * Provides links representing the RESTful entry point endpoints.
 *
 * @param <V> The versioned type.
 */
@Component
public class DiscoverableResourceProvider<V extends IVersion<V>>
{
    /**
     * Creates the resource provider with the specified dependencies.
     *
     * @param versionLinkBuilderFactory     The version-aware link builder factory.
     * @param supportedVersionProcessor     The handler for modelling across versions.
     * @param applicationContext            The Spring application context.
     */
    @Autowired
    public DiscoverableResourceProvider(
        VersionLinkBuilderFactory<V, ?> versionLinkBuilderFactory,
        SupportedVersionProcessor<V> supportedVersionProcessor,
        ApplicationContext applicationContext)
    {
        m_versionLinkBuilderFactory =
            Contracts.nonNullValue(versionLinkBuilderFactory, "version link builder");
        m_supportedVersionProcessor =
            Contracts.nonNullValue(supportedVersionProcessor, "supported version processor");
        m_applicationContext =
            Contracts.nonNullValue(applicationContext, "application context");
    }

    /**
     * Retrieves the list of links to the entry point endpoints, starting at the specified
     * <code>startVersion</code>.
     *
     * @param rootController        The root controller for which to lookup the version
     *                              information.
     * @param startVersion          The starting version such as <code>V3</code>.
     * @return  The list of links.
     */
    public Links listVersions(Class<?> rootController, V startVersion)
    {
        Links links = new Links();

        // A null start version is rejected before any link is built.
        V version = Contracts.nonNullValue(startVersion, "start version");

        // Iterate the supported versions and find links to each
        do
        {
            // The do-while always emits a link for startVersion, then follows next() until it
            // returns null. For example, starting at V2 with V2→V3→null gives two links. The root
            // controller is checked on every pass, so a null one fails before any link is added.
            links.add(
                m_versionLinkBuilderFactory
                    .linkToBase(Contracts.nonNullValue(rootController, "root controller"), version)
                    .atVersion(version));
        } while ((version = version.next()) != null);

        return links;
    }

    /**
     * Retrieves the set of global resources that exist under the current request version.  The returned set
     * represents the potential to include version-aware resources.
     *
     * @param exclusions    The set of controller classes to exclude from consideration.
     *
     * @return  The list of resource links.
     */
    public Links listResources(Class<?>... exclusions)
    {
        // Exclusion compares against the method's declaring class exactly. Excluding a subclass
        // does not exclude public methods it inherits from a superclass.
        Set<Class<?>> excludedClasses = new HashSet<Class<?>>();
        for (Class<?> exclusion : exclusions)
        {
            excludedClasses.add(exclusion);
        }

        // Links are keyed and sorted by URL, so output order does not depend on HashSet iteration.
        // Endpoints that produce the same URL collapse into one link, and the last one put wins.
        TreeMap<String, Link> sortedLinks = new TreeMap<>();
        Links links = new Links();

        // Find all the versioned discoverable endpoints
        for (Method discoverableEndpoint : findDiscoverableEndpoints())
        {
            if (!excludedClasses.contains(discoverableEndpoint.getDeclaringClass()) &&
                m_supportedVersionProcessor.isSupported(discoverableEndpoint.getDeclaringClass()) &&
                m_supportedVersionProcessor.isSupported(discoverableEndpoint)) // only create links when supported
            {
                Discoverable discoverable = AnnotationUtils.findAnnotation(
                    discoverableEndpoint, Discoverable.class);

                // An annotation without a value, like no annotation, gives the method's name as
                // the relation name.
                String relationName = discoverable != null && !discoverable.value().isEmpty() ?
                    discoverable.value() : discoverableEndpoint.getName();

                // Add the discoverable endpoint
                LinkBuilder linkBuilder = m_versionLinkBuilderFactory
                    .linkThatInvokes(
                        discoverableEndpoint,
                        TEMPLATIZED_URI_SKIP_PARAMETERS);

                String url = m_versionLinkBuilderFactory
                    .decode(linkBuilder).build().toUriString();

                // Keying by URL means the relation name never affects ordering or duplicate
                // removal.
                sortedLinks.put(url, new Link(url, relationName));
            }
        }

        // Add links here
        for (Link link : sortedLinks.values())
        {
            links.add(link);
        }

        return links;
    }

    /**
     * Retrieves the collection of methods that are marked as an OPTIONS method and also have the
     * {@link Discoverable} annotation.
     *
     * @return  The set of discoverable endpoints.
     */
    public Set<Method> findDiscoverableEndpoints()
    {
        // A Set keeps each Method once, even if several beans share the same class.
        Set<Method> discoverableEndpoints = new HashSet<Method>();

        // Only beans whose type carries @Discoverable are scanned. An annotated method on a bean
        // without the type-level annotation is never found. @Inherited lets subclasses of
        // annotated classes qualify.
        for (Map.Entry<String, Object> beanEntry :
            m_applicationContext.getBeansWithAnnotation(Discoverable.class).entrySet())
        {
            Object discoverableBean = beanEntry.getValue();

            LOGGER.debug("Inspecting bean {} for Discoverable endpoints.", beanEntry.getKey());

            // getMethods covers public methods only, including inherited ones. findAnnotation also
            // checks overridden declarations in supertypes, so annotations on a superclass or
            // interface method count.
            for (Method potentialEndpoint : discoverableBean.getClass().getMethods())
            {
                RequestMapping requestMapping = AnnotationUtils.findAnnotation(
                    potentialEndpoint, RequestMapping.class);
                Discoverable discoverable = AnnotationUtils.findAnnotation(
                    potentialEndpoint, Discoverable.class);

                // Only discoverable request mappings that handle the OPTIONS method are endpoints
                if (requestMapping != null &&
                    discoverable != null &&
                    Collections.setOf(requestMapping.method()).contains(RequestMethod.OPTIONS))
                {
                    discoverableEndpoints.add(potentialEndpoint);
                    LOGGER.debug("Found discoverable endpoint: {}.", potentialEndpoint);
                }
            }
        }

        return discoverableEndpoints;
    }

    private static final Logger LOGGER =
        LoggerFactory.getLogger(DiscoverableResourceProvider.class);
    private static final Object[] TEMPLATIZED_URI_SKIP_PARAMETERS;
    static
    {
        // Every slot holds SKIP_VALUE, so URI template variables stay as placeholders instead of
        // being expanded. This covers up to 128 parameter positions.
        TEMPLATIZED_URI_SKIP_PARAMETERS = new Object[128];
        Arrays.fill(TEMPLATIZED_URI_SKIP_PARAMETERS, UriComponents.UriTemplateVariables.SKIP_VALUE);
    }

    private VersionLinkBuilderFactory<V, ?> m_versionLinkBuilderFactory;
    private SupportedVersionProcessor<V> m_supportedVersionProcessor;
    private ApplicationContext m_applicationContext;
}
