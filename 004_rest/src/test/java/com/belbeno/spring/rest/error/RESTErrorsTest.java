/*
 * Sends requests through MockMvc and checks the REST exception handling: each error body carries
 * the HTTP status, a localized message and a self link to the failed URL. NoteController supplies
 * real failures such as missing ids, unconvertible path values, unsupported methods and unreadable
 * or invalid bodies. FailingController maps one path segment to one exception, so every handled
 * exception type can be triggered with a GET. The expectError helpers share one assertion shape;
 * the three-argument form takes the self link from the URI the request actually used.
 */
package com.belbeno.spring.rest.error;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.spring.rest.error.response.ErrorResponseBuilderFactory;
import com.belbeno.spring.rest.error.response.naming.DefaultNameResolver;
import com.belbeno.spring.rest.test.Note;
import com.belbeno.spring.rest.test.NoteController;
import com.belbeno.spring.rest.test.NoteResource;
import com.belbeno.spring.rest.test.RESTTest;
import com.belbeno.spring.rest.test.RESTTestConfiguration;
import com.belbeno.spring.security.AuthenticationServicesNotAvailableException;
import com.belbeno.spring.security.csrf.CSRFTokenMissingException;
import com.belbeno.validation.ValidationErrors;
import com.belbeno.validation.ValidationException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;

import javax.validation.ConstraintViolationException;
import javax.validation.Validation;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@ContextConfiguration(classes = RESTErrorsTest.Application.class)
public class RESTErrorsTest extends RESTTest {
    /**
     * The shared test configuration plus the two controllers whose failures are checked.
     */
    @Configuration
    @Import({NoteController.class, FailingController.class})
    static class Application extends RESTTestConfiguration {
    }

    @RestController
    static class FailingController {
        /**
         * {version} must match for the route to apply but is not used; only the failure segment
         * chooses the exception.
         */
        @GetMapping("/api/{version}/failures/{failure}")
        public String fail(@PathVariable("failure") String failure) {
            switch (failure) {
                case "rest":
                    // The exception carries its own status, CONFLICT (409), and a message argument
                    // that ends up in "Rejected with a lock.".
                    throw new RESTException(new IllegalStateException(), HttpStatus.CONFLICT, "a lock");
                case "denied":
                    throw new AccessDeniedException("denied");
                case "unauthenticated":
                    throw new BadCredentialsException("bad");
                case "unavailable":
                    // The 30 is sent back as the Retry-After header value with the 503.
                    throw new AuthenticationServicesNotAvailableException("down", 30);
                case "csrf":
                    // The token type and name both appear in the resulting message, "The cookie
                    // token CSRF is missing.".
                    throw new CSRFTokenMissingException("missing", CSRFTokenMissingException.CSRFTokenType.COOKIE, "CSRF");
                case "constraints":
                    // An empty text and a negative priority give two violations from the default
                    // Bean Validation validator. The response counts them and lists one message
                    // per violation.
                    NoteResource note = new NoteResource();
                    note.setText("");
                    note.setPriority(-1);
                    throw new ConstraintViolationException(Validation.buildDefaultValidatorFactory().getValidator().validate(note));
                case "validation":
                    // A single property error produces one message and no messages array, unlike
                    // the constraint case.
                    throw new ValidationException(new ValidationErrors<>(new Note()).propertyError("text", "", "Size", "too short", "text"));
                default:
                    // Any other segment, such as "other", gives an unhandled exception type that
                    // maps to 500.
                    throw new ArithmeticException();
            }
        }
    }

    @Autowired
    private MessageSource m_messageSource;

    @Autowired
    private ObjectMapper m_objectMapper;

    @Test
    public void missingResourcesAndBadAddresses() throws Exception {
        expectError(m_mvc.perform(get("/api/2/notes/99")), 404, "The resource does not exist.", "http://localhost/api/2/notes/99");
        // The first delete succeeds with 204; repeating it gives 404, so the controller keeps the
        // deletion between requests.
        m_mvc.perform(delete("/api/2/notes/2")).andExpect(status().isNoContent());
        expectError(m_mvc.perform(delete("/api/2/notes/2")), 404, "The resource does not exist.", "http://localhost/api/2/notes/2");
        // The id segment cannot be converted to a number; the message quotes the raw value.
        expectError(m_mvc.perform(get("/api/2/notes/12x")), 400, "The value 12x is no number.", "http://localhost/api/2/notes/12x");
        // No DELETE mapping exists on the collection, so 405 is returned with the full URL in the
        // message.
        expectError(m_mvc.perform(delete("/api/2/notes")), 405, "The method is not allowed on http://localhost/api/2/notes.",
                "http://localhost/api/2/notes");
        // Unlike the other failures, an unsupported media type gets 415 with an empty body and no
        // error JSON.
        m_mvc.perform(post("/api/2/notes").contentType(MediaType.TEXT_PLAIN).content("text"))
                .andExpect(status().isUnsupportedMediaType()).andExpect(content().string(""));
    }

