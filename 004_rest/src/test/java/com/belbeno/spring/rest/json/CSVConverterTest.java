/*
 * Tests the CSV message converter, which writes beans as rows under a header line. The CsvMapper
 * comes from RESTObjectMapperFactory, so the "rest" Jackson filter and the _properties query
 * parameter decide which columns appear. write() binds a mock request in RequestContextHolder
 * before each conversion, and the output changes with that request's query. The @After hook
 * unbinds it so no request leaks into other tests.
 */
package com.belbeno.spring.rest.json;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;
import com.belbeno.spring.hateoas.version.link.url.URLVersionRequestProcessor;
import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.hateoas.version.test.Versions;
import com.belbeno.spring.mvc.MoreMediaTypes;
import com.belbeno.spring.mvc.csv.MappingJackson2CSVHttpMessageConverter;
import com.belbeno.spring.mvc.request.RequestContextServerHttpRequestProvider;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.http.MockHttpInputMessage;
import org.springframework.mock.http.MockHttpOutputMessage;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CSVConverterTest {
    public static class Owner {
        public String getName() {
            return "ann";
        }
    }

    public static class Tag {
        public String name = "red";
    }

    /**
     * Only name and size appear in the output under this filter; the bean-valued owner and the
     * list-valued tags are never written as columns.
     */
    @JsonFilter("rest")
    public static class Pump {
        private final String m_name;

        Pump(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }

        public int getSize() {
            return m_name.length();
        }

        public Owner getOwner() {
            return new Owner();
        }

        public List<String> getTags() {
            return asList("a", "b");
        }
    }

    @After
    public void unbindRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void beansAreWrittenAsRowsUnderAHeader() throws Exception {
        RequestContextServerHttpRequestProvider requestProvider = new RequestContextServerHttpRequestProvider();
        URLVersionRequestProcessor<TestVersion> versions = new URLVersionRequestProcessor<>(TestVersion::of);
        CsvMapper mapper = new RESTObjectMapperFactory<>(CsvMapper::new, new StaticMessageSource(), requestProvider,
                new SupportedVersionProcessor<>(requestProvider, versions, new Versions.DeclarationProcessor()),
                new JacksonRESTIntrospector()).newInstance();
        MappingJackson2CSVHttpMessageConverter converter = new MappingJackson2CSVHttpMessageConverter(mapper, Owner.class);

        // A list produces one header and one row per element.
        assertEquals("name,size\npump,4\nvalve,5\n", write(converter, "/api/2/pumps", asList(new Pump("pump"), new Pump("valve"))));
        // A single bean produces the same header and one row.
        assertEquals("name,size\npump,4\n", write(converter, "/api/2/pumps/1", new Pump("pump")));
        // _properties=size cuts the columns down to size alone.
        assertEquals("size\n4\n", write(converter, "/api/2/pumps/1?_properties=size", new Pump("pump")));
        // A plain CsvMapper with an unfiltered class writes the public field as a column.
        assertEquals("name\nred\n", write(new MappingJackson2CSVHttpMessageConverter(new CsvMapper()), "/tags/1", new Tag()));
        try {
            // Reading CSV is not supported; the converter only writes.
            converter.read(Pump.class, null, new MockHttpInputMessage("name\npump\n".getBytes(StandardCharsets.UTF_8)));
            throw new AssertionError("CSV is not read");
        }
        catch (UnsupportedOperationException expected) {
        }
    }

    private static String write(MappingJackson2CSVHttpMessageConverter converter, String uri, Object body) throws Exception {
        // The MockHttpServletRequest constructor treats its argument as the request URI, so the
        // query is split off and set on its own, or set to null when there is none.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri.split("\\?")[0]);
        request.setQueryString(uri.contains("?") ? uri.split("\\?")[1] : null);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        MockHttpOutputMessage output = new MockHttpOutputMessage();
        // Writes with the UTF-8 CSV media type, which matches the charset used to read the body
        // back.
        converter.write(body, MoreMediaTypes.TEXT_CSV_UTF8, output);
        return output.getBodyAsString(StandardCharsets.UTF_8);
    }
}
