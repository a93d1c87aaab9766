package net.coreprotect.lookup;

import java.util.List;
import java.util.Locale;

import net.coreprotect.command.CommandArguments;
import net.coreprotect.command.parser.TimeParser;

/**
 * The paging part of a lookup command. Page links send "/co l <n>", so a bare number is a page.
 */
final class PageRequest {

    /** True when every argument is a paging token; such a request replays the last session. */
    final boolean pageOnly;
    /** 0 or less means page 1. */
    final int page;
    /** 0 or less means the page size of the replayed session is kept. */
    final int rows;

    private PageRequest(boolean pageOnly, int page, int rows) {
        this.pageOnly = pageOnly;
        this.page = page;
        this.rows = rows;
    }

    static PageRequest fromArgs(List<String> args) {
        // Merged the way LookupParser merges them, so "page: 2" reads as "page:2".
        List<String> arguments = CommandArguments.mergeSeparatedValues(args);
        int page = 0;
        int rows = 0;
        for (String raw : arguments) {
            // Lower-cased, so "Page:2" and "ROWS:10" work.
            String token = raw.trim().toLowerCase(Locale.ROOT);
            if (token.matches("\\d+")) {
                // A later token overrides an earlier one, so "2 page:3" asks for page 3.
                page = TimeParser.parseRows(token);
            }
            else if (token.startsWith("page:")) {
                page = TimeParser.parseRows(token.substring("page:".length()));
            }
            else if (token.startsWith("rows:") || token.startsWith("row:") || token.startsWith("limit:")) {
                // "rows:", "row:" and "limit:" are the same. The text after the first ':' is the
                // count.
                rows = TimeParser.parseRows(token.substring(token.indexOf(':') + 1));
            }
            else {
                // Any other token makes this a full lookup. Page and rows are dropped and the rest
                // is not read.
                return new PageRequest(false, 0, 0);
            }
        }
        // No arguments at all is not a page request, so the parser can ask for parameters.
        return new PageRequest(!arguments.isEmpty(), page, rows);
    }
}
