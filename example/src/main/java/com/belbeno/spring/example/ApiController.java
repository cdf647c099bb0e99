/*
 * Answers GET /api with the links of the API versions, built by the injected
 * DiscoverableResourceProvider from this controller class and ApiVersion.V1.
 */
package com.belbeno.spring.example;

import com.belbeno.spring.hateoas.resource.Links;
import com.belbeno.spring.rest.resource.DiscoverableResourceProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The entry point, /api: a link to each API version.
 */
@RestController
@RequestMapping("/api")
public class ApiController {
    @Autowired
    public ApiController(DiscoverableResourceProvider<ApiVersion> discovery) {
        m_discovery = discovery;
    }

    @GetMapping
    public Links versions() {
        // Returns the provider's Links unchanged as the response body.
        return m_discovery.listVersions(ApiController.class, ApiVersion.V1);
    }

    private final DiscoverableResourceProvider<ApiVersion> m_discovery;
}
