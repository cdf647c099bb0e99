/*
 * Runs the row mappers and extractors against a temporary item table of five rows, read in score
 * order. The tests check null handling for missing and SQL-null columns and each typed mapper's
 * conversion. They also check the collection shapes extractors build from keys, and how rows are
 * routed to existing objects by their asset ID.
 */
package com.belbeno.spring.jdbc.mapper;

import static com.belbeno.spring.jdbc.query.parameters.Parameters.noParams;
import static com.belbeno.spring.jdbc.query.parameters.Parameters.params;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbeno.spring.jdbc.extractor.IdentifiableAssociatedObjectExtractor;
import com.belbeno.spring.jdbc.extractor.IntoObjectExtractor;
import com.belbeno.spring.jdbc.extractor.IntoObjectsExtractor;
import com.belbeno.spring.jdbc.test.Asset;
import com.belbeno.spring.jdbc.test.DatabaseTest;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

public class MappingTest extends DatabaseTest {
    enum Kind { A, B, C }

    /**
     * Ordering by score fixes the row order that every list assertion relies on.
     */
    private static final String ALL = "SELECT * FROM item ORDER BY score";
    private static final UUID UID = UUID.fromString("1b4e28ba-2fa1-11d2-883f-0016d3cca427");

    @Before
    public void createTable() {
        m_executor.getJdbcOperations().execute("CREATE TEMP TABLE item (asset_id bigint, owner text, kind text, "
                + "flag boolean, created timestamp, uid uuid, score int, note text)");
        // Scores run from 1 to 5 in insert order. Only the first row has a uid and a NULL note,
        // asset 1 owns three rows, and asset 3 matches no Asset in the routing test.
        m_executor.getJdbcOperations().execute("INSERT INTO item VALUES "
                + "(1, 'ann', 'A', true, '2026-12-15 10:00', '" + UID + "', 1, NULL), "
                + "(1, 'ann', 'B', false, '2026-12-15 11:00', NULL, 2, 'n'), "
                + "(2, 'bob', 'A', false, '2026-12-15 12:00', NULL, 3, 'n'), "
                + "(1, 'ann', 'A', false, '2026-12-15 13:00', NULL, 4, 'n'), "
                + "(3, 'cid', 'C', false, '2026-12-15 14:00', NULL, 5, 'n')");
    }

    @Test
    public void baseGettersGiveNullForAMissingColumnAndSQLNull() {
        BaseRowMapper<List<Object>> mapper = new BaseRowMapper<List<Object>>() {
            @Override
            protected List<Object> processRow(ResultSet rs) throws SQLException {
                return asList(getInt(rs, "score"), getString(rs, "note"), getLong(rs, "asset_id"), getBoolean(rs, "flag"),
                        getDate(rs, "created"), getInstant(rs, "created"), getTimeStamp(rs, "created"));
            }
        };
        // The mapper serves a query of every column first; the next one selects fewer.
        m_executor.query(ALL, mapper);
        // The score-1 row gives 1 and its NULL note gives null. The columns the query lacks give
        // null, except the timestamp, which gives BaseRowMapper.NULL_TIMESTAMP.
        assertEquals(asList(asList(1, null, null, null, null, null, BaseRowMapper.NULL_TIMESTAMP)),
                m_executor.query("SELECT score, note FROM item WHERE score = 1", mapper));
    }

    @Test
    public void typedMappersReadTheirColumns() {
        // Only the first row's flag is true.
        assertEquals(asList(true, false, false, false, false), m_executor.query(ALL, new BooleanRowMapper("flag")));
        List<Date> dates = m_executor.query(ALL, new DateRowMapper("created"));
        // The first two rows were created one hour apart, which is 3,600,000 ms.
        assertEquals(3600_000, dates.get(1).getTime() - dates.get(0).getTime());
        assertEquals(dates.get(0).toInstant(), m_executor.query(ALL, new InstantRowMapper("created")).get(0));
        // An SQL NULL timestamp gives a null Instant.
        assertEquals(asList((Instant) null), m_executor.query("SELECT NULL::timestamp AS created", new InstantRowMapper("created")));
        // Kind::valueOf turns each kind text into its enum constant.
        assertEquals(asList(Kind.A, Kind.B, Kind.A, Kind.A, Kind.C), m_executor.query(ALL, new EnumRowMapper<Kind>("kind", Kind::valueOf)));
        assertEquals(asList(1, 2, 3, 4, 5), m_executor.query(ALL, new IntegerRowMapper("score")));
        assertEquals(asList(1L, 1L, 2L, 1L, 3L), m_executor.query(ALL, new LongRowMapper("asset_id")));
        assertEquals(asList(UID, null, null, null, null), m_executor.query(ALL, new UUIDRowMapper("uid")));
        // lambda maps each owner text through String::length, and every owner has three letters.
        assertEquals(asList(3, 3, 3, 3, 3), m_executor.query(ALL, new StringRowMapper("owner").lambda(String::length)));
    }

