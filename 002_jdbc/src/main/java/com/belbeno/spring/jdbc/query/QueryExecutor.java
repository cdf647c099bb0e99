/*
 * Adds typed single-value queries, generated-key inserts, batch inserts that pair each generated
 * key with its source object, and paged queries on top of Spring's named-parameter template. In a
 * batch insert, objects pass through a parameter factory into an array of parameter sources, then
 * into internalBatchInsert. That method prepares one statement from the first source's SQL and
 * runs every source through GeneratedKeyPreparedStatementCallback. The callback collects the
 * generated keys, which the public methods match to their inputs by position, so the keys must
 * come back in the order the rows were batched.
 */
package com.belbeno.spring.jdbc.query;

import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Collections;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.jdbc.GeneratedID;
import com.belbeno.spring.jdbc.GeneratedIDWithForeignKey;
import com.belbeno.spring.jdbc.mapper.GeneratedKeyRowMapper;
import com.belbeno.spring.jdbc.mapper.PaginatedRowMapper;
import com.belbeno.spring.jdbc.query.parameters.BatchPreparedStatementParameterSetter;
import com.belbeno.spring.jdbc.query.parameters.IQueryKeyedInsertParameterFactory;
import com.belbeno.spring.jdbc.query.parameters.IQueryParameterFactory;
import com.belbeno.spring.jdbc.query.parameters.Parameters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/**
 * A query executor that extends {@link NamedParameterJdbcTemplate query template} and provides convenience methods for executing
 * common {@link PreparedStatement prepared statements}.
 */
