/*
 * Checks the three kifu site parsers, Kihuu, KifuDB and Gokifu, against fixed inputs: the list URL
 * each builds from a keyword and page index, the Info rows each reads from a page of HTML, and the
 * null that a failed fetch gives. The first two tests call createContentURL and parseContent
 * directly on literal values. The third starts KifuSiteServer, which points the JVM's http proxy
 * at a local server, so StringUtil.getContent and Site.KIHUU.get reach that server instead of the
 * real host.
 */
package com.evmenex.goban.models.kifu;

import com.evmenex.goban.stubs.KifuSiteServer;
import com.evmenex.util.StringUtil;

import org.junit.Test;

import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SiteTest {
	/**
	 * Shared prefix of every KifuDB list URL; it ends at pagex= so each expectation appends the
	 * page index and then the rest of the query.
	 */
	private static final String KIFUDB = "http://wiki.optus.nu/igo/index.php?cmd=kif&cmds=query3&pagex=";

	@Test
	public void eachSiteFormsItsListUrl() throws Exception {
		// With a null keyword Kihuu sends only the page index.
		assertEquals("http://www.kihuu.net/index.php?pageID=2", new Kihuu().createContentURL(null, 2).toString());
		// A keyword switches on type=3 and is percent-encoded from its UTF-8 bytes, with the space
		// sent as '+'.
		assertEquals("http://www.kihuu.net/index.php?type=3&key=%E6%A3%AE+%E7%94%B0&pageID=0",
				new Kihuu().createContentURL("森 田", 0).toString());

		// A keyword of only blanks gives a query over the widest date range instead of a player
		// query.
		assertEquals(KIFUDB + "1&pagey=100&dplay_check=checked&d_start=0000-00-00&d_end=9999-99-99",
				new KifuDB().createContentURL(" ", 1).toString());
		assertEquals(KIFUDB + "0&pagey=100&kisi_check=checked&kisi_a=Carver",
				new KifuDB().createContentURL("Carver", 0).toString());
		// Only the first two words become the two player fields; the third word, Lu, is dropped.
		assertEquals(KIFUDB + "0&pagey=100&kisi_check=checked&kisi_a=Carver&kisi_b=Strand",
				new KifuDB().createContentURL("Carver Strand Lu", 0).toString());
		// A trailing space still yields a second, empty player field, unlike the all-blank keyword
		// above.
		assertEquals(KIFUDB + "0&pagey=100&kisi_check=checked&kisi_a=Carver&kisi_b=",
				new KifuDB().createContentURL("Carver ", 0).toString());

		// Gokifu leaves out q for a null keyword but sends an empty q= for an empty one.
		assertEquals("http://gokifu.com/index.php?p=3", new Gokifu().createContentURL(null, 3).toString());
		assertEquals("http://gokifu.com/index.php?p=0&q=", new Gokifu().createContentURL("", 0).toString());
	}

	/**
	 * Joins the six fields with '|' so that one assertEquals checks a whole Info; a null field
	 * prints as "null" through string concatenation.
	 */
	private static String fields(Info info) {
		return info.getBlackPlayer() + "|" + info.getWhitePlayer() + "|" + info.getEvent() + "|" + info.getDate() + "|"
				+ info.getResult() + "|" + info.getUrl();
	}

	@Test
	public void eachSiteReadsItsRowsAndDropsThoseWithoutALink() {
		// Kihuu columns run black, white, event, result, date; the second row has no sgf link, so
		// it is the one dropped.
		List<Info> kihuu = new Kihuu().parseContent("<table>\n"
				+ "<tr><td class=\"td1\">A</td><td class=\"td1\">B</td><td><a href=\"/k/1.html\">Cup</a> [<a href=\"/s/1.sgf\">sgf</a>]</td><td>B+R</td><td>2024-01-02</td></tr>\n"
				+ "<tr><td class=\"td1\">C</td><td class=\"td1\">D</td><td><a href=\"/k/2.html\">Cup</a></td><td>W+R</td><td>2024-01-03</td></tr>\n");
		assertEquals(1, kihuu.size());
		assertEquals("A|B|Cup|2024-01-02|B+R|http://www.kihuu.net/s/1.sgf", fields(kihuu.get(0)));

		// KifuDB markup uses mixed-case tags, and its first row is a header of Th cells; columns
		// run link, event, black, white, date, result.
		List<Info> kifuDB = new KifuDB().parseContent("<Table><Tr><Th>Game</Th></Tr>\n"
				+ "<Tr><Td><A Href=\"index.php?cmd=kif&cmds=display2&kid=7\">7</A></Td><Td>Cup</Td><Td>A</Td><Td>B</Td><Td>2024-01-02</Td><Td>0</Td></Tr>\n"
				+ "<Tr><Td>no link</Td><Td>Cup</Td><Td>C</Td><Td>D</Td><Td>2024-01-03</Td><Td>0</Td></Tr>\n");
		assertEquals(1, kifuDB.size());
		// The display2 link's kid, 7, is turned into a displaysgf URL under the site's igo path.
		assertEquals("A|B|Cup|2024-01-02|0|http://wiki.optus.nu/igo/index.php?cmd=kif&cmds=displaysgf&kid=7", fields(kifuDB.get(0)));

		// The second block links to an .html page rather than an .sgf file and is the row that is
		// dropped.
		List<Info> gokifu = new Gokifu().parseContent(
				"<div class=\"player_block cblock_3\"><div><a href=\"/p/a\">A</a></div><div><a href=\"/p/b\">B</a></div><div>2024-01-02</div><div>W+0.5</div><div><a href=\"http://gokifu.com/f/1.sgf\">Download</a></div></div>\n"
				+ "<div class=\"player_block cblock_3\"><div><a href=\"/p/c\">C</a></div><div><a href=\"/p/d\">D</a></div><div>2024-01-03</div><div>B+R</div><div><a href=\"/f/2.html\">View</a></div></div>\n");
		assertEquals(1, gokifu.size());
		// Gokifu rows carry no event, so getEvent is null.
		assertEquals("A|B|null|2024-01-02|W+0.5|http://gokifu.com/f/1.sgf", fields(gokifu.get(0)));
	}

	@Test
	public void aFailedFetchGivesNoContent() throws Exception {
		// From here on, http requests in this JVM go through the local stub server.
		KifuSiteServer.start();
		// The stub answers 404 for any kihuu path other than /index.php and /sgf/, and getContent
		// turns that into null.
		assertNull(StringUtil.getContent(new URL("http://www.kihuu.net/missing.html")));
		// The stub pages its game files eight at a time, so a full first page needs at least
		// PAGE_SIZE files in stubs/sites/games.
		assertEquals(KifuSiteServer.PAGE_SIZE, Site.KIHUU.get(null, 0).size());
	}
}
