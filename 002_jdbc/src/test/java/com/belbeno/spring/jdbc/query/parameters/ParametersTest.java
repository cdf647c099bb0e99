package com.belbeno.spring.jdbc.query.parameters;

import static com.belbeno.spring.jdbc.query.parameters.Parameters.params;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbeno.model.identity.typesafe.TypeSafeIntegerID;
import com.belbeno.model.identity.typesafe.TypeSafeStringID;
import com.belbeno.spring.jdbc.query.Variables;
import com.belbeno.spring.jdbc.test.Asset;
import com.belbeno.spring.jdbc.test.DatabaseTest;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;

import java.time.Duration;
import java.time.LocalDate;
import java.util.AbstractMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;

public class ParametersTest extends DatabaseTest {
    static class KindID extends TypeSafeIntegerID {
        KindID(int id) {
            super(id);
        }
    }

    static class CodeID extends TypeSafeStringID {
        CodeID(String id) {
            super(id);
        }
    }

    @Before
    public void createTable() {
        m_executor.getJdbcOperations().execute("CREATE TEMP TABLE asset (id bigint, kind int, code text, name text)");
        m_executor.batchUpdate("INSERT INTO asset VALUES (:id, :kind, :code, :name)",
                params().set("id", new Asset.ID(1)).set("kind", new KindID(7)).set("code", new CodeID("x\u0000y")).set("name", "a\u0000b"),
                params().set("id", new Asset.ID(2)).set("kind", new KindID(8)).set("code", new CodeID("z")).set("name", "c"));
    }

    @Test
    public void valuesAreBoundAsPostgresTakesThem() {
        assertEquals("xy", m_executor.getString("SELECT code FROM asset WHERE id = :id", params().set("id", new Asset(1, "a"))));
        assertEquals("ab", m_executor.getString("SELECT name FROM asset WHERE kind = :kind", params().set("kind", new KindID(7))));
        assertEquals(2, m_executor.getLong("SELECT id FROM asset WHERE code = :code", params().set("code", new CodeID("z"))));
        assertTrue(m_executor.getBoolean("SELECT :day = DATE '2026-12-15'", params().set("day", LocalDate.of(2026, 12, 15))));
        assertEquals(5400, m_executor.getLong("SELECT CAST(extract(epoch FROM CAST(:duration AS interval)) AS bigint)",
                params().set("duration", Duration.ofMinutes(90))));
        assertEquals("en-gb", m_executor.getString("SELECT :locale", params().set("locale", Locale.UK)));
        assertEquals(2, m_executor.getInteger("SELECT count(*) FROM asset WHERE name IN (:names)",
                params().setCollection("names", asList("ab", "c", "d"))));
        assertEquals(2, m_executor.getInteger("SELECT count(*) FROM asset WHERE id = ANY(:ids::bigint[])",
                params().setArray("ids", asList(1, 2, 3))));

        Parameters page = params().set(new PageRequest(2, 5));
        assertEquals(5, page.getValue("limit"));
        assertEquals(10, page.getValue("offset"));
    }

    @Test
    public void batchesHaveOneParametersPerEntry() {
        IQueryKeyedInsertParameterFactory<String, Integer> factory = (key, value) -> params().set("key", key).set("value", value);
        Parameters[] fromList = Parameters.batchByKey(asList(entry("a", 1), entry("b", 2)), factory);
        LinkedListMultimap<String, Integer> multimap = LinkedListMultimap.create();
        multimap.putAll("a", asList(1, 2));
        Parameters[] fromMultimap = Parameters.batchByKey(multimap, factory);
        Parameters[] fromMap = Parameters.batchByKey(ImmutableMap.of("a", 1, "b", 2), factory);

        assertEquals(asList("a", 1, "b", 2), asList(fromList[0].getValue("key"), fromList[0].getValue("value"),
                fromList[1].getValue("key"), fromList[1].getValue("value")));
        assertEquals(asList(1, 2), asList(fromMultimap[0].getValue("value"), fromMultimap[1].getValue("value")));
        assertEquals(asList("a", "b"), asList(fromMap[0].getValue("key"), fromMap[1].getValue("key")));

        BatchableParameterFactory<String> names = new BatchableParameterFactory<String>() {
            @Override
            public Parameters newParameters(String name) {
                return params().set("name", name);
            }
        };
        assertEquals(2, names.batchParameters(asList("a", null, "b")).size());
    }

    @Test
    public void variablesQuoteStringsForSQL() {
        Map.Entry<String, String> names = Variables.vars().set("names", asList("a", "o'b")).entries().iterator().next();
        assertEquals("'a','o''b'", names.getValue());
        assertEquals("1,2", Variables.vars().set("ids", asList(1, 2)).entries().iterator().next().getValue());
        assertArrayEquals(new Object[]{"42"}, Variables.vars().set("id", new Asset.ID(42)).entries().stream().map(Map.Entry::getValue).toArray());
        try {
            Variables.vars().set("ids", asList());
            fail("empty collection");
        }
        catch (IllegalArgumentException expected) {
        }
    }

    private static <K, V> Map.Entry<K, V> entry(K key, V value) {
        return new AbstractMap.SimpleEntry<>(key, value);
    }
}