public class QueryExecutor extends NamedParameterJdbcTemplate {
    /**
     * Constructor.
     *
     * @param dataSource {@link DataSource Data source} used by the template to issue queries.
     * @see NamedParameterJdbcTemplate#NamedParameterJdbcTemplate(DataSource)
     */
    public QueryExecutor(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * Issues a query that returns an int (e.g. count).
     *
     * @param sql SQL to execute.
     * @param parameters Query parameters.
     * @see #queryForObject(String, SqlParameterSource, Class)
     */
    public int getInteger(String sql, Parameters parameters) {
        // queryForObject expects exactly one row. A SQL NULL comes back as a null Integer, which
        // fails unboxing to int with a NullPointerException. The same holds for getLong, getFloat
        // and getBoolean.
        return queryForObject(Contracts.nonNullValue(sql, "sql"), parameters, Integer.class);
    }

    /**
     * Issues a query that returns a long (e.g. count).
     *
     * @param sql SQL to execute.
     * @param parameters Query parameters.
     * @see #queryForObject(String, SqlParameterSource, Class)
     */
    public long getLong(String sql, Parameters parameters) {
        return queryForObject(Contracts.nonNullValue(sql, "sql"), parameters, Long.class);
    }

    /**
     * Issues a query that returns a float.
     *
     * @param sql SQL to execute.
     * @param parameters Query parameters.
     * @see #queryForObject(String, SqlParameterSource, Class)
     */
    public float getFloat(String sql, Parameters parameters) {
        return queryForObject(Contracts.nonNullValue(sql, "sql"), parameters, Float.class);
    }

    /**
     * Issues a query that returns a string.
     *
     * @param sql SQL to execute.
     * @param parameters Query parameters.
     * @see #queryForObject(String, SqlParameterSource, Class)
     */
    public String getString(String sql, Parameters parameters) {
        // Unlike the primitive getters, this one returns a SQL NULL as null.
        return queryForObject(Contracts.nonNullValue(sql, "sql"), parameters, String.class);
    }

    /**
     * Issues a query that returns a boolean.
     *
     * @param sql SQL to execute.
     * @param parameters Query parameters.
     * @see #queryForObject(String, SqlParameterSource, Class)
     */
    public boolean getBoolean(String sql, Parameters parameters) {
        return queryForObject(Contracts.nonNullValue(sql, "sql"), parameters, Boolean.class);
    }

    /**
     * Executes query and returns the generated key of the inserted row using the provided row mapper.
     *
     * @param sql Sql to execute.
     * @param parameters INSERT parameters.
     * @param keyRowMapper Row mapper for the primary key identity.
     * @param <K> Type of the primary key identity.
     * @param <M> Type of the key row mapper.
     * @return The generated key.
     */
    public <K, M extends GeneratedKeyRowMapper<K>> K insert(String sql, Parameters parameters, M keyRowMapper) {
        // Checked first, so a null mapper is reported before any statement runs.
        Contracts.nonNullValue(keyRowMapper, "generated key row mapper");
        GeneratedKeyHolder keyHolder = new GeneratedKeyHolder();
        // GeneratedKeyHolder collects the keys the driver reports for this update. mapKey then
        // pulls the identifier out of the holder; the mappers shown return null when the holder's
        // key map is null or empty.
        update(Contracts.nonNullValue(sql, "sql"), parameters, keyHolder);
        return keyRowMapper.mapKey(keyHolder);
    }

    /**
     * Executes batch updates.
     *
     * @param sql SQL to execute.
     * @param batchParameters Batch of parameters.
     * @return int[] containing number of rows affected by each update in the batch.
     */
    public int[] batchUpdate(String sql, List<Parameters> batchParameters) {
        // Iterables.toArray copies the list, in order, into a Parameters array and forwards it to
        // the varargs overload.
        return batchUpdate(sql, Iterables.toArray(batchParameters, Parameters.class));
    }

    /**
     * Executes batch updates.
     *
     * @param sql SQL to execute.
     * @param batchParameters Batch of parameters.
     * @return int[] containing number of rows affected by each update in the batch.
     */
    public int[] batchUpdate(String sql, Parameters... batchParameters) {
        // The explicit super call reaches the template's own batchUpdate. Without it, the call
        // would resolve back to this varargs method and recurse forever.
        return super.batchUpdate(sql, batchParameters);
    }

    /**
     * Executes batch inserts.
     *
     * @param query Query to execute.
     * @param objects Objects to be used in batching.
     * @param primaryKeyRowMapper Primary key identifier row mapper.
     * @param parameterFactory Parameter factory for converting the objects to parameters.
     * @param <T> Type of the object.
     * @param <K> Primary key identifier type.
     * @param <M> Primary key identifier row mapper type.
     * @return A list of {@link GeneratedID generated identities}.
     */
    public <T, M extends GeneratedKeyRowMapper<K>, K extends IIdentifier> List<GeneratedID<K, T>> batchInsert(
            String query, Collection<? extends T> objects, M primaryKeyRowMapper,
            IQueryParameterFactory<? super T> parameterFactory) {
        Contracts.nonNullValue(query, "query");
        Contracts.nonNullValue(objects, "objects");
        Contracts.nonNullValue(primaryKeyRowMapper, "identity row mapper");
        Contracts.nonNullValue(parameterFactory, "parameter factory");

        List<GeneratedID<K, T>> generatedIDs = new ArrayList<>();
        // The resulting list is read by index below, so its order must match the order in which
        // parameters were built from it.
        List<T> objectList = Collections.listOfAll(objects);
        // An empty input runs no statement and returns an empty list. This check also guarantees
        // that internalBatchInsert gets a non-empty parameter array, which
        // newPreparedStatementCreator indexes at [0].
        if (!objectList.isEmpty()) {
            SqlParameterSource[] batchParameters = batch(objectList, parameterFactory);
            GeneratedKeyPreparedStatementCallback<T, M, K> generatedKeysCallback =
                internalBatchInsert(query, batchParameters, primaryKeyRowMapper);

            // Prep mapping for primary keys to objects
            int i = 0;
            // Pairs keys and objects by index: for objects [a, b, c] and keys [7, 8, 9], the
            // result is (7,a), (8,b), (9,c). The callback has already thrown if the key count
            // differed from the batch size, so i stays within objectList.
            for (K id : generatedKeysCallback.getGeneratedKeys()) {
                generatedIDs.add(new GeneratedID<>(id, objectList.get(i++)));
            }
        }
        return generatedIDs;
    }

    /**
     * Executes batch inserts.
     *
     * @param query Query to execute.
     * @param objects Objects to be used in batching.
     * @param primaryKeyRowMapper Primary key identifier row mapper.
     * @param parameterFactory Parameter factory for converting the objects to parameters.
     * @param objectCreator Functional interface for creating objects based on the primary key and the queried object.
     * @param <T> Type of the object.
     * @param <K> Primary key identifier type.
     * @param <M> Primary key identifier row mapper type.
     * @return A list of expected objects.
     */
    public <T, M extends GeneratedKeyRowMapper<K>, K extends IIdentifier, O> List<O> batchInsert(
            String query, Collection<? extends T> objects, M primaryKeyRowMapper,
            IQueryParameterFactory<? super T> parameterFactory, BiFunction<K, T, O> objectCreator) {
        // Delegates to the pairing overload, then maps each (key, object) pair through
        // objectCreator in the same order. For an empty input, objectCreator is never called.
        return batchInsert(query, objects, primaryKeyRowMapper, parameterFactory).stream().map(
            generatedID -> objectCreator.apply(generatedID.getPrimaryKey(), generatedID.getObject())).
                collect(Collectors.toList());
    }

    /**
     * Executes batch inserts.
     *
     * @param query Query to execute.
     * @param objects {@link Multimap Multimap} of objects. The objects of each key must be of the same type.
     * @param primaryKeyRowMapper Primary key identifier row mapper.
     * @param parameterFactory Parameter factory for converting the objects to parameters.
     * @param <T> Type of the object grouped by the foreign key of type F.
     * @param <M> Primary key identifier row mapper type.
     * @param <K> Primary key identifier type.
     * @param <F> Foreign key identifier type.
     * @return A list of {@link GeneratedIDWithForeignKey generated identities with foreign key}.
     */
    public <T, M extends GeneratedKeyRowMapper<K>, K extends IIdentifier, F> List<GeneratedIDWithForeignKey<K, F, T>> batchInsert(
            String query, Multimap<F, T> objects, M primaryKeyRowMapper,
            IQueryKeyedInsertParameterFactory<F, T> parameterFactory) {
        Contracts.nonNullValue(query, "query");
        Contracts.nonNullValue(objects, "objects");
        Contracts.nonNullValue(primaryKeyRowMapper, "identity row mapper");
        Contracts.nonNullValue(parameterFactory, "parameter factory");

        List<GeneratedIDWithForeignKey<K, F, T>> generatedIDs = new ArrayList<>();
        // Flattens the multimap into its entries, giving one batch row per entry. A key with two
        // values yields two rows, each carrying the same foreign key.
        List<Map.Entry<F, T>> objectList = Collections.listOfAll(objects.entries());
        if (!objectList.isEmpty()) {
            // The loop below pairs the i-th key with the i-th entry, so the parameter sources must
            // follow the entries' order one to one.
            SqlParameterSource[] batchParameters = Parameters.batchByKey(objectList, parameterFactory);
            GeneratedKeyPreparedStatementCallback<T, M, K> generatedKeysCallback =
                internalBatchInsert(query, batchParameters, primaryKeyRowMapper);

            // Prep mapping for primary keys to objects
            int i = 0;
            for (K primaryKey : generatedKeysCallback.getGeneratedKeys()) {
                Map.Entry<F, T> entry = objectList.get(i++);
                generatedIDs.add(new GeneratedIDWithForeignKey<>(primaryKey, entry.getKey(), entry.getValue()));
            }
        }
        return generatedIDs;
    }

    /**
     * Executes the SQL query and returns a paginated result built by the row mapper.
     *
     * @param sql SQL query to execute.
     * @param parameters Query parameters.
     * @param pageable pageable.
     * @param rowMapper Row mapper that implements {@link PaginatedRowMapper} interface.
     * @return A paginated set of data.
     */
    public <T> Page<T> queryForPage(String sql, Parameters parameters, Pageable pageable, PaginatedRowMapper<T> rowMapper) {
        // The bound parameters are the ones returned by parameters.set(pageable). The mapper's
        // getTotalPaginationCount is read only after query has mapped every row, and it becomes
        // the PageImpl total alongside the returned rows.
        List<T> objects = query(Contracts.nonNullValue(sql, "SQL query"),
            parameters.set(pageable), Contracts.nonNullValue(rowMapper, "row mapper"));
        return new PageImpl<>(objects,
            Contracts.nonNullValue(pageable, "pageable"),
            rowMapper.getTotalPaginationCount());
    }

    /**
     * The SQL text and parameter types come from the first parameter source only. Named-parameter
     * substitution expands a collection value into one placeholder per element, so every row in
     * the batch must expand to the same placeholders as row 0. For example, if row 0 binds a list
     * of two ids, each later row must also bind exactly two.
     */
    private PreparedStatementCreator newPreparedStatementCreator(ParsedSql parsedSQL, SqlParameterSource[] batchParameters) {
        // apply distinct parameters to sql
        String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSQL, batchParameters[0]);
        Object[] params = NamedParameterUtils.buildValueArray(parsedSQL, batchParameters[0], null);
        List<SqlParameter> declaredParameters = NamedParameterUtils.buildSqlParameterList(parsedSQL, batchParameters[0]);
        PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(sqlToUse, declaredParameters);
        // Prepares the statement with generated-key retrieval enabled, which the callback relies
        // on when it calls getGeneratedKeys after executeBatch.
        pscf.setReturnGeneratedKeys(true);
        return pscf.newPreparedStatementCreator(sqlToUse, params);
    }

