/*
 * Tests three localization parts. A Jackson module and an HTTP message converter render
 * LocalizedMessage values through a message source in the current locale. A locale resolver picks
 * the Accept-Language locale for requests that match a path pattern, then the session locale, then
 * a default. A message source expands wildcard base names into every matching bundle. The first
 * two read the locale from LocaleContextHolder, so the @After hook resets it. The bundle test
 * swaps the thread's context class loader and must put the old one back.
 */
package com.belbeno.spring.mvc.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbeno.spring.mvc.locale.resolver.RequestConditionAcceptHeaderRequestLocaleResolver;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.http.MediaType;
import org.springframework.mock.http.MockHttpOutputMessage;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;

public class LocalizationTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards; the bundle test writes its
     * properties files here.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @After
    public void resetLocale() {
        // The locale set with LocaleContextHolder.setLocale is bound to the thread, so without
        // this reset a later test on the same thread would still see German.
        LocaleContextHolder.resetLocaleContext();
    }

    @Test
    public void localizedMessagesAreWrittenInTheCurrentLocale() throws Exception {
        StaticMessageSource messages = new StaticMessageSource();
        // Only German is registered, so every lookup below depends on the German locale being
        // current; the {0} placeholder is filled from the LocalizedMessage arguments.
        messages.addMessage("greeting", Locale.GERMAN, "Grüß dich, {0}");
        LocaleContextHolder.setLocale(Locale.GERMAN);

        ObjectMapper mapper = new ObjectMapper().registerModule(new JacksonLocalizedMessageModule(messages));
        // Three cases: a known code is formatted with its argument ("Grüß dich, Ann"); an unknown
        // code falls back to the default text "Hello"; a null code returns the default
        // unformatted, so "{0}" survives even though an argument is given.
        assertEquals("[\"Grüß dich, Ann\",\"Hello\",\"{0} stays\"]", mapper.writeValueAsString(Arrays.asList(
                new LocalizedMessage("greeting", null, "Ann"), new LocalizedMessage("unknown", "Hello", "Bob"),
                new LocalizedMessage(null, "{0} stays", "Bob"))));

        LocalizedHTTPMessageConverter converter = new LocalizedHTTPMessageConverter(StandardCharsets.UTF_8, messages);
        MockHttpOutputMessage latin = new MockHttpOutputMessage();
        // The charset in the content type overrides the converter's UTF-8, so the body is
        // ISO-8859-1 bytes; decoding with the same charset only round-trips the umlaut and ß if
        // the converter encoded with it.
        converter.write(new LocalizedMessage("greeting", null, "Ann"), MediaType.valueOf("text/plain;charset=ISO-8859-1"), latin);
        assertEquals("Grüß dich, Ann", latin.getBodyAsString(StandardCharsets.ISO_8859_1));
        MockHttpOutputMessage utf8 = new MockHttpOutputMessage();
        // With a null content type the constructor charset (UTF-8) is used, and the unknown code
        // again falls back to its default text.
        converter.write(new LocalizedMessage("unknown", "Grüß", "Ann"), null, utf8);
        assertEquals("Grüß", utf8.getBodyAsString(StandardCharsets.UTF_8));
    }

    @Test
    public void localeOfTheMatchingRequestThenTheSessionThenTheDefault() {
        // Italian is the last resort; the header-based delegate only answers for paths under
        // /api/.
        SessionAndHeaderLocaleResolver resolver = new SessionAndHeaderLocaleResolver(Locale.ITALIAN,
                new RequestConditionAcceptHeaderRequestLocaleResolver(new PatternsRequestCondition("/api/**")));
        MockHttpServletRequest api = request("/api/things");
        MockHttpServletRequest page = request("/pages/things");

        // Every request built by request() prefers French in its header and holds German in its
        // session; /api/things matches the pattern, so the header wins in both resolver methods.
        assertEquals(Locale.FRENCH, resolver.resolveLocale(api));
        assertEquals(Locale.FRENCH, resolver.resolveLocaleContext(api).getLocale());
        // /pages/things does not match the pattern, so the session's German is used instead of the
        // header's French.
        assertEquals(Locale.GERMAN, resolver.resolveLocale(page));
        // A new, empty session carries no locale attribute, so resolution falls through to the
        // Italian default.
        page.setSession(new MockHttpSession());
        assertEquals(Locale.ITALIAN, resolver.resolveLocaleContext(page).getLocale());
    }

    @Test
    public void wildcardBaseNamesResolveToEveryBundle() throws Exception {
        // Creates classes/i18n; the parent "classes" becomes a class path root below, so these
        // files are found as i18n/... resources.
        File folder = m_folder.newFolder("classes", "i18n");
        Files.write(new File(folder, "messages_en.properties").toPath(), "hello=Hello\n".getBytes(StandardCharsets.ISO_8859_1));
        Files.write(new File(folder, "messages_de.properties").toPath(), "hello=Hallo\n".getBytes(StandardCharsets.ISO_8859_1));
        // This bundle has no locale suffix, so it serves as the base bundle for every locale.
        Files.write(new File(folder, "error_messages.properties").toPath(), "failed=Failed\n".getBytes(StandardCharsets.ISO_8859_1));
        // This folder is not on the class path and is reached only through the file: pattern.
        File labels = m_folder.newFolder("labels");
        Files.write(new File(labels, "labels_de.properties").toPath(), "save=Sichern\n".getBytes(StandardCharsets.ISO_8859_1));

        // Kept so the finally block can restore it even if an assertion fails.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        WildcardReloadableResourceBundleMessageSource messages;
        // The class path root is the parent of i18n; the original loader is the parent loader, and
        // try-with-resources closes the URLClassLoader.
        try (URLClassLoader bundles = new URLClassLoader(new URL[]{folder.getParentFile().toURI().toURL()}, loader)) {
            // The loader is switched before the message source is built, so the new bundles are
            // visible on the context class loader while the source is created and queried.
            Thread.currentThread().setContextClassLoader(bundles);
            messages = new WildcardReloadableResourceBundleMessageSource();
            // One class path pattern and one file pattern built from the absolute labels path;
            // both must be expanded into concrete bundles.
            messages.setBasenames("classpath*:i18n/*.properties", "file:" + labels + "/*.properties");
            // Without this, a missing locale could fall back to the JVM's default locale, and the
            // results would depend on the machine.
            messages.setFallbackToSystemLocale(false);

            // The three German lookups each come from a different source: messages_de, the
            // suffix-free error_messages, and labels_de in the file folder.
            assertEquals("Hallo", messages.getMessage("hello", null, Locale.GERMAN));
            assertEquals("Failed", messages.getMessage("failed", null, Locale.GERMAN));
            assertEquals("Sichern", messages.getMessage("save", null, Locale.GERMAN));
            // Keys are the expanded bundle names with a plain classpath: prefix and no .properties
            // suffix; German bundles are absent because English was asked for.
            Map<String, Properties> properties = messages.getResolvedProperties(Locale.ENGLISH);
            // Both sides are put into TreeSets so the check ignores the map's key order.
            assertEquals(new TreeSet<>(Arrays.asList("classpath:i18n/error_messages", "classpath:i18n/messages_en")), new TreeSet<>(properties.keySet()));
            assertEquals("Hello", properties.get("classpath:i18n/messages_en").getProperty("hello"));
        }
        finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    /**
     * Gives each locale source a distinct value (French header, German session), so the asserted
     * locale shows which source the resolver chose.
     */
    private static MockHttpServletRequest request(String path) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.addPreferredLocale(Locale.FRENCH);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, Locale.GERMAN);
        request.setSession(session);
        return request;
    }
}