    @Test
    public void extractorsGatherRowsByTheirKeys() {
        StringRowMapper owner = new StringRowMapper("owner");
        StringRowMapper kind = new StringRowMapper("kind");
        IntegerRowMapper score = new IntegerRowMapper("score");

        // Five rows collapse to three distinct owners.
        assertEquals(ImmutableSet.of("ann", "bob", "cid"), m_executor.query(ALL, noParams(), owner.extractSet()));
        // No rows give null.
        assertNull(m_executor.query("SELECT * FROM item WHERE score > 9", noParams(), owner.nullableObject()));
        // With several rows, the first row's owner is returned.
        assertEquals("ann", m_executor.query(ALL, noParams(), owner.nullableObject()));
        // A later row overwrites an earlier one of the same owner: asset 1's owner has scores 1, 2
        // and 4, so 4 remains.
        assertEquals(ImmutableMap.of("ann", 4, "bob", 3, "cid", 5), m_executor.query(ALL, noParams(), score.extractMapBy(owner)));
        // The multimap keeps every score of an owner, as a set.
        assertEquals(ImmutableSet.of(1, 2, 4), m_executor.query(ALL, noParams(), score.extractMultimapBy(owner)).get("ann"));
        // The list shapes keep scores in row order.
        assertEquals(asList(1, 2, 4), m_executor.query(ALL, noParams(), score.extractListMultimapBy(owner)).get("ann"));
        assertEquals(asList(1, 2, 4), m_executor.query(ALL, noParams(), score.extractListMapBy(owner)).get("ann"));
        // Keyed by owner and kind: that owner's kind A rows have scores 1 and 4, and the later 4
        // wins.
        assertEquals(4, (int) m_executor.query(ALL, noParams(), score.extractTableBy(owner, kind)).get("ann", "A"));
        // The multivalue table keeps both scores.
        assertEquals(asList(1, 4), m_executor.query(ALL, noParams(), score.extractTableMultivalueBy(owner, kind)).get("ann", "A"));
    }

    @Test
    public void rowsGoToTheObjectsOfTheirIDs() {
        List<Asset> assets = asList(new Asset(1, "pump"), new Asset(2, "valve"));
        // Each row's asset_id picks the Asset with that ID and passes the row to the extractor
        // made for it; the score-5 row of asset 3 reaches none.
        m_executor.query(ALL, noParams(), new IntoObjectsExtractor<>(assets, new Asset.IDRowMapper("asset_id"),
                asset -> new IntoObjectExtractor<Asset>(asset) {
                    private final BaseRowMapper<Integer> m_score = new BaseRowMapper<Integer>() {
                        @Override
                        protected Integer processRow(ResultSet rs) throws SQLException {
                            return getInt(rs, "score");
                        }
                    };

                    @Override
                    protected void recordResultColumnNames(ResultSetMetaData metadata) throws SQLException {
                        // m_score must learn the result's column names before processRow reads
                        // score.
                        m_score.recordResultColumnNames(metadata);
                    }

                    @Override
                    protected void extractDataFromRow(ResultSet resultSet) throws SQLException {
                        m_object.m_scores.add(m_score.processRow(resultSet));
                    }
                }));
        // Asset 1 collects scores 1, 2 and 4 in row order, and asset 2 only 3.
        assertEquals(asList(1, 2, 4), assets.get(0).m_scores);
        assertEquals(asList(3), assets.get(1).m_scores);

        List<Object> handled = new ArrayList<>();
        // The IN list selects the score-3 row of asset 2 and the score-5 row of asset 3.
        m_executor.query("SELECT * FROM item WHERE score IN (:scores) ORDER BY score", params().setCollection("scores", asList(3, 5)),
                new IdentifiableAssociatedObjectExtractor<>(assets, new Asset.IDRowMapper("asset_id"), new IntegerRowMapper("score"),
                        (asset, itemScore) -> handled.addAll(asList(asset == null ? null : asset.getName(), itemScore))));
        // The score-3 row finds valve; asset 3 has no Asset, so the handler gets null with score
        // 5.
        assertArrayEquals(new Object[]{"valve", 3, null, 5}, handled.toArray());
    }
}