    /**
     * Parses the named SQL once and shares that parse between the statement creator and the
     * per-row setter, so both agree on parameter order. The method returns the callback rather
     * than its keys, because the key list is filled during execute, which runs to completion
     * before this method returns.
     */
    private <M extends GeneratedKeyRowMapper<K>, T, K extends IIdentifier> GeneratedKeyPreparedStatementCallback<T, M, K> internalBatchInsert(
            String query, SqlParameterSource[] batchParameters, M primaryKeyRowMapper) {
        ParsedSql parsedSQL = NamedParameterUtils.parseSqlStatement(query);
        PreparedStatementCreator creator = newPreparedStatementCreator(parsedSQL, batchParameters);
        BatchPreparedStatementSetter preparedStatementSetter = new BatchPreparedStatementParameterSetter(parsedSQL, batchParameters);
        GeneratedKeyPreparedStatementCallback<T, M, K> generatedKeysCallback =
                new GeneratedKeyPreparedStatementCallback<>(primaryKeyRowMapper, preparedStatementSetter);
        getJdbcOperations().execute(creator, generatedKeysCallback);
        return generatedKeysCallback;
    }

    /**
     * Converts each object, in iteration order, into one parameter source. The array length equals
     * the collection size, so index i always matches the i-th object iterated.
     */
    private static <T> SqlParameterSource[] batch(Collection<? extends T> objects,
                                                  IQueryParameterFactory<? super T> parameterFactory) {
        Contracts.nonNullValue(parameterFactory, "parameter factory");
        SqlParameterSource[] batchParameters = new SqlParameterSource[
            Contracts.nonNullValue(objects, "objects").size()];
        int i = 0;
        for (T object : objects) {
            batchParameters[i++] = parameterFactory.newParameters(object);
        }
        return batchParameters;
    }

