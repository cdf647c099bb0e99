package com.belbeno.spring.rest.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class RESTAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    public RESTAuthenticationSuccessHandler() {
        // REST clients are not sent to the saved or default target.
        setRedirectStrategy((request, response, url) -> {
        });
    }

    @Override
    public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
            final Authentication authentication) throws IOException, ServletException {
        // Status is set before delegating. The superclass clears the saved request and the
        // authentication attributes; its redirect does nothing, so the status stays.
        response.setStatus(HttpServletResponse.SC_OK);

        super.onAuthenticationSuccess(request, response, authentication);
    }

}
