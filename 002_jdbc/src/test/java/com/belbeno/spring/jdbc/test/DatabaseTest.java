/*
 * Opens one connection before each test's own setup and destroys it afterwards, exposing both the
 * data source and a QueryExecutor over it to subclasses.
 */
package com.belbeno.spring.jdbc.test;

import com.belbeno.spring.jdbc.query.QueryExecutor;

import org.junit.After;
import org.junit.Before;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Base of the tests on the PostgreSQL database that .ci/postgres creates. The settings PG_TEST_URL,
 * PG_TEST_USER and PG_TEST_PASSWORD, as system properties or environment variables, name another.
 * All statements of a test go through one connection, so that its temporary tables stay visible.
 */
public abstract class DatabaseTest {
    protected SingleConnectionDataSource m_dataSource;
    protected QueryExecutor m_executor;

    @Before
    public void connect() {
        // The final true makes the data source ignore close calls, so every statement and
        // transaction of the test reuses the one connection until destroy.
        m_dataSource = new SingleConnectionDataSource(setting("PG_TEST_URL", "jdbc:postgresql://localhost:5432/spring_extensions"),
                setting("PG_TEST_USER", "spring_extensions"), setting("PG_TEST_PASSWORD", "spring_extensions"), true);
        m_executor = new QueryExecutor(m_dataSource);
    }

    @After
    public void disconnect() {
        // destroy really closes the connection, ending the session along with its temporary
        // tables.
        m_dataSource.destroy();
    }

    private static String setting(String name, String fallback) {
        // A system property wins over the environment variable of the same name; the fallback
        // applies only when both are absent.
        String value = System.getProperty(name, System.getenv(name));
        return value == null ? fallback : value;
    }
}
