package com.belbeno.spring.rest.json.view;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.rest.json.JacksonMappingResponseBodyAdvice;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Filters the serialized type based on the request parameter.
 */
@ControllerAdvice
public class JacksonRequestViewResponseBodyAdvice
    extends JacksonMappingResponseBodyAdvice
{
    /**
     * Creates an instance with the specified dependencies.  The used parameter name is <code>_view</code>.
     *
     * @param propertyViewProvider  The property view provider used to lookup the specific property views needed
     *                              for this type.
     */
    @Autowired
    public JacksonRequestViewResponseBodyAdvice(IPropertyViewProvider propertyViewProvider)
    {
        this(propertyViewProvider, DEFAULT_VIEW_PARAMETER_NAME);
    }

    /**
     * Creates an instance with the specified dependencies and parameter name.
     *
     * @param propertyViewProvider  The property view provider used to lookup the specific property views needed
     *                              for this type.
     * @param parameterName         The parameter name used to specify which property profile should be used
     *                              when writing the response object.
     */
    public JacksonRequestViewResponseBodyAdvice(IPropertyViewProvider propertyViewProvider, String parameterName)
    {
        m_propertyProfileProvider = Contracts.nonNullValue(propertyViewProvider,
            "property view provider");
        m_parameterName = Contracts.nonNullValue(parameterName, "parameter name");
    }

    @Override
    protected void beforeBodyWriteInternal(MappingJacksonValue bodyContainer, MediaType contentType,
                                           MethodParameter returnType, ServerHttpRequest request,
                                           ServerHttpResponse response)
    {
        // This advice handles only servlet requests. Any other ServerHttpRequest fails the cast
        // with ClassCastException.
        HttpServletRequest servletRequest = ((ServletServerHttpRequest)request).getServletRequest();
        // If the parameter is repeated, only its first value is used. A missing parameter yields
        // null, which getView treats as no view.
        String propertyProfileName = servletRequest.getParameter(m_parameterName);
        IPropertyView propertyProfile = m_propertyProfileProvider.getView(propertyProfileName);

        // An unknown or missing view name leaves the serialization view unset. The body is then
        // written without view filtering rather than rejected.
        if (propertyProfile != null)
        {
            // The view's own class becomes the Jackson view, so @JsonView on properties must name
            // these IPropertyView classes. Jackson also accepts subclasses of a property's view.
            // For example, selecting HypermediaLinksView keeps properties marked with
            // ControlEntitiesView.
            bodyContainer.setSerializationView(propertyProfile.getClass());
        }
    }

    private final IPropertyViewProvider m_propertyProfileProvider;
    private final String m_parameterName;

    private static final String DEFAULT_VIEW_PARAMETER_NAME = "_view";
}
