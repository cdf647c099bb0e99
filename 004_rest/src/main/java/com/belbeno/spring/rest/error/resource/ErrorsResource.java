package com.belbeno.spring.rest.error.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonView;
import com.belbeno.spring.rest.json.view.ControlEntitiesView;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.http.HttpStatus;

/**
 * Resource class to represent multiple error messages, which may have come from validating
 * multiple properties within an object, or a single error with messages from your
 * internationalization sources and HATEOAS links to resources as necessary.
 *
 * <p>
 * <b>Examples</b>
 * <pre><code>
 * Basic - Errors without messages have a message property
 * ================================================================
 * 403 (Forbidden)
 * Content-Type: application/json
 *
 * {
 *   "status": "FORBIDDEN",
 *   "message": "Tripping LSD is not permitted",
 *   "links": [{
 *     "href": "http://localhost:8080/help/error/403.html",
 *     "rel": "status"
 *   }]
 * }
 *
 * And - Errors with messages have a messages array, as well as a
 *       message property to override if need be.
 * ================================================================
 * 400 (Bad Request)
 * Content-Type: application/json
 *
 * {
 *   "status": "BAD_REQUEST",
 *   "message": "You violated the following 2 constraints",
 *   "messages": ["No change in the cycle"," Spoon is not real"],
 *   "links": [{
 *     "href": "http://localhost:8080/help/error/400.html",
 *     "rel": "status"
 *   }]
 * }
 *
 * </code></pre>
 *
 * @see ErrorResponseBuilder
 */
@JsonPropertyOrder({"status", "message", "messages", "links"})
public class ErrorsResource extends ErrorResource {
    @JsonView(ControlEntitiesView.class)
    @JsonProperty(value = "messages")
    private List<String> m_messages;
    
    // The messages list must not be null, because its size is read before anything else. An empty
    // list keeps the given message and serializes an empty "messages" array.
    public ErrorsResource(HttpStatus statusCode, String message, List<String> messages, Link... links) {
        // A single entry replaces the given message and the list is dropped. For example, ["Spoon
        // is not real"] gives message "Spoon is not real" and messages null. Two or more entries
        // keep the given message and the full list.
        super(statusCode, messages.size() == 1 ? messages.get(0) : message, links);
        m_messages = messages.size() == 1 ? null : messages;
    }

    public List<String> getMessages() {
        return m_messages;
    }
}
