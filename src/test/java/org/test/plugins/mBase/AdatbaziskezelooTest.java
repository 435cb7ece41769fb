package org.test.plugins.mBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuNode;

/** Drives the plug-in through the host stand-in the way the example does. */
public class AdatbaziskezelooTest {

	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	private final PrintStream out = System.out;

	private final ByteArrayOutputStream spoken = new ByteArrayOutputStream();

	private File folder;

	private adatbaziskezeloo plugin;

	@Before
	public void setUp() throws Exception {
		folder = card.newFolder("Most2", "adatbaziskezeloo");
		Context.storageCardPath = card.getRoot().getPath();
		System.setOut(new PrintStream(spoken, true, "UTF-8"));
	}

	@After
	public void tearDown() {
		System.setOut(out);
	}

	private void open() {
		plugin = new adatbaziskezeloo(new BFrame());
		plugin.open();
	}

	private String said() throws Exception {
		return spoken.toString("UTF-8");
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
	}

	private List<String> labels(MenuNode node) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < node.getChildCount(); i++) labels.add(node.getChild(i).getLabel());
		return labels;
	}

	@Test
	public void startOnEmptyCardWritesConfigAndBuildsMenu() throws Exception {
		open();
		assertEquals(folder.getPath() + "/\n* * *\n", read("mBase.ini"));
		assertTrue(said().contains("Üres a megadott adatbázismappa!"));
		List<String> menu = labels(plugin.getFocus());
		assertTrue(menu.contains("FILE_OPERATION_ENTRIES"));
		assertTrue(menu.contains("USAGE_DESCRIPTION"));
	}
}
