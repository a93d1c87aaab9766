/*
 * Bundles a Hikari connection pool, a Jdbi instance built on that pool, and a flag that is true
 * for MySQL and false for SQLite. Closing the object closes the pool that Jdbi draws its
 * connections from.
 */
package net.coreprotect.database;

import com.zaxxer.hikari.HikariDataSource;

import java.util.Objects;

import org.jdbi.v3.core.Jdbi;

public final class CoreProtectDatabase implements AutoCloseable {
    private final HikariDataSource dataSource;
    private final Jdbi jdbi;
    private final boolean mysql;

    public CoreProtectDatabase(HikariDataSource dataSource, boolean mysql) {
        this.dataSource = Objects.requireNonNull(dataSource, "dataSource");
        this.jdbi = Jdbi.create(this.dataSource);
        this.mysql = mysql;
    }

    public HikariDataSource dataSource() {
        return dataSource;
    }

    public Jdbi jdbi() {
        return jdbi;
    }

    public boolean isMysql() {
        return mysql;
    }

    /**
     * This is simply the negation of the mysql flag, so exactly one of isMysql and isSqlite is
     * true.
     */
    public boolean isSqlite() {
        return !mysql;
    }

    @Override
    public void close() {
        dataSource.close();
    }
}