    @Test
    public void unreadableAndInvalidBodies() throws Exception {
        // Truncated JSON; the message reports the line and column where parsing stopped.
        expectError(postNote("{\"text\":"), 400, "Malformed JSON at line 1, column 17.");
        // A JSON string where an object is expected cannot be read at all, so a generic message is
        // used.
        expectError(postNote("\"text\""), 400, "The body cannot be read.");
        // The field and the resource are named as they appear in JSON ("note"), not by class name.
        expectError(postNote("{\"text\":\"a\",\"importance\":\"high\"}"), 400, "The field importance of note has the wrong type.");
        expectError(postNote("{\"text\":\"a\",\"colour\":\"red\"}"), 400, "colour is not a property of a note.");
        // The body parses but fails validation, which gives the same wording as the constraint
        // failure further down.
        expectError(postNote("{\"text\":\"\"}"), 400, "The text is too short.");
        expectError(postNote("{\"text\":\"a\",\"importance\":-2}"), 400, "The importance is too small.");

        // Builds the same wrong-type failure outside MockMvc by parsing with the context's
        // ObjectMapper.
        HttpMessageNotReadableException wrongType = new HttpMessageNotReadableException("unreadable",
                readError("{\"text\":\"a\",\"importance\":\"high\"}"));
        // A handler with DefaultNameResolver names the class NoteResource instead of "note", which
        // shows that the name resolver alone decides the names used in messages.
        RESTExceptionHandler plainNames = new RESTExceptionHandler(new ErrorResponseBuilderFactory(m_messageSource, new DefaultNameResolver()),
                new DefaultNameResolver());
        org.junit.Assert.assertEquals("The field importance of NoteResource has the wrong type.", plainNames.handleBadRequestInvalidType(
                new MockHttpServletRequest("POST", "/api/2/notes"), wrongType, Locale.ENGLISH).getBody().getMessage());
    }

    @Test
    public void securityFailuresAndOwnStatuses() throws Exception {
        expectError(failure("rest"), 409, "Rejected with a lock.");
        expectError(failure("denied"), 403, "Access denied.");
        expectError(failure("unauthenticated"), 401, "Authentication failed.");
        // Besides the 503, the Retry-After header must carry the seconds given to the exception.
        expectError(failure("unavailable"), 503, "Authentication is unavailable.").andExpect(header().string("Retry-After", "30"));
        expectError(failure("csrf"), 401, "The cookie token CSRF is missing.");
        expectError(failure("other"), 500, "Something went wrong.");
    }

    @Test
    public void validationErrorsListOneMessagePerError() throws Exception {
        expectError(failure("constraints"), 400, "You violated 2 constraints.")
                .andExpect(jsonPath("$.messages").value(containsInAnyOrder("The text is too short.", "The importance is too small.")));
        expectError(failure("validation"), 400, "The text is too short.").andExpect(jsonPath("$.messages").doesNotExist());
    }

    @Test
    public void errorsAreWrittenInTheRequestedView() throws Exception {
        // The _controls view removes links even from an error body, while status and message stay.
        m_mvc.perform(get("/api/2/notes/99?_view=_controls"))
                .andExpect(jsonPath("$.status").value(404))
                .andExpect(jsonPath("$.message").value("The resource does not exist."))
                .andExpect(jsonPath("$._links").doesNotExist());
    }

    /**
     * Always uses version 2 of the API.
     */
    private ResultActions failure(String failure) throws Exception {
        return m_mvc.perform(get("/api/2/failures/" + failure));
    }

    private ResultActions expectError(ResultActions result, int status, String message, String self) throws Exception {
        // Only the first link is checked, and it must be the self link.
        return result.andExpect(status().is(status))
                .andExpect(jsonPath("$.status").value(status))
                .andExpect(jsonPath("$.message").value(message))
                .andExpect(jsonPath("$._links[0].rel").value("self"))
                .andExpect(jsonPath("$._links[0].href").value(self));
    }

    private ResultActions expectError(ResultActions result, int status, String message) throws Exception {
        // getRequestURI holds no query string, so the derived self link never includes one.
        return expectError(result, status, message, "http://localhost" + result.andReturn().getRequest().getRequestURI());
    }

    private ResultActions postNote(String body) throws Exception {
        return m_mvc.perform(post("/api/2/notes")
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Parsing must fail; a successful parse raises AssertionError. Jackson's parse failures are
     * IOExceptions, so the catch returns the real exception.
     */
    private Exception readError(String body) {
        try {
            m_objectMapper.readValue(body, NoteResource.class);
            throw new AssertionError("unreadable");
        }
        catch (java.io.IOException exception) {
            return exception;
        }
    }
}
