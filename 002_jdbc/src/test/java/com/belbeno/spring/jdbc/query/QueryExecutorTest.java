/*
 * Exercises the named-parameter query executor against a temporary asset table that each test
 * recreates: scalar reads, inserts that return their key, batch updates, batch inserts that pair
 * generated keys with their source objects, paginated queries with totals, and commit and rollback
 * through TransactionManagerSupport. JUnit 4 runs the superclass's connect before createTable, so
 * the table always lives on that test's fresh connection. When disconnect closes the connection,
 * PostgreSQL drops the temporary table, so every test starts empty. Row counts such as the eight
 * in the batch test therefore depend only on that test's own inserts.
 */
package com.belbeno.spring.jdbc.query;

import static com.belbeno.spring.jdbc.query.parameters.Parameters.noParams;
import static com.belbeno.spring.jdbc.query.parameters.Parameters.params;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbeno.spring.jdbc.GeneratedID;
import com.belbeno.spring.jdbc.GeneratedIDWithForeignKey;
import com.belbeno.spring.jdbc.TransactionManagerSupport;
import com.belbeno.spring.jdbc.mapper.BooleanRowMapper;
import com.belbeno.spring.jdbc.mapper.LongRowMapper;
import com.belbeno.spring.jdbc.mapper.SortablePaginatedRowMapper;
import com.belbeno.spring.jdbc.mapper.column.ColumnMapping;
import com.belbeno.spring.jdbc.test.Asset;
import com.belbeno.spring.jdbc.test.DatabaseTest;
import com.google.common.collect.ArrayListMultimap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class QueryExecutorTest extends DatabaseTest {
    /**
     * INSERT leaves owner and active null; INSERT_OWNED also binds :owner, so its parameters must
     * set both names.
     */
    private static final String INSERT = "INSERT INTO asset (name) VALUES (:name)";
    private static final String INSERT_OWNED = "INSERT INTO asset (name, owner) VALUES (:name, :owner)";

    /**
     * name is UNIQUE so that the ON CONFLICT statements below can collide with rows inserted
     * earlier.
     */
    @Before
    public void createTable() {
        m_executor.getJdbcOperations().execute(
                "CREATE TEMP TABLE asset (id bigserial PRIMARY KEY, name text UNIQUE, owner text, active boolean)");
    }

    @Test
    public void scalarQueriesAndInsertsReturningTheirKey() {
        // insert returns whatever the row mapper reads from the generated key column: a plain long
        // here, a wrapped Asset.ID on the next line.
        long pump = m_executor.insert("INSERT INTO asset (name, active) VALUES (:name, :active)",
                params().set("name", "pump").set("active", true), new LongRowMapper("id"));
        Asset.ID valve = m_executor.insert(INSERT_OWNED, params().set("name", "valve").set("owner", "ann"), new Asset.IDRowMapper("id"));

        // bigserial draws consecutive values from the table's own sequence, and nothing else
        // inserts in between, so valve's key is pump's plus one.
        assertEquals(pump + 1, (long) valve.getID());
        assertEquals(2, m_executor.getInteger("SELECT count(*) FROM asset WHERE id >= :id", params().set("id", pump)));
        assertEquals(pump, m_executor.getLong("SELECT id FROM asset WHERE name = :name", params().set("name", "pump")));
        // valve is an Asset.ID passed straight as :id, so the executor is expected to bind the
        // long it wraps.
        assertEquals("valve", m_executor.getString("SELECT name FROM asset WHERE id = :id", params().set("id", valve)));
        assertTrue(m_executor.getBoolean("SELECT active FROM asset WHERE id = :id", params().set("id", pump)));
        // ON CONFLICT DO NOTHING skips the duplicate pump, so no key row comes back and insert
        // returns null rather than throwing.
        assertNull(m_executor.insert(INSERT + " ON CONFLICT (name) DO NOTHING", params().set("name", "pump"), new BooleanRowMapper("active")));
    }

    @Test
    public void batchesReportRowsAndPairGeneratedIDsWithTheirObjects() {
        // batchUpdate accepts a list or varargs of Parameters and returns one affected-row count
        // per entry; the update matching no name reports 0.
        assertArrayEquals(new int[]{1, 1}, m_executor.batchUpdate(INSERT_OWNED,
                asList(params().set("name", "a").set("owner", "ann"), params().set("name", "b").set("owner", "bob"))));
        assertArrayEquals(new int[]{1, 0}, m_executor.batchUpdate("UPDATE asset SET active = true WHERE name = :name",
                params().set("name", "a"), params().set("name", "none")));

        List<String> names = asList("c", "d");
        // The factory builds one Parameters per name, and each generated key comes back paired
        // with the name that produced it, in input order, as the assertion after the loop checks.
        List<GeneratedID<Asset.ID, String>> ids = m_executor.batchInsert(INSERT, names, new Asset.IDRowMapper("id"),
                name -> params().set("name", name));
        for (GeneratedID<Asset.ID, String> id : ids) {
            assertEquals(id.getObject(), m_executor.getString("SELECT name FROM asset WHERE id = :id", params().set("id", id.getPrimaryKey())));
        }
        assertEquals(names, asList(ids.get(0).getObject(), ids.get(1).getObject()));

        // The extra function combines each key and name into an Asset; that Asset is then bound
        // directly as :id, which the executor resolves through its ID.
        List<Asset> assets = m_executor.batchInsert(INSERT, asList("e"), new Asset.IDRowMapper("id"),
                name -> params().set("name", name), (id, name) -> new Asset(id.getID(), name));
        assertEquals("e", m_executor.getString("SELECT name FROM asset WHERE id = :id", params().set("id", assets.get(0))));

        // With a multimap, the key becomes the owner and each value a name, so ann gets two rows
        // and bob one, and each result also carries its foreign key.
        ArrayListMultimap<String, String> byOwner = ArrayListMultimap.create();
        byOwner.putAll("ann", asList("f", "g"));
        byOwner.put("bob", "h");
        for (GeneratedIDWithForeignKey<Asset.ID, String, String> id : m_executor.batchInsert(INSERT_OWNED, byOwner,
                new Asset.IDRowMapper("id"), (owner, name) -> params().set("owner", owner).set("name", name))) {
            assertEquals(id.getForeignKey(), m_executor.getString("SELECT owner FROM asset WHERE id = :id AND name = :name",
                    params().set("id", id.getPrimaryKey()).set("name", id.getObject())));
        }

        // An empty input list gives an empty result instead of failing.
        assertTrue(m_executor.batchInsert(INSERT, Collections.<String>emptyList(), new Asset.IDRowMapper("id"),
                name -> params().set("name", name)).isEmpty());
        // Rows so far: a and b, then c, d, e, then f, g, h, making 8.
        assertEquals(8, m_executor.getInteger("SELECT count(*) FROM asset", noParams()));
        // a already exists, so ON CONFLICT skips it and only i returns a key; the test expects
        // DataIntegrityViolationException when fewer keys come back than objects were given.
        try {
            m_executor.batchInsert(INSERT + " ON CONFLICT (name) DO NOTHING", asList("a", "i"), new Asset.IDRowMapper("id"),
                    name -> params().set("name", name));
            fail("one of two rows inserted");
        }
        catch (DataIntegrityViolationException expected) {
        }
    }

    @Test
    public void pagesCarryTheirRowsAndTotals() {
        m_executor.batchUpdate(INSERT, params().set("name", "a"), params().set("name", "b"), params().set("name", "c"),
                params().set("name", "d"), params().set("name", "e"));
        // PageRequest(1, 2) is the zero-based second page of size 2, bound as limit 2 and offset
        // 2, so names a to e give c and d. The window count gives 5 total rows and so 3 pages, 5/2
        // rounded up.
        Page<String> page = m_executor.queryForPage(
                "SELECT name, count(*) OVER () AS total_count FROM asset ORDER BY name LIMIT :limit OFFSET :offset",
                params(), new PageRequest(1, 2), new NameMapper());
        assertEquals(asList("c", "d"), page.getContent());
        assertEquals(5, page.getTotalElements());
        assertEquals(3, page.getTotalPages());

        // Without a total_count column the page totals can't be known, and the test expects
        // IllegalStateException.
        try {
            m_executor.queryForPage("SELECT name FROM asset LIMIT :limit OFFSET :offset", params(), new PageRequest(0, 2), new NameMapper());
            fail("no total_count column");
        }
        catch (IllegalStateException expected) {
        }

        // The test expects the lookup to ignore case and separators, so ASSETID, asset_id,
        // asset-id and asset.id all resolve to the assetId mapping, while an unmapped property
        // gives null.
        NameMapper mapper = new NameMapper(SortablePaginatedRowMapper.map("assetId").to("asset_id"),
                SortablePaginatedRowMapper.map("name").caseInsensitive().to("name"));
        ColumnMapping assetID = mapper.getColumnMapping("assetId");
        for (String property : asList("ASSETID", "asset_id", "asset-id", "asset.id")) {
            assertSame(property, assetID, mapper.getColumnMapping(property));
        }
        assertNull(mapper.getColumnMapping("owner"));
    }

    @Test
    public void transactionsCommitAndRollBack() {
        // The transaction manager runs on the same single-connection data source as the executor,
        // so each update joins the open transaction, and the rollback removes dropped while the
        // commit keeps kept.
        Assets assets = new Assets().setTransactionManager(new DataSourceTransactionManager(m_dataSource));
        assets.insert("kept", true);
        assets.insert("dropped", false);
        assertEquals(asList("kept"), m_executor.getJdbcOperations().queryForList("SELECT name FROM asset", String.class));
    }

    /**
     * TransactionManagerSupport is parameterised by its own subclass and needs self() so that its
     * fluent setTransactionManager can return Assets.
     */
    private class Assets extends TransactionManagerSupport<Assets> {
        /**
         * beginTransaction must come before the update, and exactly one of commit or rollback must
         * follow, on the status it returned.
         */
        void insert(String name, boolean commit) {
            org.springframework.transaction.TransactionStatus status = beginTransaction();
            m_executor.update(INSERT, params().set("name", name));
            if (commit) {
                commitTransaction(status);
            }
            else {
                rollbackTransaction(status);
            }
        }

        @Override
        protected Assets self() {
            return this;
        }
    }

    /**
     * Only processRow is supplied, mapping a row to its name; the mappings passed to the
     * constructor are the ones getColumnMapping searches.
     */
    private static class NameMapper extends SortablePaginatedRowMapper<String> {
        NameMapper(ColumnMapping... mappings) {
            super(mappings);
        }

        @Override
        protected String processRow(ResultSet rs) throws SQLException {
            return getString(rs, "name");
        }
    }

}
