/*
 * Runs the database plug-in end to end on a temporary storage card. It drives the menu through the
 * frame's select, type and back calls, and checks both the spoken output and the files left in the
 * database folder. Before each test, setUp makes the folder the tests read, points the context's
 * storage path at the card root and routes standard output into a buffer, so the printed speech
 * can be read back. Helpers write label and record files directly, set the default database in
 * mBase.ini, and find menu children by description prefix.
 */
package org.test.plugins.mBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

/** Drives the plug-in through the host stand-in the way the example does. */
public class AdatbaziskezelooTest {

	/**
	 * A record in the helpers' pipe-separated form: name, line phone, mobile phone, mail address,
	 * then an empty e-mail address as the last field.
	 */
	private static final String KISS = "Kiss Anna|1|2|Fő utca 1|";

	/**
	 * JUnit makes a fresh card root before each test and deletes it afterwards, so no files carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	/**
	 * The real streams are kept so that tearDown can restore them; otherwise later tests would
	 * keep printing into this buffer.
	 */
	private final PrintStream out = System.out, err = System.err;

	/**
	 * Collects every line the speech engine prints. setUp wraps it in an autoflushing stream, so
	 * nothing is still pending when said reads it.
	 */
	private final ByteArrayOutputStream spoken = new ByteArrayOutputStream();

	private File folder;

	private adatbaziskezeloo plugin;

	@Before
	public void setUp() throws Exception {
		// All files the tests write or check live in Most2/adatbaziskezeloo under the card root,
		// and the next line makes that root the storage card path.
		folder = card.newFolder("Most2", "adatbaziskezeloo");
		Context.storageCardPath = card.getRoot().getPath();
		System.setOut(new PrintStream(spoken, true, "UTF-8"));
		// Error output goes to a discarded buffer, so it does not clutter the test run.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		System.setErr(err);
	}

