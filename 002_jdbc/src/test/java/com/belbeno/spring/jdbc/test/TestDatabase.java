package com.belbeno.spring.jdbc.test;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The PostgreSQL database of the tests, which .ci/postgres creates. The settings PG_TEST_URL,
 * PG_TEST_USER and PG_TEST_PASSWORD, as system properties or environment variables, name another.
 */
public final class TestDatabase {
    /**
     * One connection for all statements, so that a test's temporary tables stay visible to it.
     */
    public static SingleConnectionDataSource dataSource() {
        return new SingleConnectionDataSource(setting("PG_TEST_URL", "jdbc:postgresql://localhost:5432/spring_extensions"),
                setting("PG_TEST_USER", "spring_extensions"), setting("PG_TEST_PASSWORD", "spring_extensions"), true);
    }

    private static String setting(String name, String fallback) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null ? fallback : value;
    }

    private TestDatabase() {
    }
}
