/*
 * Writes response bodies as CSV through a Jackson CsvMapper, and refuses every attempt to read
 * CSV. For a single bean, or for the first element of an Iterable, it reduces the mapper's schema
 * by dropping columns whose property type is ignored, is an Iterable, or is rejected by the
 * mapper's pre-serialization filter. A writer limited to the kept columns then writes one header
 * and one row per object into an in-memory buffer. That buffer is copied to the response body only
 * once serialization has finished.
 */
package com.belbeno.spring.mvc.csv;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.ser.BeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;
import com.belbeno.contracts.Contracts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.AbstractGenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class MappingJackson2CSVHttpMessageConverter extends AbstractGenericHttpMessageConverter<Object>
{
    private CsvMapper m_mapper;
    private Set<Class<?>> m_classesToIgnore;

    public MappingJackson2CSVHttpMessageConverter(
            CsvMapper mapper,
            Class<?>... classesToIgnore)
    {
        m_mapper = Contracts.nonNullValue(mapper, "csv mapper");
        // Matching later uses the exact raw class, so subclasses of an ignored class are not
        // ignored.
        m_classesToIgnore = new HashSet<>(Arrays.asList(classesToIgnore));
    }

    @Override
    public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException
    {
        throw new UnsupportedOperationException("CSV message parsing is not supported");
    }

    @Override
    protected boolean supports(Class<?> clazz)
    {
        // Any class Spring calls simple, such as primitives, wrappers, String or dates, is left to
        // other converters.
        return clazz != null && !BeanUtils.isSimpleProperty(clazz);
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException
    {
        throw new UnsupportedOperationException("CSV message parsing is not supported");
    }

    @Override
    protected void writeInternal(Object t, Type type, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException
    {
        // Buffering first means a serialization failure never opens or writes the response body.
        // ByteArrayOutputStream also ignores close, so repeated writeValue calls keep appending
        // even when Jackson closes its target.
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream())
        {
            // An empty Iterable writes nothing at all, not even a header.
            if (Iterable.class.isAssignableFrom(t.getClass()))
            {
                Iterable<?> resources = (Iterable<?>) t;
                Iterator<?> it = resources.iterator();
                if (it.hasNext())
                {
                    Object object = it.next();
                    // The schema comes from the first element's class alone and is reused for
                    // every later element.
                    CsvSchema schema = generateSchemaForSerialization(object.getClass());
                    ObjectWriter writer = getWriterForSchema(schema);
                    // Only the first row carries the header. Later rows are written with the same
                    // column set and no header.
                    writer.with(schema.withHeader()).writeValue(stream, object);
                    while (it.hasNext())
                    {
                        writer.with(schema).writeValue(stream, it.next());
                    }
                }
            }
            else
            {
                CsvSchema schema = generateSchemaForSerialization(t.getClass());
                // When no column survives the filtering, the bean is written with the mapper's
                // default writer and no schema.
                if (schema.iterator().hasNext())
                {
                    ObjectWriter writer = getWriterForSchema(schema);
                    writer.with(schema.withHeader()).writeValue(stream, t);
                }
                else
                {
                    m_mapper.writer().writeValue(stream, t);
                }
            }

            // The response stream is closed once the whole buffer has been copied.
            try (OutputStream responseStream = outputMessage.getBody())
            {
                stream.flush();
                responseStream.write(stream.toByteArray());
                responseStream.flush();
            }
        }
    }

    /**
     * For example, if the mapper's schema has the columns id, name and tags, and tags is a List,
     * the result has just id and name.
     */
    private CsvSchema generateSchemaForSerialization(Class<?> c)
    {
        // Columns keep the order of the mapper's own schema. One survives only if a bean property
        // of the same name exists, its type is not ignored and not an Iterable, and any
        // pre-serialization filter accepts it.
        CsvSchema schema = m_mapper.schemaFor(c);
        CsvSchema.Builder schemaBuilder = CsvSchema.builder();
        BeanDescription beanDesc = m_mapper.getSerializationConfig().introspect(m_mapper.getTypeFactory().constructType(c));
        List<BeanPropertyDefinition> props = beanDesc.findProperties();

        FilterProvider filterProvider = m_mapper.getSerializationConfig().getFilterProvider();
        // Only the filter that the provider returns for a null id is considered. No provider means
        // no filtering.
        BeanPropertyFilter filter = filterProvider == null ? null : filterProvider.findFilter(null);
        IPreSerializationBeanPropertyFilter preSerializationFilter = null;

        //If the filter is a IPreSerializationBeanPropertyFilter, leverage it to exclude those fields in the model as well
        if (filter instanceof IPreSerializationBeanPropertyFilter)
        {
            preSerializationFilter = (IPreSerializationBeanPropertyFilter) filter;
        }

        for (Iterator<CsvSchema.Column> it = schema.iterator(); it.hasNext(); )
        {
            CsvSchema.Column column = it.next();
            // Columns are matched to bean properties by exact name. A column with no matching
            // property is dropped.
            Optional<BeanPropertyDefinition> defOptional = props.stream().filter(p -> column.getName().equals(p.getName())).findFirst();
            if (defOptional.isPresent())
            {
                BeanPropertyDefinition def = defOptional.get();
                // The getter's type, or the field's for a property without a getter
                Class<?> beanType = def.getAccessor().getRawType();
                if (!m_classesToIgnore.contains(beanType) && !Iterable.class.isAssignableFrom(beanType))
                {
                    // The check reduces to this: keep the column when no filter is set, or when
                    // the filter includes the property.
                    if (preSerializationFilter != null && preSerializationFilter.include(def) || preSerializationFilter == null)
                    {
                        schemaBuilder.addColumn(column);
                    }
                }
            }
        }

        return schemaBuilder.build();
    }

    private ObjectWriter getWriterForSchema(CsvSchema schema)
    {
        Set<String> propsToSerialize = new HashSet<>();
        for (CsvSchema.Column column : schema)
        {
            propsToSerialize.add(column.getName());
        }

        // The writer uses only the kept column names, under the filter id "rest". It therefore
        // restricts only beans whose Jackson filter id is "rest", and it replaces the mapper's own
        // filter provider for this writer.
        return m_mapper.writer().with(new SimpleFilterProvider().addFilter("rest", new SimpleBeanPropertyFilter.FilterExceptFilter(propsToSerialize)));
    }
}