    /**
     * Runs the batch on the prepared statement and reads back the generated keys through the
     * mapper. m_primaryKeys stays null until doInPreparedStatement runs, so getGeneratedKeys is
     * meaningful only after the template has executed the callback.
     */
    private static class GeneratedKeyPreparedStatementCallback<T, M extends GeneratedKeyRowMapper<K>, K extends IIdentifier>
            implements PreparedStatementCallback<int[]> {
        private M m_primaryKeyRowMapper;
        private BatchPreparedStatementSetter m_pss;
        protected List<K> m_primaryKeys;

        public GeneratedKeyPreparedStatementCallback(M primaryKeyRowMapper, BatchPreparedStatementSetter pss) {
            m_primaryKeyRowMapper = primaryKeyRowMapper;
            m_pss = pss;
        }

        public List<K> getGeneratedKeys() {
            return m_primaryKeys;
        }

        @Override
        public int[] doInPreparedStatement(PreparedStatement preparedStatement) throws SQLException {
            m_primaryKeys = new ArrayList<>(m_pss.getBatchSize());
            int batchSize = m_pss.getBatchSize();
            for (int i = 0; i < batchSize; i++) {
                // Binds row i's values and adds the row to the batch, so batch entry i matches
                // parameter source i.
                m_pss.setValues(preparedStatement, i);
                preparedStatement.addBatch();
            }
            int[] results = preparedStatement.executeBatch();
            // try-with-resources closes the generated-keys result set even if mapping a row
            // throws.
            try (ResultSet resultSet = preparedStatement.getGeneratedKeys()) {
                while (resultSet.next()) {
                    // The row number passed to mapRow is the count of keys already read, giving 0,
                    // 1, 2 in order.
                    m_primaryKeys.add(m_primaryKeyRowMapper.mapRow(resultSet, m_primaryKeys.size()));
                }
            }
            // Compares the statement count with the number of keys read. For example, 3 batched
            // rows returning 2 keys throws with the message "3 parameters 2 rows inserted", before
            // any caller pairs keys with objects.
            if (results.length != m_primaryKeys.size()) {
                throw new DataIntegrityViolationException(MessageFormat.format(
                    "The batch execution failed to update all rows as expected. {0} parameters {1} rows inserted",
                    results.length, m_primaryKeys.size()));
            }
            return results;
        }
    }
}
