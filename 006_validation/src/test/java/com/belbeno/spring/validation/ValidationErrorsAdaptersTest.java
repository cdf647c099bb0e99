/*
 * Checks that validation failures from two sources end up as ValidationErrors and are turned into
 * text by ValidationErrorMessageBuilder. The first source is a Bean Validation run, wrapped by
 * JavaValidationErrorsAdapter. The second is a Spring binding result, wrapped by
 * SpringValidationErrorsAdapter. Both runs share one StaticMessageSource for Locale.US, so
 * registered codes and default messages are checked side by side.
 */
package com.belbeno.spring.validation;

import static java.util.stream.Collectors.toList;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;

import com.belbeno.validation.ObjectValidationError;
import com.belbeno.validation.ValidationErrors;
import com.belbeno.validation.ValidationException;

import java.util.Arrays;
import java.util.Locale;

import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.validation.DirectFieldBindingResult;

public class ValidationErrorsAdaptersTest {
    public static class Address {
        @NotNull
        public String street;
    }

    public static class Person {
        /**
         * The default value "x" has length 1, below the minimum of 2, so every new Person breaks
         * this constraint.
         */
        @Size(min = 2, message = "name too short")
        public String name = "x";

        @Valid
        public Address address = new Address();
    }

    @Test
    public void validationResultsBecomeErrorsWithResolvedMessages() {
        Person person = new Person();
        StaticMessageSource messages = new StaticMessageSource();
        // The entry is registered under the bare constraint name, and the test expects {0} to
        // become the field name, giving "The street is missing.".
        messages.addMessage("NotNull", Locale.US, "The {0} is missing.");
        messages.addMessage("person.invalid", Locale.US, "The person is invalid.");
        ValidationErrorMessageBuilder builder = new ValidationErrorMessageBuilder(messages);

        JavaValidationErrorsAdapter<Person> javaErrors = new JavaValidationErrorsAdapter<>(
                new java.util.ArrayList<>(Validation.buildDefaultValidatorFactory().getValidator().validate(person)));
        assertEquals(2, javaErrors.getErrorCount());
        // getObject gives the bean that holds the failing property: the person for name and the
        // nested address for street, not always the root.
        assertThat(javaErrors.getPropertyErrors().stream().map(ObjectValidationError::getObject).collect(toList()),
                containsInAnyOrder(person, person.address));
        assertThat(builder.getErrorMessages(new ValidationException(javaErrors)), containsInAnyOrder("name too short", "The street is missing."));

        DirectFieldBindingResult binding = new DirectFieldBindingResult(person, "person");
        // reject adds a global error whose code is registered above, while the field error's code
        // "Size" has no entry, so its default text is expected.
        binding.reject("person.invalid", "Invalid person");
        binding.rejectValue("name", "Size", new Object[]{"name"}, "Name too short");
        ValidationErrors<Person> springErrors = new SpringValidationErrorsAdapter<>(binding);
        // The first object error is the global one added by reject, and its object is the
        // binding's target.
        assertSame(person, springErrors.getObjectErrors().get(0).getObject());
        // Unlike the first check, order is asserted here: the global error, added first, comes
        // before the field error.
        assertEquals(Arrays.asList("The person is invalid.", "Name too short"), builder.getErrorMessages(new ValidationException(springErrors)));
    }
}