	/** Records as "name|line phone|mobile phone|mail address|e-mail address", in the .abd layout. */
	private static String abd(String... records) {
		StringBuilder abd = new StringBuilder();
		for (String record : records) {
			// The limit -1 keeps trailing empty fields, so KISS splits into five fields with f[4]
			// empty; without it f[4] would be out of range.
			String[] f = record.split("\\|", -1);
			// Fields are written in the order e-mail, name, line phone, mail address, mobile
			// phone, behind control characters 31, 30, 28, 27 and 26, with 25 and CRLF closing the
			// record. An empty e-mail is written as a single NUL character.
			abd.append((char) 31).append(f[4].isEmpty() ? "\0" : f[4]).append((char) 30).append(f[0]).append((char) 28).append(f[1]).append((char) 27).append(f[3]).append((char) 26).append(f[2]).append((char) 25).append("\r\n");
		}
		// Character 24 ends the file, so a database with no records is exactly that one character,
		// as the create tests expect.
		return abd.append((char) 24).toString();
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private void database(String name, String... records) throws Exception {
		// Labels are written one per line with an empty second line; the tests expect the field
		// names Név, Telefon, Mobil, Cím and Email from this file.
		write(name + ".ini", "Név\n\nTelefon\nMobil\nCím\nEmail\n");
		write(name + ".abd", abd(records));
	}

	private void setDefault(String name) throws Exception {
		// The first line is the database folder with a trailing slash and the second is the
		// default name, given with the trailing dot the menu shows, as in KONYV.
		write("mBase.ini", folder.getPath() + "/\n" + name + "\n");
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Returns what was spoken since the last call and empties the buffer, so each assertion sees
	 * only the output of the steps before it.
	 */
	private String said() throws Exception {
		String said = spoken.toString("UTF-8");
		spoken.reset();
		return said;
	}

	/** Opens the plug-in with KONYV as the default database. */
	private void openKonyv(String... records) throws Exception {
		database("KONYV", records);
		setDefault("KONYV.");
		open();
	}

	private void open() {
		plugin = new adatbaziskezeloo(new BFrame());
		plugin.open();
	}

	/**
	 * Takes the first child whose description starts with the text, so tests can leave out long
	 * endings. A missing child fails the test; the return after fail only satisfies the compiler.
	 */
	private int index(String description) {
		MenuNode focus = plugin.getFocus();
		for (int i = 0; i < focus.getChildCount(); i++) {
			if (focus.getChild(i).getDescription().startsWith(description)) return i;
		}
		fail(description + " is not under " + focus.getDescription());
		return -1;
	}

	private void go(String... descriptions) {
		for (String description : descriptions) plugin.select(index(description));
	}

	private void type(String description, String text) {
		plugin.type(index(description), text);
	}

	/**
	 * Code 12 moves the focus to the parent, and on the root menu it closes the plug-in by setting
	 * the focus to null.
	 */
	private void back() {
		plugin.navigationEventOccured(new NavigationEvent(plugin, 12));
	}

	private List<String> children(String what) {
		List<String> children = new ArrayList<>();
		MenuNode focus = plugin.getFocus();
		for (int i = 0; i < focus.getChildCount(); i++) {
			MenuNode child = focus.getChild(i);
			// For "text", text fields give their content and every other child gives its
			// description, so a form lists field values followed by button names.
			children.add(what.equals("label") ? child.getLabel() : child instanceof BTextField && what.equals("text") ? ((BTextField) child).getText() : child.getDescription());
		}
		return children;
	}

	private int openFiles() throws Exception {
		int open = 0;
		// Counts the entries of the Linux /proc/self/fd listing that resolve into the database
		// folder, which shows whether loading left files open; it needs a system that provides
		// this listing.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().startsWith(folder.getCanonicalPath())) open++;
		}
		return open;
	}

	/**
	 * Backs out until the focus has no parent, which is the plug-in's root menu; one more back
	 * would close it.
	 */
	private void home() {
		while (plugin.getFocus().getParent() != null) back();
	}

	/** From the main menu, back to it. */
	private void create(String name, String... labels) {
		go("Müüveletek adatbázisokkal.", "Új adatbázis.");
		String[] fields = { "Első", "Második", "Harmadik", "Negyedik", "Ötödik" };
		for (int i = 0; i < 5; i++) type(fields[i], labels[i]);
		type("Mi legyen", name);
		go("Létrehozás.");
		// Tests call create again right after, so this single back must land on the main menu.
		back();
	}

	private void choose(String name) {
		go("Adatbázis kiválasztása.", name);
	}

	private void addEntry(String... values) {
		go("Új bejegyzés.");
		// Values fill fields by position, so passing fewer values leaves the later fields as the
		// menu set them.
		for (int i = 0; i < values.length; i++) plugin.type(i, values[i]);
		go("Bejegyzés mentése.");
	}

	private void search(String field, String key) {
		go("Keresés.");
		type(field, key);
	}

	@Test
	public void startOnEmptyCardWritesConfigAndBuildsMenu() throws Exception {
		// The usage text is copied from a path relative to the working directory, so this test
		// must run from the project root.
		Files.copy(Paths.get("card/Most2/adatbaziskezeloo/adatbaziskezeloo.txt"), new File(folder, "adatbaziskezeloo.txt").toPath());
		open();
		// With no settings file, the plug-in writes mBase.ini itself with * * * as the default
		// name, the same name the create test sees refused.
		assertEquals(folder.getPath() + "/\n* * *\n", read("mBase.ini"));
		assertTrue(said().contains("Üres a megadott adatbázismappa!"));
		List<String> menu = children("label");
		assertTrue(menu.contains("FILE_OPERATION_ENTRIES"));
		assertTrue(menu.contains("USAGE_DESCRIPTION"));
		assertEquals(read("adatbaziskezeloo.txt").trim(), ((BTextField) plugin.getFocus().getChild(menu.indexOf("USAGE_DESCRIPTION"))).getText());
	}

	@Test
	public void createDatabaseWritesFilesAndRefusesBadNames() throws Exception {
		open();
		create("KONYV", "Cím", "Szerző", "Év", "Ár", "Megjegyzés");
		assertEquals("Cím\nSzerző\nÉv\nÁr\nMegjegyzés\n", read("KONYV.ini"));
		assertEquals(String.valueOf((char) 24), read("KONYV.abd"));
		assertTrue(said().contains("Az adatbázis létrehozva."));
		go("Adatbázis kiválasztása.");
		assertEquals(List.of("KONYV."), children("description"));
		back();
		create("ZENE", "Cím", "", "Év", "Ár", "Hossz");
		assertTrue(said().contains("A második mező megnevezése hiányzik!"));
		// A trailing space still counts as the existing KONYV name, and its label file stays
		// unchanged.
		create("KONYV ", "a", "b", "c", "d", "e");
		assertTrue(said().contains("már létezik."));
		assertEquals("Cím\nSzerző\nÉv\nÁr\nMegjegyzés\n", read("KONYV.ini"));
		create("* * *", "a", "b", "c", "d", "e");
		assertTrue(said().contains("* * * védett név!"));
		assertFalse(new File(folder, "ZENE.ini").exists() || new File(folder, "* * *.ini").exists());
	}

	@Test
	public void chooseLowerCaseDatabaseLoadsLabelsAndRecords() throws Exception {
		database("telefon", KISS);
		// ZENE gets records but loses its label file, and RADIO's records file is a directory.
		// Choosing either after telefon must leave telefon loaded, as the write to telefon.abd
		// below shows.
		database("ZENE", "Zene|1|||");
		new File(folder, "ZENE.ini").delete();
		write("RADIO.ini", "a\nb\nc\nd\ne\n");
		new File(folder, "RADIO.abd").mkdir();
		open();
		choose("telefon.");
		assertTrue(said().contains("telefon. kiválasztva!\nAz adatbázis betöltése befejeződött!"));
		// Loading must close every file it opened in the folder.
		assertEquals(0, openFiles());
		go("Keresés.");
		assertEquals("Email szerinti keresés.", children("description").get(4));
		back();
		go("Új bejegyzés.");
		assertEquals("Telefon.", children("description").get(1));
		back();
		go("Statisztika.");
		assertEquals("Mobil.", children("description").get(2));
		back();
		search("Név", "kiss");
		assertEquals(List.of("Kiss Anna."), children("description"));
		home();
		choose("ZENE.");
		choose("RADIO.");
		addEntry("Nagy Béla");
		assertEquals(abd(KISS, "Nagy Béla||||"), read("telefon.abd"));
		assertEquals(abd("Zene|1|||"), read("ZENE.abd"));
		search("Név", "nagy");
		go("Nagy Béla.", "Felolvasás.");
		assertEquals("Név: Nagy Béla.", children("description").get(0));
	}

	@Test
	public void newEntryIsSavedSortedAndNeedsTheFirstField() throws Exception {
		openKonyv();
		addEntry("Nagy Béla", "3", "4", "Kő utca 2", "bela@example.hu");
		assertTrue(said().contains("Bejegyzés eltárolva!"));
		// Kiss Anna is added after Nagy Béla yet written first, so the file is kept in name order.
		addEntry("Kiss Anna", "1", "2", "Fő utca 1", "");
		assertEquals(abd(KISS, "Nagy Béla|3|4|Kő utca 2|bela@example.hu"), read("KONYV.abd"));
		// An entry without the first field is refused, and the file stays as it was.
		addEntry("", "5");
		assertTrue(said().contains("Hiányos adatok! A Név"));
		assertEquals(abd(KISS, "Nagy Béla|3|4|Kő utca 2|bela@example.hu"), read("KONYV.abd"));
	}

	@Test
	public void searchMatchesTheStartOfAWord() throws Exception {
		openKonyv(KISS, "Nagy Béla|3|4|Kő utca 2|");
		// "an" matches the start of the word Anna, while "nna" lies inside a word and finds
		// nothing.
		search("Név", "an");
		assertTrue(said().contains("1 találat."));
		assertEquals(List.of("Kiss Anna."), children("description"));
		back();
		type("Név", "nna");
		assertTrue(said().contains("Nincs találat!"));
	}

	@Test
	public void readFoundEntryListsLabelsAndValues() throws Exception {
		openKonyv(KISS);
		search("Név", "kiss");
		go("Kiss Anna.", "Felolvasás.");
		assertEquals(List.of("Név: Kiss Anna.", "Telefon: 1.", "Mobil: 2.", "Cím: Fő utca 1.", "Email: ."), children("description"));
	}

	@Test
	public void modifyFoundEntryRewritesIt() throws Exception {
		openKonyv(KISS);
		search("Név", "kiss");
		go("Kiss Anna.", "Módosítás.");
		assertTrue(children("text").containsAll(List.of("Kiss Anna", "1", "2", "Fő utca 1")));
		type("Név módosítása.", "Kovács Anna");
		go("Módosítások mentése.");
		assertTrue(said().contains("Bejegyzés módosítva!"));
		assertEquals(abd("Kovács Anna|1|2|Fő utca 1|"), read("KONYV.abd"));
	}

	@Test
	public void deleteFoundEntryRemovesIt() throws Exception {
		openKonyv(KISS, "Nagy Béla|3|4|Kő utca 2|");
		search("Név", "kiss");
		go("Kiss Anna.", "Törlés.");
		assertTrue(said().contains("Bejegyzés törölve!"));
		assertEquals(abd("Nagy Béla|3|4|Kő utca 2|"), read("KONYV.abd"));
	}

	@Test
	public void statisticsOverAField() throws Exception {
		database("URES");
		openKonyv("A|1,5|||", "B|2|||", "C|10|||");
		go("Statisztika.", "Telefon.", "Összegzés.", "Számtani átlag.", "Legkisebb érték.", "Legnagyobb érték.");
		// Decimals use a comma: 1,5 + 2 + 10 = 13,5, the mean is 13,5 / 3 = 4,5, the minimum is
		// 1,5 and the maximum is printed as 10,0.
		assertTrue(said().endsWith("13,5\n4,5\n1,5\n10,0\n"));
		home();
		// The non-numeric value x makes the statistic refuse, speak the count of such entries and
		// list them instead.
		addEntry("D", "x");
		go("Statisztika.", "Telefon.", "Legnagyobb érték.");
		assertTrue(said().contains("A kiválasztott mezőnek 1nemcsak számjegyet tartalmazó tagja van."));
		assertEquals(List.of("D."), children("description"));
		home();
		choose("URES.");
		go("Statisztika.");
		assertTrue(said().contains("Az adatbázis nulla tételt tartalmaz."));
	}

	@Test
	public void defaultDatabaseIsSetAndLoadedAtStart() throws Exception {
		database("KONYV", KISS);
		database("ZENE");
		open();
		choose("ZENE.");
		choose("KONYV.");
		go("Müüveletek adatbázisokkal.", "Beállítások.");
		// The settings menu offers the database chosen last.
		assertEquals(List.of("Legyen KONYV. alapértelmezett adatbázis? "), children("description"));
		go("Legyen KONYV.");
		assertEquals(folder.getPath() + "/\nKONYV.\n", read("mBase.ini"));
		// A new plug-in reads mBase.ini, so KONYV is loaded without choosing it.
		open();
		search("Név", "kiss");
		assertEquals(List.of("Kiss Anna."), children("description"));
	}

	@Test
	public void deleteDatabaseAskedTwiceThenCreateAnother() throws Exception {
		openKonyv(KISS);
		// Nem keeps both files, while Igen deletes them and, since KONYV is the default, resets
		// mBase.ini to * * *.
		go("Müüveletek adatbázisokkal.", "Adatbázis törlése.", "Nem.");
		assertTrue(new File(folder, "KONYV.abd").exists() && new File(folder, "KONYV.ini").exists());
		go("Adatbázis törlése.", "Igen.");
		assertTrue(said().contains("KONYV. alapértelmezett adatbázis törölve."));
		assertFalse(new File(folder, "KONYV.abd").exists() || new File(folder, "KONYV.ini").exists());
		assertEquals(folder.getPath() + "/\n* * *\n", read("mBase.ini"));
		home();
		create("UJ", "a", "b", "c", "d", "e");
		assertEquals(String.valueOf((char) 24), read("UJ.abd"));
	}

	@Test
	public void removeFromMemoryClosesAndRestoresShortWriting() throws Exception {
		// Opening turns short writing off, and removing the database from memory closes the
		// plug-in and turns it on again.
		Context.shortWriting = true;
		openKonyv(KISS);
		assertFalse(Context.shortWriting);
		go("Müüveletek adatbázisokkal.", "Adatbázis eltávolítása a memóriából.");
		assertTrue(said().contains("Kilépek a programból."));
		assertNull(plugin.getFocus());
		assertTrue(Context.shortWriting);
	}

	@Test
	public void fileDialogsSaveLoadExportAndImport() throws Exception {
		// The file dialogs read names from this reader; the four lines answer the save, export,
		// load and import dialogs in that order.
		BFrame.input = new BufferedReader(new StringReader("mentes.book\nki.abd\nmentes.book\nki.abd\n"));
		openKonyv(KISS);
		go("Müüveletek adatbázisokkal.", "Címjegyzék mentése.", "Címjegyzék fájl megadása.", "Címjegyzék mentése a megadott néven.");
		back();
		go("Abédé fájl exportálása.", "Abédé fájl megadása.", "Abédé fájl mentése a megadott néven.");
		assertEquals(abd(KISS), read("mentes.book"));
		assertEquals(abd(KISS), read("ki.abd"));
		String[] loads = { "Címjegyzék betöltése.", "Címjegyzék fájl kiválasztása.", "Kíválasztott címjegyzék betöltése.", "Abédé fájl importálása.", "Abédé fájl kiválasztása.", "Kiválasztott abédé fájl importálása" };
		// Each pass first adds Nagy Béla and then loads the saved or exported file. An empty
		// search that lists only Kiss Anna shows that loading replaced the records rather than
		// adding to them.
		for (int i = 0; i < loads.length; i += 3) {
			home();
			addEntry("Nagy Béla", "3", "4", "Kő utca 2", "");
			go("Müüveletek adatbázisokkal.", loads[i], loads[i + 1], loads[i + 2]);
			home();
			search("Név", "");
			assertEquals(List.of("Kiss Anna."), children("description"));
		}
	}

	@Test
	public void newEntryMenuAsksOnlyForMissingFields() throws Exception {
		openKonyv();
		MenuNode main = plugin.getFocus();
		// The entry passed in has only a line phone, and the candidate array holds a full entry.
		// The menu asks only for the other four fields, prefilled from the candidate, and saving
		// joins both into one record.
		plugin.jumpTo(plugin.getNewEntryMenu(new AddrBookEntry().setLinePhone("123"), main, plugin, "NEW", "Új.", new AddrBookEntry[] { new AddrBookEntry("Kiss Anna", "1", "2", "Fő utca 1", "e") }));
		assertEquals(List.of("Név.", "Mobil.", "Cím.", "Email.", "Bejegyzés mentése."), children("description"));
		assertEquals(List.of("Kiss Anna", "2", "Fő utca 1", "e", "Bejegyzés mentése."), children("text"));
		go("Bejegyzés mentése.");
		assertEquals(abd("Kiss Anna|123|2|Fő utca 1|e"), read("KONYV.abd"));
		// After saving, the focus goes back to the menu passed as parent.
		assertEquals(main, plugin.getFocus());
	}
}
