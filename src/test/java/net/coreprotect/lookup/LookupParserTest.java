/*
 * Unit tests of LookupParser.parse with no server. Each line is split on single spaces and parsed
 * as if typed in the overworld at 0 64 0, with a config built from an empty map. parse() fails the
 * test if the parser reports an error, and error() returns the message for lines that should be
 * refused. The checks read back the LookupRequest fields: the radius box and world, action codes,
 * lowercased user and type sets, excludes, message filters, page and rows per page.
 */
package net.coreprotect.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.platform.PlatformLocation;

/** The lookup grammar (radius, actions, users, types, paging) as a player standing at 0 64 0 types it. */
class LookupParserTest {

    private static final CoreProtectConfig CONFIG = new CoreProtectConfig(Path.of("."), Map.of());
    private static final PlatformLocation AT = new PlatformLocation("minecraft:overworld", 0, 64, 0);

    private static LookupRequest parse(String line) {
        // The last argument is passed as null. "u: Steve Alex" splits into three tokens, so the
        // parser must take names after a bare u:.
        LookupParser.ParseResult result = LookupParser.parse(Arrays.asList(line.split(" ")), "minecraft:overworld", AT, CONFIG, null);
        assertNull(result.error(), line);
        return result.request();
    }

    private static String error(String line) {
        return LookupParser.parse(Arrays.asList(line.split(" ")), "minecraft:overworld", AT, CONFIG, null).error();
    }

    @Test
    void radiusFormsGiveABoxAroundTheSender() {
        // r:10x5 gives X and Z the first number and Y the second, so radius is 10.
        LookupRequest box = parse("t:1h r:10x5");
        assertEquals(10, box.radius());
        assertEquals(10, box.radiusX());
        assertEquals(5, box.radiusY());
        assertEquals(10, box.radiusZ());
        // r:4x6x8 gives radius 8, which is both the Z part and the largest part.
        LookupRequest full = parse("t:1h r:4x6x8");
        assertEquals(8, full.radius());
        assertEquals(4, full.radiusX());
        assertEquals(8, full.radiusZ());
        // A decimal radius keeps only its whole part: 7.9 gives 7.
        assertEquals(7, parse("t:1h r:7.9").radius());
        // A single number leaves radiusY null.
        assertNull(parse("t:1h r:7").radiusY());
        assertEquals("minecraft:overworld", parse("t:1h r:7").world());
        // r:#global clears the world, while r:#the_nether selects that world with the minecraft
        // namespace.
        assertNull(parse("u:Steve t:1h r:#global").world());
        assertEquals("minecraft:the_nether", parse("u:Steve t:1h r:#the_nether").world());
        assertTrue(error("t:1h r:-5").contains("valid radius"));
        // 100 is accepted. LookupTest shows a player being refused at 500.
        assertEquals(100, parse("t:1h r:100").radius());
    }

    @Test
    void actionWordsBecomeTheirActionCodes() {
        // a:block expands to both block actions, and a + prefix keeps only the place action.
        assertEquals(Set.of("block_place", "block_break"), parse("u:Steve t:1h a:block").actionsLower());
        assertEquals(Set.of("block_place"), parse("u:Steve t:1h a:+block").actionsLower());
        assertEquals(Set.of("block_break"), parse("u:Steve t:1h a:break").actionsLower());
        // Comma-separated words each map to their own code, and inv expands to container and item.
        assertEquals(Set.of("container_remove", "block_interaction"), parse("u:Steve t:1h a:take,click").actionsLower());
        assertEquals(Set.of("container", "item"), parse("u:Steve t:1h a:inv").actionsLower());
        // a:login is accepted without a t: time.
        assertEquals(Set.of("session_login"), parse("u:Steve a:login").actionsLower());
        // An entity name in i: with no a: turns the lookup into a kill lookup.
        assertEquals(Set.of("kill"), parse("u:Steve t:1h i:zombie").actionsLower());
    }

    @Test
    void usersTypesAndExcludesAreSortedApart() {
        // Names and types are lowercased. Within e:, dirt is read as a type and Bob as a user.
        LookupRequest request = parse("u: Steve Alex t:1h i:Stone,#door e:dirt,Bob");
        assertEquals(Set.of("steve", "alex"), request.usersLower());
        assertEquals(Set.of("stone", "#door"), request.includeTypesLower());
        assertEquals(Set.of("dirt"), request.excludeTypesLower());
        assertEquals(Set.of("bob"), request.excludeUsersLower());
        // An unknown i: name is refused instead of being treated as something else.
        assertTrue(error("u:Steve t:1h i:notablock").contains("\"notablock\" is not a known"));
        // An inventory lookup leaves out the fire, water, farmland and hopper entries.
        assertTrue(parse("u:Steve t:1h a:inventory").excludeUsersLower().contains("#hopper"));
    }

    @Test
    void messageAndHistoryLookupsSearchEveryWorldWithoutATime() {
        // A chat lookup needs no t:, sets no world and lists 7 rows a page instead of the usual 4.
        LookupRequest chat = parse("u:Steve a:chat");
        assertNull(chat.world());
        assertEquals(7, chat.rowsPerPage());
        // f: on its own implies the chat and command actions.
        LookupRequest filtered = parse("f:hello");
        assertEquals(Set.of("chat", "command"), filtered.actionsLower());
        assertEquals(Set.of("hello"), filtered.messageFiltersLower());
        assertEquals(4, parse("u:Steve t:1h").rowsPerPage());
    }

    @Test
    void countPageAndRowsAreRead() {
        // A rows value above 1000 is capped at 1000.
        LookupRequest request = parse("u:Steve t:1h #count page:3 rows:2000");
        assertTrue(request.countOnly());
        assertEquals(3, request.page());
        assertEquals(1000, request.rowsPerPage());
        // A page below 1 becomes 1, and a negative rows value falls back to 4.
        assertEquals(1, parse("u:Steve t:1h page:0 rows:-3").page());
        assertEquals(4, parse("u:Steve t:1h page:0 rows:-3").rowsPerPage());
    }
}
