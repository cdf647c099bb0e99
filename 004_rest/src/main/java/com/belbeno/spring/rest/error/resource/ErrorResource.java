package com.belbeno.spring.rest.error.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonView;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.rest.json.view.ControlEntitiesView;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.http.HttpStatus;

/**
 * Basic class to represent a single error object with messages from your internationalization
 * sources and HATEOAS links to resources as necessary.
 *
 * <p>
 * <pre><code>
 * 500 (Internal Server Error)
 * Content-Type: application/json
 *
 * {
 *   "status": "INTERNAL_SERVER_ERROR",
 *   "message": "Morpheus has apparently committed hari kari",
 *   "links": [{
 *     "href": "http://localhost:8080/help/error/500.html",
 *     "rel": "status"
 *   },{
 *     "href": "http://localhost:8080/morpheuses/12282",
 *     "rel": "self",
 *   }]
 * }
 * </code></pre>
 *
 * @see ErrorsResource
 * @see ErrorResponseBuilder
 *
 */
@JsonPropertyOrder({"status", "message", "links"})
public class ErrorResource extends ResourceSupport {
    // Written as "status" only when serialized with a view that includes ControlEntitiesView. The
    // same applies to "message".
    @JsonView(ControlEntitiesView.class)
    @JsonProperty(value = "status")
    private HttpStatus m_statusCode;
    
    @JsonView(ControlEntitiesView.class)
    @JsonProperty(value = "message")
    private String m_message;
    
    // The status is required and goes through Contracts.nonNullValue. The message is stored as
    // given and may be null. A null links array is skipped, so the links argument can be left out
    // entirely.
    public ErrorResource(HttpStatus statusCode, String message, Link... links) {
        m_statusCode = Contracts.nonNullValue(statusCode, "HTTP status code");
        m_message = message;
        // Links are optional
        if(links != null) {
            for(Link link : links) {
                // Links are appended in argument order. Builders add the self link after
                // construction, so it comes after any links passed here.
                add(link);
            }
        }
    }

    public HttpStatus getStatus() {
        return m_statusCode;
    }

    public String getMessage() {
        return m_message;
    }
}
