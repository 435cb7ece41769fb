/*
 * Manages small databases of five-field records through a spoken, menu-driven plugin. Each
 * database is a pair of files in one folder: a text file of field labels and a data file of
 * separator-delimited records, and mBase.ini names the folder and the default database. createMenu
 * reads these settings, lists the data files, loads the default database into the shared book
 * vector and builds the menus. Every menu action then arrives in itemSelected, which searches,
 * edits, deletes or totals entries in book and rewrites the whole data file after each change
 * through exportABD. The labels in abdArray, book and the current file paths are shared state that
 * selecting another database replaces together.
 */
package org.test.plugins.mBase;

import hu.vein.irt.braille.util.plugin.AbstractPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.FileDialog;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

/**
 * Acts as its own MenuListener: nearly every menu item registers this object, so itemSelected
 * tells items apart by object identity.
 */
public class adatbaziskezeloo extends AbstractPlugin implements MenuListener {

	private MenuItem fileOperationEntries, defaultAbdName;

	/**
	 * s_DefaultAbdName mirrors the name stored in mBase.ini. abdNameTemp_ keeps the database name
	 * while mBase.ini is rewritten during deletion of the default database, and later lets the
	 * delete branch choose its message.
	 */
	private String s_DefaultAbdName, abdNameTemp_, sMessage;

	private BTextField generalFileName, generalField0, generalField1, generalField2, generalField3, generalField4;

	private MenuItem newDataBaseEntry, generalEntries;

	/**
	 * b_IniFileError is set by readingIniFile and b_AbdFileError by initBook, and callers read
	 * them right after those calls, so they carry the result of the latest load attempt. bSave
	 * turns on the spoken start and end messages of exportABD and is reset at the end of every
	 * itemSelected call.
	 */
	private boolean b_GeneralEntries = false, b_FirstOpen = true, b_Error, b_IniFileError, bSave, b_AbdFileError, b_ExistFile, bWriteIniFileError = false;

	/**
	 * iRecordCounter holds how many values the latest statistics call could parse as numbers. The
	 * field i is a loop counter shared by readingIniFile, listOfFiles and existFile, so these
	 * calls overwrite each other's counter.
	 */
	private int iRecordCounter, i, j;

	/**
	 * book holds the entries of the loaded database as AddrBookEntry objects. resultVector holds
	 * the entries behind the latest result list at the same indexes as the list items, and the
	 * entry handlers rely on that alignment.
	 */
	private Vector book = null, resultVector = null;

	/**
	 * True while the database-dependent menu items are attached; it is checked before each attach
	 * or detach so that items are not added twice or removed when absent.
	 */
	private boolean b_InitMobileComponents;

	private String[] readingIniFile;

	private FileDialog bookFileDialog = null, abdFileDialog = null;

	private File abdFile, abdFileIni;

	/**
	 * Set when a statistics call meets a value it cannot parse. It makes createBList skip the hit
	 * count and hang the list under the statistics menu, and itemSelected clears it after
	 * speaking.
	 */
	private boolean b_Statistics = false;

	private MenuItem sumStatisticsEntries, averageStatisticsEntries, minStatisticsEntries, maxStatisticsEntries = null;

	private MenuItem newEntryMenu, abdDelete, abdDeleteYes, abdDeleteNo;

	/**
	 * b_Delete is true when no usable database is selected, after a deletion or a failed label
	 * file read, and it blocks the new-entry form.
	 */
	private boolean b_Delete, b_DeleteDone = false;

	private MenuItem tools;

	private BTextField btfAbdName, btfAddrBookPath;

	private MenuItem removeABD;

	/**
	 * ABDLoaded makes firstOpen load the book only once; deleting or dropping the database clears
	 * it.
	 */
	private boolean l_Error, ABDLoaded = false;

	private MenuItem findEntryMenu, statisticsEntries, statisticsByField[];

	/**
	 * Index of the field chosen most recently in the statistics menu. The sum, average, min and
	 * max items are shared by all field items, so they read this value.
	 */
	private int selectedField;

	private String fieldText, fieldGetText[];

	private BTextField field[], name, linePhone, mobilePhone, mailAddr, eMailAddr;

	private MenuItem submitNewEntry;

	private BTextField searchByField[];

	private MenuItem loadDB, saveDB, importABD, exportABD;

	private MenuItem selectBookLoad, loadSelectedBook, selectBookSave, saveSelectedBook, selectABDSave, exportSelectedABD;

	private MenuItem selectABDLoad, importSelectedABD;

	private BList resultList;

	private BTextField usageDescription;

	private BList listOfFiles;

	private File fileLista;

	private int maxArrayIndex;

	/**
	 * abdName is a list item name that keeps the dot before the extension, for example telefon.,
	 * so absAbdName and absAbdIni are formed by appending abd and ini to the folder plus that
	 * name.
	 */
	private String abdName, abdNameTemp, absAbdName, absAbdNameTemp, absAbdIni, absAbdIniTemp;

	private boolean b_ListOfFiles;

	private BList read;

	private BCheckBox dial;

	private MenuItem sendEMail, modify, delete, readName, readLinePhone, readMobilePhone, readMailAddr, readEMailAddr;

	private String modifyFieldGetText[];

	private BTextField modifyField[];

	private MenuItem entryOperations, submitModifiedEntry;

	/**
	 * addrBookPath is the database folder and is expected to end with a path separator, because
	 * every path is built by plain concatenation. mBaseArray holds the folder and the default name
	 * read from mBase.ini.
	 */
	private String addrBookPath, mBaseArray[];

	/**
	 * Field labels of the current database, one per line of its .ini file. The menus are built
	 * from it and the entry code indexes it from 0 to 4 against five-element arrays, so it must
	 * hold exactly five labels.
	 */
	private String abdArray[];

	private File addrBookFile;

	private BTextField readRecord;

	/**
	 * Holds Context.shortWriting as it was when the plugin opened; firstOpen turns the setting off
	 * and windowClosing puts this value back.
	 */
	private boolean shortW;

	public adatbaziskezeloo(BFrame parent) {
		super(parent, "adatbáziskezelő.", "Adatbáziskezelő Plugin.");
		System.out.println("adatbaziskezeloo, version 1.0.");
	}

	public void open() {
		super.open();
	}

	public void open(BFrame parent) {
		open();
		this.parent = parent;
	}

	/**
	 * Restores the shortWriting setting saved by firstOpen and always allows the window to close.
	 */
	public boolean windowClosing() {
		Context.shortWriting = shortW;
		return true;
	}

	/**
	 * Loads absAbdName into book through readAddrFile. A result of 0 means the data file could not
	 * be opened: book becomes an empty vector and b_AbdFileError is set, which callers use to roll
	 * back. The spoken message is left out for the name * * *.
	 */
	private void initBook() {
		if (readAddrFile(absAbdName) == 0) {
			if (!abdName.equals("* * *")) contextThread("Nem található " + abdName + " adatbázisfájl!");
			b_AbdFileError = true;
			book = new Vector(100, 10);
		} else b_AbdFileError = false;
	}

	/**
	 * Detaches by id every menu item that needs a loaded database, the reverse of
	 * initMobileComponents. DEFAULT_ABD_NAME is also removed from tools, so that a newly built
	 * defaultAbdName can be attached later.
	 */
	private void initMobileComponentsRemove() {
		menu.removeNode("NEW_ENTRY_MENU");
		menu.removeNode("FIND_ENTRY_MENU");
		fileOperationEntries.removeNode("ABD_DELETE");
		menu.removeNode("STATISTICS_ENTRIES");
		fileOperationEntries.removeNode("REMOVE_ABD");
		fileOperationEntries.removeNode("TOOLS_");
		tools.removeNode("DEFAULT_ABD_NAME");
		fileOperationEntries.removeNode("LOAD_DB");
		fileOperationEntries.removeNode("SAVE_DB");
		fileOperationEntries.removeNode("IMPORT_ABD");
		fileOperationEntries.removeNode("EXPORT_ABD");
		b_InitMobileComponents = false;
	}

	/**
	 * Attaches the items that need a loaded database. The defaultAbdName attached here is whatever
	 * object the field holds, and the list-selection branch replaces that object before calling
	 * this.
	 */
	private void initMobileComponents() {
		fileOperationEntries.addNode(tools);
		menu.addNode(newEntryMenu);
		menu.addNode(findEntryMenu);
		fileOperationEntries.addNode(abdDelete);
		menu.addNode(statisticsEntries);
		fileOperationEntries.addNode(removeABD);
		tools.addNode(defaultAbdName);
		fileOperationEntries.addNode(loadDB);
		fileOperationEntries.addNode(saveDB);
		fileOperationEntries.addNode(importABD);
		fileOperationEntries.addNode(exportABD);
		b_InitMobileComponents = true;
	}

	/** Itt hozhatják létre a UI komponenseket és kezdőértékeket adhatnak nekik. */
	private void initStaticComponents() {

		/** Címjegyzék betöltése. */
		bookFileDialog = new FileDialog(this, addrBookPath);
		bookFileDialog.setFilenameFilter("book");
		/** Adatbázis importálása. */
		abdFileDialog = new FileDialog(this, 0, addrBookPath);
		abdFileDialog.setFilenameFilter("abd");

		/** Új bejegyzés. */
		newEntryMenu = new MenuItem("NEW_ENTRY_MENU", "Új bejegyzés.", "", "ujbejegyzes");
		newEntryMenu.addMenuListener(this);

		/** Keresés. */
		findEntryMenu = new MenuItem("FIND_ENTRY_MENU", "Keresés.", "", "kereses");
		findEntryMenu.addMenuListener(this);

		/** Műveletek adatbázisokkal. */
		fileOperationEntries = new MenuItem("FILE_OPERATION_ENTRIES", "Müüveletek adatbázisokkal.", "", "");
		fileOperationEntries.addMenuListener(this);
		// Only the file operations item goes into the main menu here. The items that need a
		// database are attached later by initMobileComponents, so creating a new database stays
		// reachable when none loads.
		menu.addNode(fileOperationEntries);

		/** Adatbázis törlése. */
		abdDelete = new MenuItem("ABD_DELETE", "Adatbázis törlése. ", "", "");
		abdDelete.addMenuListener(this);
		abdDeleteNo = new MenuItem("ABD_DELETE_NO", "Nem. ", "", "");
		abdDeleteNo.addMenuListener(this);
		// No is added before Yes, and the delete branch also makes No the current child, so the
		// question starts on the refusing answer.
		abdDelete.addNode(abdDeleteNo);

		/** Mindig ez az adatbázis legyen az alapértelmezett. */
		defaultAbdName = new MenuItem("DEFAULT_ABD_NAME", "Legyen " + abdName + " alapértelmezett adatbázis? ", "", "");
		defaultAbdName.addMenuListener(this);
		abdDeleteYes = new MenuItem("ABD_DELETE_YES", "Igen. ", "", "");
		abdDeleteYes.addMenuListener(this);
		abdDelete.addNode(abdDeleteYes);

		/** Statisztika. */
		statisticsEntries = new MenuItem("STATISTICS_ENTRIES", "Statisztika.", "", "");
		statisticsEntries.addMenuListener(this);
		// Needs abdArray, filled by mBaseConfig, because one statistics item is made per label.
		statisticsByField();

		/** Új adatbázis. */
		newDataBaseEntry = new MenuItem("GENERAL_ENTRIES", "Új adatbázis.", "", "");
		newDataBaseEntry.addMenuListener(this);
		fileOperationEntries.addNode(newDataBaseEntry);

		generalField0 = new BTextField("GENERAL_FIELD0", "Első mező.", "", "", context);
		generalField0.addMenuListener(this);
		newDataBaseEntry.addNode(generalField0);
		generalField1 = new BTextField("GENERAL_FIELD1", "Második mező.", "", "", context);
		generalField1.addMenuListener(this);
		newDataBaseEntry.addNode(generalField1);
		generalField2 = new BTextField("GENERAL_FIELD2", "Harmadik mező.", "", "", context);
		generalField2.addMenuListener(this);
		newDataBaseEntry.addNode(generalField2);
		generalField3 = new BTextField("GENERAL_FIELD3", "Negyedik mező.", "", "", context);
		generalField3.addMenuListener(this);
		newDataBaseEntry.addNode(generalField3);
		generalField4 = new BTextField("GENERAL_FIELD4", "Ötödik mező.", "", "", context);
		generalField4.addMenuListener(this);
		newDataBaseEntry.addNode(generalField4);
		generalFileName = new BTextField("GENERAL_FILE_NAME", "Mi legyen az új adatbázis neve? ", "", "", context);
		generalFileName.addMenuListener(this);
		newDataBaseEntry.addNode(generalFileName);
		generalEntries = new MenuItem("GENERAL_ENTRIES", "Létrehozás.", "", "");
		generalEntries.addMenuListener(this);
		// The five label fields and the name field are read by generalField and writeIniFile when
		// generalEntries is selected.
		newDataBaseEntry.addNode(generalEntries);

		/** Beállítások. */
		tools = new MenuItem("TOOLS_", "Beállítások.", "", "");
		tools.addMenuListener(this);

		/** Adatbázis eltávolítása a memóriából. */
		removeABD = new MenuItem("REMOVE_ABD", "Adatbázis eltávolítása a memóriából.");
		removeABD.addMenuListener(this);

		// Builds the new-entry fields under newEntryMenu; initComponentsUpdateFromArray rebuilds
		// them with new labels whenever another database is selected.
		createNewEntryMenu(new AddrBookEntry(), newEntryMenu, this, new AddrBookEntry());

		/** Alapértelmezésben a keresés menüpont az aktuális. */
		menu.setCurrentChild(findEntryMenu);
		// The search fields go under findEntryMenu in label order, and the search branch of
		// itemSelected uses a field's position as the column to search.
		searchByField();

		read = new BList("ENTRY_READ", "Felolvasás.", "", "felolvasas");
		modify = new MenuItem("ENTRY_MODIFY", "Módosítás.", "", "modositas");
		delete = new MenuItem("ENTRY_DELETE", "Törlés.", "", "torles");
		readRecord = new BTextField("READ_ALL", "Felolvasás", "", "", context);
		readRecord.setEditable(false);
		readName = new MenuItem("READ_NAME", abdArray[0] + " felolvasása.", "", "nev_felolvasasa");
		readLinePhone = new MenuItem("READ_LINEPHONE", abdArray[1] + " felolvasása.", "", "telefon_felolvasasa");
		readMobilePhone = new MenuItem("READ_MOBILEPHONE", abdArray[2] + " felolvasása.", "", "mobiltelefon_felolvasasa");
		readMailAddr = new MenuItem("READ_MAILADDR", abdArray[3] + " felolvasása.", "", "cim_felolvasasa");
		readEMailAddr = new MenuItem("READ_EMAILADDR", abdArray[4] + " felolvasása.", "", "ecim_felolvasasa");
		readRecord.addMenuListener(this);
		readName.addMenuListener(this);
		readLinePhone.addMenuListener(this);
		readMobilePhone.addMenuListener(this);
		readMailAddr.addMenuListener(this);
		readEMailAddr.addMenuListener(this);
		modify.addMenuListener(this);
		delete.addMenuListener(this);
		// entryOperations is not attached to any menu here. createBList sets its parent to the
		// current result list, and itemSelected jumps to it when a result is picked.
		entryOperations = new MenuItem("ENTRY_OPERATIONS", "", "", "");
		entryOperations.addNode(read);
		entryOperations.addNode(modify);
		entryOperations.addNode(delete);

		submitModifiedEntry = new MenuItem("MODIFIED_ENTRY_OK", "Módosítások mentése.", "", "modositasok_mentese");
		submitModifiedEntry.addMenuListener(this);
		modify.addNode(submitModifiedEntry);

		modify.removeNode("MODIFY_NAME");
		// One modify field per label. The modify branch fills them from the selected entry, and
		// they are read back in index order when changes are saved.
		modifyField = new BTextField[abdArray.length];
		for (int i = 0; i < abdArray.length; i++) {
			modifyField[i] = new BTextField("MODIFY_NAME", abdArray[i] + " módosítása.", "", "nev_modositasa", context);
			modifyField[i].setSayContent(true);
			modify.addNode(modifyField[i]);
		}
		loadDB = new MenuItem("LOAD_DB", "Címjegyzék betöltése.", "", "");
		saveDB = new MenuItem("SAVE_DB", "Címjegyzék mentése.", "", "");
		importABD = new MenuItem("IMPORT_ABD", "Abédé fájl importálása.", "", "");
		exportABD = new MenuItem("EXPORT_ABD", "Abédé fájl exportálása.", "", "");
		importABD.addMenuListener(this);
		exportABD.addMenuListener(this);
		// Items created with an empty id are distinguished only by object identity in
		// itemSelected.
		selectBookLoad = new MenuItem("", "Címjegyzék fájl kiválasztása.", "", "");
		loadSelectedBook = new MenuItem("", "Kíválasztott címjegyzék betöltése.", "", "");
		selectBookSave = new MenuItem("", "Címjegyzék fájl megadása.", "", "");
		saveSelectedBook = new MenuItem("", "Címjegyzék mentése a megadott néven.", "", "");
		selectABDSave = new MenuItem("SELECT_ABD_SAVE", "Abédé fájl megadása.", "", "");
		exportSelectedABD = new MenuItem("", "Abédé fájl mentése a megadott néven.", "", "");
		selectABDLoad = new MenuItem("", "Abédé fájl kiválasztása.", "", "");
		importSelectedABD = new MenuItem("", "Kiválasztott abédé fájl importálása", "", "");
		selectBookLoad.addMenuListener(this);
		loadSelectedBook.addMenuListener(this);
		selectBookSave.addMenuListener(this);
		saveSelectedBook.addMenuListener(this);
		selectABDSave.addMenuListener(this);
		exportSelectedABD.addMenuListener(this);
		selectABDLoad.addMenuListener(this);
		importSelectedABD.addMenuListener(this);
		// Each file operation has two steps. The first child opens a FileDialog, and the second
		// reads the file picked in that dialog and speaks an error when the dialog returned none.
		loadDB.addNode(selectBookLoad);
		loadDB.addNode(loadSelectedBook);
		saveDB.addNode(selectBookSave);
		saveDB.addNode(saveSelectedBook);
		importABD.addNode(selectABDLoad);
		importABD.addNode(importSelectedABD);
		exportABD.addNode(selectABDSave);
		exportABD.addNode(exportSelectedABD);
	}

	/**
	 * Itt szabadíthatóak fel az initComponentsUpdateFromArray() erőforrásai (ha hozzáadunk valamit, előtte eltávolítjuk).
	 */
	private void removeInitComponentsFromArray() {
	}

	/** Komponensek feltöltése az adatbázis tömb betöltése utáni értékkel. */
	private void initComponentsUpdateFromArray() {

		// Every menu whose items carry labels from abdArray is emptied and rebuilt, so this must
		// run after abdArray has been replaced by the labels of the newly selected database.
		newEntryMenu.removeAllNode();
		createNewEntryMenu(new AddrBookEntry(), newEntryMenu, this, new AddrBookEntry());

		statisticsEntries.removeAllNode();
		statisticsByField();

		findEntryMenu.removeAllNode();
		searchByField();

		// The modify item is replaced as a whole. A new object is attached under entryOperations,
		// the itemSelected branch compares against the new field value, and submitModifiedEntry is
		// moved under it.
		entryOperations.removeNode("ENTRY_MODIFY");
		modify = new MenuItem("ENTRY_MODIFY", "Módosítás.", "", "modositas");
		modify.addMenuListener(this);
		entryOperations.addNode(modify);
		modifyField = new BTextField[abdArray.length];
		for (int i = 0; i < abdArray.length; i++) {
			modifyField[i] = new BTextField("MODIFY_NAME", abdArray[i] + " módosítása.", "", "nev_modositasa", context);
			modifyField[i].setSayContent(true);
			modify.addNode(modifyField[i]);
		}
		modify.addNode(submitModifiedEntry);
	}

	/**
	 * Case-insensitive word-prefix match: the text is cut at each space, and the fragment must
	 * start one of the words. For example, Big Red House with fragment re gives big, red and
	 * house, and red starts with re, so the result is true; with fragment ed it is false. An empty
	 * fragment starts every word, so it matches any text.
	 */
	private boolean contains(String str, String strFragment) {
		strFragment = strFragment.toLowerCase();
		String string = str.toLowerCase();
		Vector names = new Vector(3, 1);

		int pos_s = 0;
		int pos_f = 0;
		int space = string.lastIndexOf(' ');

		// space is the position of the last space, and the loop stops once pos_f has passed it, so
		// the text after it is added below. With no space, space is -1, the loop is skipped and
		// the whole text is one word. Two spaces in a row give an empty word.
		while (pos_f < space) {
			pos_f = string.indexOf(" ", pos_s) + 1;
			names.add(string.substring(pos_s, pos_f - 1));
			pos_s = pos_f;
		}
		names.add(string.substring(pos_s, string.length()));

		for (int i = 0; i < names.size(); i++) {
			if (((String) names.get(i)).indexOf(strFragment) == 0) return true;
		}
		return false;
	}

	/**
	 * Normalises a phone number for comparison. It keeps only digits and + * #, then strips one
	 * leading prefix. For example, +36 (30) 123-4567 becomes +36301234567 and then 301234567, and
	 * 06-30-123-4567 becomes 06301234567 and then also 301234567.
	 */
	private String processHunNumber(String num) {
		StringBuffer buffer = new StringBuffer(num.length());
		for (int i = 0; i < num.length(); i++) {
			char c = num.charAt(i);
			if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') buffer.append(c);
		}
		String out = buffer.toString();
		// The tests run in this order and remove only one prefix. A bare 36 is stripped only when
		// the cleaned number has at least 8 characters, so 3612 keeps it. 06 is stripped at any
		// length, because && binds tighter than ||.
		if (out.startsWith("0036")) buffer.delete(0, 4);
		else if (out.startsWith("36") && out.length() >= 8 || out.startsWith("06")) buffer.delete(0, 2);
		else if (out.startsWith("+36")) buffer.delete(0, 3);
		return buffer.toString();
	}

	/**
	 * True when the normalised match occurs anywhere in the normalised source. Either side empty
	 * after normalising, such as a text with no digits, gives false, which keeps an empty match
	 * from hitting every entry.
	 */
	private boolean containsNumber(String src, String match) {
		src = processHunNumber(src);
		match = processHunNumber(match);
		if (src.trim().equals("") || match.trim().equals("")) return false;
		if (src.indexOf(match) != -1) return true;
		return false;
	}

	/**
	 * Builds an entry form under node: a text field for each value of ABEntry that is null,
	 * prefilled from oldEntry, plus a save item. The listener closes over this call's fields and
	 * values, so each form saves independently. Values that were not null go into the new entry
	 * unchanged and are never shown.
	 */
	@SuppressWarnings("unchecked")
	private void createNewEntryMenu(final AddrBookEntry ABEntry, final MenuNode node, final BFrame frame, final AddrBookEntry oldEntry) {
		final MenuItem newEntryOK = new MenuItem("NEW_ENTRY_OK", "Bejegyzés mentése.", "", "bejegyzes_felvetele");
		final BTextField field[] = new BTextField[abdArray.length];
		// Each field goes by its own value, in the order of the AddrBookEntry constructor.
		final String values[] = { ABEntry.getName(), ABEntry.getLinePhone(), ABEntry.getMobilePhone(), ABEntry.getMailAddr(), ABEntry.getEMailAddr() };
		// Prefill values for the visible fields, taken from oldEntry at the same indexes.
		final String oldValues[] = { oldEntry.getName(), oldEntry.getLinePhone(), oldEntry.getMobilePhone(), oldEntry.getMailAddr(), oldEntry.getEMailAddr() };
		for (int i = 0; i < abdArray.length; i++) {
			if (values[i] == null) {
				field[i] = new BTextField("NEW_NAME", abdArray[i] + ".", "", "nev", frame.getInputContext()).setSayContent(true);
				node.addNode(field[i]);
				field[i].setText(oldValues[i]);
			} else field[i] = null;
		}
		node.addNode(newEntryOK);
		newEntryOK.addMenuListener(new MenuListener() {
			public void itemSelected(Object source) {
				Runtime.getRuntime().gc();
				if (((MenuItem) source).getLabel().equals("NEW_ENTRY_OK")) {
					String fieldGetText[] = new String[abdArray.length];
					for (int i = 0; i < abdArray.length; i++) {
						fieldGetText[i] = (values[i] == null ? field[i].getText() : values[i]);
					}
					// The first field is required; when it is empty a warning is spoken and
					// nothing is added. Otherwise the entry is appended to book and the whole data
					// file is rewritten. On success the user returns to the parent of the form,
					// which getNewEntryMenu sets.
					if (fieldGetText[0].compareTo("") != 0) {
						AddrBookEntry newEntry = new AddrBookEntry(fieldGetText[0], fieldGetText[1], fieldGetText[2], fieldGetText[3], fieldGetText[4]);
						book.addElement(newEntry);
						if (refreshAddrFile(absAbdName)) {
							contextThread("Bejegyzés eltárolva!");
							if (node.getParent() != null) frame.jumpTo(node.getParent()); // ha listából választották
						} else contextThread("Hiba a bejegyzés mentése közben.");
					} else context("Hiányos adatok! A " + abdArray[0] + "mezőt kötelező kitölteni!");
				}
			}
		});
	}

	/**
	 * Form builder for use from other frames. The returned item gets parent as its parent, ABEntry
	 * decides which values are fixed, and only the first element of oldEntry, if there is one, is
	 * used to prefill. Saving adds the entry to the book of the currently loaded database.
	 */
	public MenuItem getNewEntryMenu(AddrBookEntry ABEntry, MenuNode parent, BFrame spawnFrame, String label, String description, AddrBookEntry oldEntry[]) {
		MenuItem mi = new MenuItem(label, description);
		if (oldEntry != null && oldEntry.length > 0) createNewEntryMenu(new AddrBookEntry(ABEntry), mi, spawnFrame, new AddrBookEntry(oldEntry[0]));
		else createNewEntryMenu(new AddrBookEntry(ABEntry), mi, spawnFrame, new AddrBookEntry());
		mi.setParent(parent);
		return mi;
	}

	/**
	 * Dispatcher for all items registered on this object. The branches are independent ifs, not an
	 * else chain, so each is checked in turn for every event. The statistics field is resolved
	 * first because the operation items below read selectedField.
	 */
	@Override
	public void itemSelected(Object source) {
		Runtime.getRuntime().gc();
		if (source.equals(statisticsByField[0])) selectedField = 0;
		if (source.equals(statisticsByField[1])) selectedField = 1;
		if (source.equals(statisticsByField[2])) selectedField = 2;
		if (source.equals(statisticsByField[3])) selectedField = 3;
		if (source.equals(statisticsByField[4])) selectedField = 4;
		// When some values were not numbers, sumStatisticsEntries has already shown those entries
		// as a result list. In that case this branch speaks how many there are (book size minus
		// parsed count) and the first of them instead of the total, then clears the flag for the
		// next call.
		if (source.equals(sumStatisticsEntries)) {
			double sumStatValue = sumStatisticsEntries(selectedField);
			if (b_Statistics) {
				if (iRecordCounter == 0) context("A kiválasztott mezőnek nincs csak számjegyet tartalmazó tagja. ");
				else context("A kiválasztott mezőnek " + String.valueOf(book.size() - iRecordCounter) + "nemcsak számjegyet tartalmazó tagja van. ");
				context(resultList.getItem(0));
				b_Statistics = false;
			} else {
				contextSay(pointToComma(String.valueOf(sumStatValue)));
			}
		}
		if (source.equals(averageStatisticsEntries)) {
			double averageStatValue = sumStatisticsEntries(selectedField);
			// The rounded sum is divided by the count of values that parsed, not by the book size,
			// and rounded to four places. For example, 10 and 2,5 give 12.5 / 2 = 6.25, spoken as
			// 6,25. The figure is spoken only when every value parsed.
			if (iRecordCounter > 0) averageStatValue = rounding(averageStatValue / iRecordCounter, 4);
			if (b_Statistics) {
				if (iRecordCounter == 0) context("A kiválasztott mezőnek nincs csak számjegyet tartalmazó tagja. ");
				else context("A kiválasztott mezőnek " + String.valueOf(book.size() - iRecordCounter) + "nemcsak számjegyet tartalmazó tagja van. ");
				context(resultList.getItem(0));
				b_Statistics = false;
			} else {
				contextSay(pointToComma(String.valueOf(averageStatValue)));
			}
		}
		// Reported the same way as the sum; the result is the smallest parsed value, spoken with a
		// comma as decimal mark.
		if (source.equals(minStatisticsEntries)) {
			double minStatValue = minStatisticsEntries(selectedField);
			if (b_Statistics) {
				if (iRecordCounter == 0) context("A kiválasztott mezőnek nincs csak számjegyet tartalmazó tagja. ");
				else context("A kiválasztott mezőnek " + String.valueOf(book.size() - iRecordCounter) + "nemcsak számjegyet tartalmazó tagja van. ");
				context(resultList.getItem(0));
				b_Statistics = false;
			} else {
				contextSay(pointToComma(String.valueOf(minStatValue)));
			}
		}
		if (source.equals(maxStatisticsEntries)) {
			double maxStatValue = maxStatisticsEntries(selectedField);
			if (b_Statistics) {
				if (iRecordCounter == 0) context("A kiválasztott mezőnek nincs csak számjegyet tartalmazó tagja. ");
				else context("A kiválasztott mezőnek " + String.valueOf(book.size() - iRecordCounter) + "nemcsak számjegyet tartalmazó tagja van. ");
				context(resultList.getItem(0));
				b_Statistics = false;
			} else {
				contextSay(pointToComma(String.valueOf(maxStatValue)));
			}
		}
		// With an empty book there is nothing to total, so the user is sent back to the main menu.
		if (source.equals(statisticsEntries) && book.size() == 0) {
			context("Az adatbázis nulla tételt tartalmaz.");
			jumpTo(menu);
		}
		// Creates a new empty database. generalField must find no blank field. The typed name is
		// compared with list items, which keep a trailing dot, so telefon is checked as telefon.,
		// and the name * * * is refused. The label file is written first; only if that succeeds is
		// an empty data file written, with b_GeneralEntries making exportABD skip the book. The
		// list menu is then rebuilt so that the new file appears.
		if (source.equals(generalEntries)) {
			b_Error = generalField();
			if (!b_Error) {
				if (!existFile(generalFileName.getText().trim() + ".")) {
					if (!generalFileName.getText().equals("* * *")) {
						writeIniFile(addrBookPath + generalFileName.getText().trim() + ".ini");
						if (!bWriteIniFileError) {
							File generalFile = new File(addrBookPath + generalFileName.getText().trim() + ".abd");
							b_GeneralEntries = true;
							exportABD(generalFile);
							b_GeneralEntries = false;
							menu.removeNode("LIST_OF_FILES");
							listOfFiles();
							context("Az adatbázis létrehozva.");
							generalField0.clearText();
							generalField1.clearText();
							generalField2.clearText();
							generalField3.clearText();
							generalField4.clearText();
						}
					} else context(generalFileName.getText() + " védett név!");
					// The name field is cleared whether or not the database was created, but only
					// when the name was not already taken.
					generalFileName.clearText();
				} else context("Az adatbázist nem tudtam létrehozni. " + generalFileName.getText().trim() + "már létezik.");
			}
			// Navigation event code 12 is sent after every creation attempt, successful or not.
			super.navigationEventOccured(new NavigationEvent(this, 12));
		}
		// Asks for confirmation only while a database is selected, and makes No the current
		// answer.
		if (source.equals(abdDelete) && !b_Delete) {
			if (abdName.equals(s_DefaultAbdName)) context("Biztosan töröljem " + abdName + " alapértelmezett adatbázist?");
			else context("Biztosan töröljem " + abdName + " adatbázist?");
			abdDelete.setCurrentChild(abdDeleteNo);
		}
		if (source.equals(abdDeleteNo)) {
			context(abdName + "adatbázist nem töröltem!");
			super.navigationEventOccured(new NavigationEvent(this, 12));
		}
		// b_DeleteDone ends up true when both the .abd and the .ini file are gone.
		if (source.equals(abdDeleteYes)) {
			abdFile = new File(absAbdName);
			abdFileIni = new File(absAbdIni);
			b_DeleteDone = false;
			int i = 0;
			// Retries up to 1000 times. The data file is deleted only when writable and after book
			// is dropped, and the label file only once the data file is gone. When the default
			// database is deleted, mBase.ini is rewritten naming * * *, s_DefaultAbdName follows
			// it, and abdName is restored for the messages below.
			while (!b_DeleteDone) {
				try {
					abdFile = new File(absAbdName);
					if (abdFile.canWrite()) {
						book = null;
						ABDLoaded = false;
						Runtime.getRuntime().gc();
						abdFile.delete();
						if (abdName.equals(s_DefaultAbdName)) { // az alapértelmezett törlésekor az mBase.ini is frissül
							abdNameTemp_ = abdName;
							abdName = "* * *";
							writemBaseIni(addrBookPath + "mBase.ini");
							s_DefaultAbdName = abdName;
							abdName = abdNameTemp_;
						}
					}
					abdFile = new File(absAbdName);
					if (!abdFile.exists()) {
						abdFileIni = new File(absAbdIni);
						if (abdFileIni.canWrite()) abdFileIni.delete();
					}
					abdFileIni = new File(absAbdIni);
					if (abdFile.exists() || abdFileIni.exists()) b_DeleteDone = false;
					else b_DeleteDone = true;
					if (++i == 1000) b_DeleteDone = true;
				} catch (SecurityException e) {
					Thread.currentThread().interrupt();
					context(abdName + " adatbázis törlése közben hiba történt." + e);
				}
			}
			// The outcome is decided again from the files themselves, since the loop also stops
			// after 1000 tries.
			if (abdFile.exists() || abdFileIni.exists()) b_DeleteDone = false;
			else b_DeleteDone = true;
			// On success the name leaves the list, b_Delete blocks entry actions and the database
			// menus are detached. The list menu itself is removed once no database is left.
			if (b_DeleteDone) {
				listOfFiles.remove(abdName);
				b_Delete = true;
				if (b_InitMobileComponents) initMobileComponentsRemove();
				if (abdName.equals(abdNameTemp_)) { //azaz törli az alapértelmezettet
					context(abdName + " alapértelmezett adatbázis törölve.");
					abdNameTemp_ = "";
				} else context(abdName + " adatbázis törölve.");
				if (!listOfFiles.hasChildren()) { //ha nincs több adatbázis, eltávolítja a menüből
					b_ListOfFiles = false;
					menu.removeNode("LIST_OF_FILES");
				}
			} else context(abdName + " adatbázis törlése sikertelen volt.");
			super.navigationEventOccured(new NavigationEvent(this, 12));
		}
		// Saves the current folder and abdName as the default in mBase.ini. The in-memory default
		// follows even when the write fails, because writemBaseIni only speaks an error.
		if (source.equals(defaultAbdName)) {
			writemBaseIni(addrBookPath + "mBase.ini");
			s_DefaultAbdName = abdName;
			context(abdName + " adatbázis alapértelmezettnek beállítva.");
			super.navigationEventOccured(new NavigationEvent(this, 12));
		}
		// The previous selection, with its labels and book, is saved so it can be restored if the
		// chosen database fails to load.
		if (source.equals(listOfFiles)) {
			abdNameTemp = abdName;
			absAbdNameTemp = absAbdName;
			absAbdIniTemp = absAbdIni;
			String[] abdArrayTemp = abdArray;
			Vector bookTemp = book;
			boolean b_DeleteTemp = b_Delete;
			// The selected item keeps its trailing dot, so the paths become folder + name + abd
			// and folder + name + ini. The labels are read first, and the data file only if they
			// loaded. Only when both load are the database menus rebuilt with the new labels and
			// with a new defaultAbdName item naming this database.
			abdName = listOfFiles.getSelectedItem();
			absAbdName = addrBookPath + abdName + "abd";
			absAbdIni = addrBookPath + abdName + "ini";
			context(abdName + " kiválasztva!");
			b_Delete = false;
			b_IniFileError = false;
			abdArray = readingIniFile(absAbdIni);
			if (!b_IniFileError) {
				initBook();
				/** Műveletek adatbázis kiválasztása után. */
				if (!b_AbdFileError) {
					defaultAbdName = new MenuItem("DEFAULT_ABD_NAME", "Legyen " + abdName + " alapértelmezett adatbázis? ", "", "");
					defaultAbdName.addMenuListener(this);
					if (b_InitMobileComponents) initMobileComponentsRemove();
					if (!b_InitMobileComponents) initMobileComponents();
					initComponentsUpdateFromArray();
				}
			}
			// On any failure every saved value is put back, including book, which initBook may
			// already have replaced with an empty vector.
			if (b_IniFileError || b_AbdFileError) {
				abdName = abdNameTemp;
				absAbdName = absAbdNameTemp;
				absAbdIni = absAbdIniTemp;
				abdArray = abdArrayTemp;
				book = bookTemp;
				b_Delete = b_DeleteTemp;
			}
			jumpTo(menu);
		}
		// Drops the book from memory, detaches the database menus and sends navigation event code
		// 12 twice.
		if (source.equals(removeABD)) {
			context("Az adatbázis eltávolítva. Kilépek a programból.");
			book = null;
			ABDLoaded = false;
			Runtime.getRuntime().gc();
			if (b_InitMobileComponents) initMobileComponentsRemove();
			super.navigationEventOccured(new NavigationEvent(this, 12));
			super.navigationEventOccured(new NavigationEvent(this, 12));
		}

		/** A menüpont mutatja a mezőket. */
		if (source.equals(newEntryMenu)) {
			// While a database is selected, clears the form's text fields each time the menu is
			// entered. Otherwise it speaks that none is selected and returns to the main menu.
			if (!b_Delete) for (int i = 0; i < newEntryMenu.getChildCount(); i++) {
				if (newEntryMenu.getChild(i) instanceof BTextField) ((BTextField) newEntryMenu.getChild(i)).clearText();
			}
			else {
				context("Nincs kiválasztott adatbázis.");
				jumpTo(menu);
			}
		}

		if (source.equals(submitNewEntry)) {
			if (field[0].getText().compareTo("") != 0) {
				fieldGetText = new String[abdArray.length];
				for (int i = 0; i < abdArray.length; i++) {
					fieldGetText[i] = field[i].getText();
				}
				AddrBookEntry newEntry = new AddrBookEntry(fieldGetText[0], fieldGetText[1], fieldGetText[2], fieldGetText[3], fieldGetText[4]);
				name.setText("");
				linePhone.setText("");
				mobilePhone.setText("");
				mailAddr.setText("");
				eMailAddr.setText("");
				book.addElement(newEntry);
				if (refreshAddrFile(absAbdName)) context("Bejegyzés eltárolva!");
				else context("Hiba a bejegyzés mentése közben.");
			} else context("Hiányos adatok! A " + abdArray[0] + " mezőt kötelező kitölteni!");
		}

		/** Keresés a kiválasztott mező szerint. */
		if (source.equals(searchByField[findEntryMenu.indexOf(findEntryMenu.getCurrentChild())])) {
			// Only the search field that is the current child of findEntryMenu can match, and its
			// position is the column searched: 0 name, 1 line phone, 2 mobile, 3 mail address, 4
			// e-mail. Every column, phone ones included, uses the word-prefix test of contains.
			// The key field is then cleared, and createBList shows the hits or speaks that there
			// are none.
			int searchOrder = findEntryMenu.indexOf(findEntryMenu.getCurrentChild());
			String key = searchByField[searchOrder].getText().trim();
			Vector resultVector = new Vector(10, 5);
			int bookSize = book.size();
			AddrBookEntry ABEntry = null;
			for (int i = 0; i < bookSize; i++) {
				ABEntry = (AddrBookEntry) book.elementAt(i);
				if (searchOrder == 0) {
					if (contains(ABEntry.getName(), key)) resultVector.addElement(ABEntry);
				} else if (searchOrder == 1) {
					if (contains(ABEntry.getLinePhone(), key)) resultVector.addElement(ABEntry);
				} else if (searchOrder == 2) {
					if (contains(ABEntry.getMobilePhone(), key)) resultVector.addElement(ABEntry);
				} else if (searchOrder == 3) {
					if (contains(ABEntry.getMailAddr(), key)) resultVector.addElement(ABEntry);
				} else if (searchOrder == 4) {
					if (contains(ABEntry.getEMailAddr(), key)) resultVector.addElement(ABEntry);
				}
			}
			searchByField[searchOrder].setText("");
			createBList(resultVector);
		}

		/** A keresés eredményeinek szélesebb kijelzése. */
		if (source.equals(resultList)) {
			// The selection index of resultList is used directly as an index into resultVector,
			// which createBList filled in the same order. The record is shown both as one
			// read-only text and as one list line per field, each prefixed with its label.
			AddrBookEntry ABEntry = (AddrBookEntry) resultVector.elementAt(resultList.getSelectionIndex());
			readRecord.setText(abdArray[0] + ": " + ABEntry.getName() + ".\n" + abdArray[1] + ": " + ABEntry.getLinePhone() + ".\n" + abdArray[2] + ": " + ABEntry.getMobilePhone() + ".\n" + abdArray[3] + ": " + ABEntry.getMailAddr() + ".\n" + abdArray[4] + ": " + ABEntry.getEMailAddr() + ".\n");
			read.removeAll();
			read.addAll(new String[] { abdArray[0] + ": " + ABEntry.getName() + ".", abdArray[1] + ": " + ABEntry.getLinePhone() + ".", abdArray[2] + ": " + ABEntry.getMobilePhone() + ".", abdArray[3] + ": " + ABEntry.getMailAddr() + ".", abdArray[4] + ": " + ABEntry.getEMailAddr() + "." });
			jumpTo(entryOperations);
		}
		/** Akkor, amikor módosítani fogok, ott lesz benne a bejegyzés mezőivel. */
		if (source.equals(modify)) {
			// Prefills the five modify fields from the selected entry, in getter order.
			AddrBookEntry ABEntry = (AddrBookEntry) resultVector.elementAt(resultList.getSelectionIndex());
			modifyField[0].setText(ABEntry.getName());
			modifyField[1].setText(ABEntry.getLinePhone());
			modifyField[2].setText(ABEntry.getMobilePhone());
			modifyField[3].setText(ABEntry.getMailAddr());
			modifyField[4].setText(ABEntry.getEMailAddr());
		}
		if (source.equals(delete)) {
			// book.removeElement removes the first element equal to the selected entry. The list
			// item and the resultVector slot at the same index are removed together to keep them
			// aligned. After saving, the user returns to the list, or to its parent when the list
			// became empty.
			int selectedBListItemIndex = resultList.getSelectionIndex();
			book.removeElement(resultVector.elementAt(selectedBListItemIndex));
			resultList.remove(selectedBListItemIndex);
			resultVector.removeElementAt(selectedBListItemIndex);
			if (refreshAddrFile(absAbdName)) contextThread("Bejegyzés törölve!");
			else contextThread("Hiba a bejegyzés mentése közben.");
			if (resultVector.size() != 0) jumpTo(resultList);
			else jumpTo(resultList.getParent());
		}
		// The old entry is removed from book and the edited one appended. In the result list and
		// resultVector the edited entry takes the old index, so both stay aligned. The file is
		// then rewritten, which also sorts book.
		if (source.equals(submitModifiedEntry)) {
			modifyFieldGetText = new String[abdArray.length];
			for (int i = 0; i < abdArray.length; i++) {
				modifyFieldGetText[i] = modifyField[i].getText();
			}
			AddrBookEntry modifyEntry = new AddrBookEntry(modifyFieldGetText[0], modifyFieldGetText[1], modifyFieldGetText[2], modifyFieldGetText[3], modifyFieldGetText[4]);
			int tempSelectedIndex = resultList.getSelectionIndex();
			book.removeElement(resultVector.elementAt(tempSelectedIndex));
			book.addElement(modifyEntry);
			resultList.remove(tempSelectedIndex);
			resultVector.removeElementAt(tempSelectedIndex);
			resultVector.insertElementAt(modifyEntry, tempSelectedIndex);
			resultList.add(modifyEntry.getName() + ".", tempSelectedIndex);
			resultList.setSelectionIndex(tempSelectedIndex);
			if (refreshAddrFile(absAbdName)) contextThread("Bejegyzés módosítva!");
			else contextThread("Hiba a bejegyzés mentése közben.");
			jumpTo(resultList);
		}

		// A new dialog is made each time, and loadSelectedBook reads whatever file it last
		// returned. The load and import dialogs pass 0 or no number as second argument; the save
		// and export dialogs pass 1.
		if (source.equals(selectBookLoad)) {
			bookFileDialog = new FileDialog(this, addrBookPath);
			bookFileDialog.setFilenameFilter("book");
			bookFileDialog.show();
		}
		if (source.equals(loadSelectedBook)) {
			File file = bookFileDialog.getFile();
			if (file != null) {
				// The chosen file replaces book through the same reader as data files, so it must
				// use the same record format. readAddrFile speaks success itself; here only a
				// result other than 1 is reported.
				if (readAddrFile(file.getAbsolutePath()) != 1) {
					context("A betöltés sikertelen!");
				}
			} else context("Nincs kiválasztott fájl!");
		}
		if (source.equals(selectBookSave)) {
			bookFileDialog = new FileDialog(this, 1, addrBookPath);
			bookFileDialog.setFilenameFilter("book");
			bookFileDialog.show();
		}
		// Writes the current book to the chosen file in the data file format.
		if (source.equals(saveSelectedBook)) {
			File exportBook = bookFileDialog.getFile();
			if (exportBook != null) {
				refreshAddrFile(exportBook.getAbsolutePath());
			} else context("Nincs kiválasztott fájl!");
		}

		if (source.equals(selectABDLoad)) {
			abdFileDialog = new FileDialog(this, 0, addrBookPath);
			abdFileDialog.setFilenameFilter("abd");
			abdFileDialog.show();
		}
		if (source.equals(importSelectedABD)) {
			File importBook = abdFileDialog.getFile();
			if (importBook != null) {
				context("Az importálás megkezdődött!");
				// A result of 1 only means the file could be opened; entries read before a read
				// error are kept.
				if (importABD(importBook) == 1) context("Az importálás befejeződött!");
				else context("Az importálás sikertelen!");
			} else context("Nincs kiválasztott fájl!");
		}

		if (source.equals(selectABDSave)) {
			abdFileDialog = new FileDialog(this, 1, addrBookPath);
			abdFileDialog.setFilenameFilter("abd");
			abdFileDialog.show();
		}
		// bSave makes exportABD speak its start and end messages for this save only. The list gets
		// the file name with a final abd removed in any letter case, so uj.abd appears as uj., the
		// form listOfFiles uses.
		if (source.equals(exportSelectedABD)) {
			bSave = true;
			File exportBook = abdFileDialog.getFile();
			if (exportBook != null) {
				exportABD(exportBook);
				listOfFiles.add(exportBook.getName().replaceFirst("(?i)abd$", ""));
			} else context("Nincs kiválasztott fájl!");
		}
		// Reset after every event, so only the export branch above saves with spoken messages.
		bSave = false;
	}

	/** Megnyitott fájl aktuális tartalmának lecserélése az megadott abd adatbázis tartalmára. */
	private int importABD(File file) {
		// The book is replaced only once the file is open. If the open fails, the caller sees 0 and
		// keeps the previous book.
		AddrBookEntry newEntry = null;
		BufferedReader importer = null;
		try {
			importer = new BufferedReader(new FileReader(file));
		} catch (IOException e1) {
			e1.printStackTrace();
			return 0;
		}
		// From here on book is a new vector, filled line by line.
		book = new Vector(100, 10);
		String readLine = null, eMailAddr, name, linePhone, mailAddr, mobilePhone;
		try {
			while ((readLine = importer.readLine()) != null) {
				// A line becomes an entry only if the characters with codes 31, 30, 28, 27, 26 and
				// 25 all occur in it; other lines, such as the closing line exportABD writes, are
				// skipped. Each value lies between the last occurrences of two of these
				// characters, in file order e-mail, name, line phone, mail address, mobile. The
				// values are passed to the constructor in its own order.
				if (readLine.lastIndexOf((char) 31) != -1) {
					if (readLine.lastIndexOf((char) 30) != -1) {
						if (readLine.lastIndexOf((char) 28) != -1) {
							if (readLine.lastIndexOf((char) 27) != -1) {
								if (readLine.lastIndexOf((char) 26) != -1) {
									if (readLine.lastIndexOf((char) 25) != -1) {
										eMailAddr = readLine.substring(readLine.lastIndexOf((char) 31) + 1, readLine.lastIndexOf((char) 30));
										name = readLine.substring(readLine.lastIndexOf((char) 30) + 1, readLine.lastIndexOf((char) 28));
										linePhone = readLine.substring(readLine.lastIndexOf((char) 28) + 1, readLine.lastIndexOf((char) 27));
										mailAddr = readLine.substring(readLine.lastIndexOf((char) 27) + 1, readLine.lastIndexOf((char) 26));
										mobilePhone = readLine.substring(readLine.lastIndexOf((char) 26) + 1, readLine.lastIndexOf((char) 25));
										// A value that is exactly the single character 0 is read
										// as empty for the e-mail and mail address, matching what
										// exportABD writes for an empty e-mail.
										if (eMailAddr.compareTo("" + (char) 0) == 0) eMailAddr = "";
										if (mailAddr.compareTo("" + (char) 0) == 0) mailAddr = "";
										newEntry = new AddrBookEntry(name, linePhone, mobilePhone, mailAddr, eMailAddr);
										book.addElement(newEntry);
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
		}
		// A read error ends the loop without a message; the entries read so far stay in book, and
		// the result is still 1.
		try {
			importer.close();
		} catch (IOException e) {
		}
		return 1;
	}

	/** A könyv tartalmát rendezve kiírja a megadott abd fájlba. */
	private boolean exportABD(File file) {
		// The record count is 0 for a new database, so book is not touched in that case.
		int bookSize = b_GeneralEntries ? 0 : book.size();
		AddrBookEntry ABEntry = null;
		BufferedWriter exporter = null;
		String content = null;
		if (bSave) context("Mentés megkezdődött!");
		// The book is sorted in place before writing, so the order in memory changes after every
		// save, not only in the file. A new database is written without the book, which may be null.
		if (!b_GeneralEntries) Collections.sort(book);
		try {
			exporter = new BufferedWriter(new FileWriter(file.getAbsolutePath()));
			if (!b_GeneralEntries) {
				for (int i = 0; i < bookSize; i++) {
					StringBuffer buffer = new StringBuffer("");
					ABEntry = (AddrBookEntry) book.elementAt(i);
					// Record layout: char 31, the e-mail or a single char 0 when it is empty, char
					// 30, name, char 28, line phone, char 27, mail address, char 26, mobile, char
					// 25, then CR LF. importABD reads the same layout back.
					buffer.append((char) 31);
					if (ABEntry.getEMailAddr().compareTo("") == 0) buffer.append((char) 0);
					else buffer.append(ABEntry.getEMailAddr());
					buffer.append((char) 30);
					buffer.append(ABEntry.getName());
					buffer.append((char) 28);
					buffer.append(ABEntry.getLinePhone());
					buffer.append((char) 27);
					buffer.append(ABEntry.getMailAddr());
					buffer.append((char) 26);
					buffer.append(ABEntry.getMobilePhone());
					buffer.append((char) 25);
					exporter.write(buffer.toString(), 0, buffer.length());
					exporter.write(13);
					exporter.write(10);
				}
			}
			// A single char 24 ends every file, including the empty file of a new database.
			content = String.valueOf((char) 24);
			exporter.write(content, 0, content.length());
			exporter.close();
		} catch (IOException e) {
			try {
				if (exporter != null) exporter.close();
			} catch (IOException e2) {
			}
			return false;
		}
		if (bSave) context("Mentés befejezve!");
		return true;
	}

	/** Ez csinálja a listát. */
	private void createBList(Vector resultVector) {
		// An empty result speaks the no-hit message and returns before resultList and resultVector
		// are touched, so the previous list stays in use.
		int tempSize = resultVector.size();
		if (tempSize == 0) {
			contextThread("Nincs találat!");
			return;
		}
		/** Megvárja, amíg a beszédmotor befejezi. */
		try {
			Context.getTTSEngine().join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!b_Statistics) context(String.valueOf(tempSize) + " találat.");
		// A new list is built each time. Its parent is the statistics menu in statistics mode and
		// the search menu otherwise, and entryOperations is hung under it so that entry actions
		// work on this list.
		resultList = new BList("FIND_RESULT_LIST", "Keresés eredménye.", "", "kereses_eredmenye");
		resultList.addMenuListener(this);
		entryOperations.setParent(resultList);
		if (b_Statistics) resultList.setParent(statisticsEntries);
		else resultList.setParent(findEntryMenu);
		for (int i = 0; i < tempSize; i++) {
			AddrBookEntry ABEntry = (AddrBookEntry) resultVector.elementAt(i);
			resultList.add(ABEntry.getName() + ".");
		}
		// Stored so that later handlers can map a list index back to its entry.
		this.resultVector = resultVector;
		try {
			Context.getTTSEngine().join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		jumpTo(resultList);
	}

	/**
	 * Wraps importABD and speaks the outcome. A pending b_IniFileError is reported here: on the
	 * first open as a failed default database, unless the default is * * *, and later with the
	 * description of the list item in focus. The flag is then cleared. Returns importABD's 1 or 0
	 * unchanged.
	 */
	private int readAddrFile(String importPath) {
		int returnValue = importABD(new File(importPath));
		if (b_IniFileError) {
			if (b_FirstOpen) {
				if (s_DefaultAbdName.trim().equals("")) context("Nincs megadva alapértelmezett adatbázis.");
				else if (!s_DefaultAbdName.equals("* * *")) context(s_DefaultAbdName + " alapértelmezett adatbázis betőltése nem sikerült!");
				b_FirstOpen = false;
			} else context(listOfFiles.getCurrentChild().getDescription() + " adatbázis betőltése nem sikerült!");
			b_IniFileError = false;
		} else if (returnValue == 1) context("Az adatbázis betöltése befejeződött!");
		return returnValue;
	}

	/**
	 * Every change rewrites the whole file from book, sorted.
	 */
	private boolean refreshAddrFile(String exportPath) {
		return exportABD(new File(exportPath));
	}

	/**
	 * Order matters. addrBookPath fixes the folder and creates mBase.ini if needed, and
	 * mBaseConfig reads the default name and its labels. listOfFiles sets b_ListOfFiles, which
	 * firstOpen uses to decide whether to load the default, and initStaticComponents needs
	 * abdArray. The database menus are attached only when both the labels and the data file
	 * loaded.
	 */
	@Override
	protected void createMenu() {
		addrBookPath();
		mBaseConfig();

		/** Adatbázisok listája menü pont. */
		listOfFiles();

		firstOpen();
		/** Elemek és alelemek menübe szervezése de nem jelenik meg. */
		initStaticComponents();
		/** Műveletek adatbázis kiválasztása előtt. */
		if (!b_IniFileError & !b_AbdFileError & !b_InitMobileComponents) initMobileComponents();
		/** Dokumentum megjelenítése. */
		help();
	}

	public void addrBookPath() {
		// The folder comes from the addressBookPath setting, with a folder on the storage card as
		// default. A missing mBase.ini is created naming * * *, so that mBaseConfig finds one.
		addrBookPath = settings.getProperty("addressBookPath", Context.storageCardPath + "/Most2/adatbaziskezeloo/");
		if (!new File(addrBookPath + "mBase.ini").exists()) {
			abdName = "* * *";
			writemBaseIni(addrBookPath + "mBase.ini");
		}
	}

	public void firstOpen() {
		// Loads the default database once, or starts with an empty book when the folder has no
		// data files. It then saves shortWriting and turns it off while the plugin is open.
		if (!ABDLoaded) {
			menu.setCurrentChild(menu.getChild(0));
			if (b_ListOfFiles) initBook();
			else book = new Vector(100, 10);
			ABDLoaded = true;
		}
		shortW = Context.shortWriting;
		Context.shortWriting = false;
	}

	public void mBaseConfig() {
		// mBase.ini holds the folder on its first non-blank line and the default database name,
		// dot included, on its second. If it cannot be read, readingIniFile returns five strings
		// dummy, so both folder and name become dummy. The labels of the default database are then
		// read from its .ini file.
		mBaseArray = readingIniFile(addrBookPath + "mBase.ini");
		addrBookPath = mBaseArray[0];
		abdName = mBaseArray[1];
		absAbdName = addrBookPath + abdName + "abd";
		absAbdIni = addrBookPath + abdName + "ini";
		s_DefaultAbdName = abdName;
		abdArray = readingIniFile(absAbdIni);
	}

	public String[] readingIniFile(String path) {
		// Returns the trimmed non-blank lines of a file; at most 64 fit the buffer, and a longer
		// file takes the failure path. On failure it returns five strings dummy and sets
		// b_IniFileError and b_Delete, which callers check right after. b_IniFileError is not
		// cleared here, so callers reset it.
		String[] temporaryArray = new String[64];
		String inputLine;

		try {
			BufferedReader readIniFile = new BufferedReader(new FileReader(path));

			i = 0;
			while ((inputLine = readIniFile.readLine()) != null) {
				if (inputLine.trim().length() > 0) {
					temporaryArray[i] = inputLine.trim();
					i++;
				}
			}
			readIniFile.close();
			// The field i now holds the number of lines read, and the loop below uses this.i as
			// its bound because its own i shadows the field.
			readingIniFile = new String[i];
			for (int i = 0; i < this.i; i++) {
				readingIniFile[i] = temporaryArray[i];
			}
		} catch (Exception e) {
			try {
				if (b_ListOfFiles) Context.getTTSEngine().sayComplete("Nem sikerült megnyitni a " + path + "állományt!");
			} catch (Exception ignored) {
			}
			readingIniFile = new String[5];
			i = 0;
			while (i < 5) {
				readingIniFile[i] = "dummy";
				i++;
			}
			b_IniFileError = true;
			b_Delete = true; // mintha törölték volna az adatbázist
		}
		return readingIniFile;
	}

	public void writingIniFile(String path, String values[]) {
	}

	/** help */
	public void help() {
		// Reads adatbaziskezeloo.txt from the database folder into a read-only text item added to
		// the main menu. On failure the item shows an error text with the exception instead.
		StringBuffer dbuffer = new StringBuffer();
		String tmp;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(addrBookPath + "adatbaziskezeloo.txt"));
			while ((tmp = reader.readLine()) != null) {
				dbuffer.append(tmp + "\n");
			}

			// Drops the newline appended after the last line.
			dbuffer.setLength(dbuffer.length() - 1);
			reader.close();
		} catch (Exception e) {
			dbuffer = new StringBuffer();
			dbuffer.append("Nem sikerült betőlteni a használati utasítást!" + e.toString());
		}
		usageDescription = new BTextField("USAGE_DESCRIPTION", "Leiirás.", dbuffer.toString(), context);
		usageDescription.setEditable(false);
		usageDescription.enablePosition(true);
		usageDescription.addMenuListener(this);
		menu.addNode(usageDescription);
	}

	/** Adatbázisok listája menü pont. */
	public void listOfFiles() {
		// Lists the folder's files whose trimmed name ends in .abd in any letter case, and strips
		// abd from each so that the names keep their dot. If there are none, the list is not added
		// to the menu and b_ListOfFiles is false, which firstOpen and readingIniFile check.
		fileLista = new File(addrBookPath);
		listOfFiles = new BList("LIST_OF_FILES", "Adatbázis kiválasztása.", fileLista.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.trim().toUpperCase().endsWith(".ABD");
			}
		}));
		if (listOfFiles.hasChildren()) {
			maxArrayIndex = listOfFiles.getChildCount();
			String file;
			for (i = 0; i < maxArrayIndex; i++) {
				file = listOfFiles.getItem(i).trim();
				// Cuts only the three letters of the extension and keeps the dot. For example,
				// "telefon.abd" becomes "telefon.". That is why paths elsewhere are built as
				// folder + name + "abd" or "ini", and why existFile is called with name + ".".
				file = file.substring(0, file.length() - 3);
				listOfFiles.replaceItem(file, i);
			}
			listOfFiles.addMenuListener(this);
			menu.addNode(listOfFiles);
			listOfFiles.setSelectionIndex(0);
			b_ListOfFiles = true;
		} else {
			context("Üres a megadott adatbázismappa!");
			b_ListOfFiles = false;
		}
	}

	/** Statisztika. */
	public void statisticsByField() {
		// The four operation items are created once and added under every field item, so they are
		// shared; the chosen field is known only through selectedField. Each field item's id is
		// its index.
		sumStatisticsEntries = new MenuItem("SUM_STATISTICS_ENTRIES", "Összegzés.", "", "");
		sumStatisticsEntries.addMenuListener(this);
		averageStatisticsEntries = new MenuItem("AVERAGE_STATISTICS_ENTRIES", "Számtani átlag.", "", "");
		averageStatisticsEntries.addMenuListener(this);
		minStatisticsEntries = new MenuItem("MIN_STATISTICS_ENTRIES", "Legkisebb érték.", "", "");
		minStatisticsEntries.addMenuListener(this);
		maxStatisticsEntries = new MenuItem("MAX_STATISTICS_ENTRIES", "Legnagyobb érték.", "", "");
		maxStatisticsEntries.addMenuListener(this);
		statisticsByField = new MenuItem[abdArray.length];
		for (int i = 0; i < abdArray.length; i++) {
			statisticsByField[i] = new MenuItem(String.valueOf(i), abdArray[i] + ".", "", "");
			statisticsByField[i].addMenuListener(this);
			statisticsEntries.addNode(statisticsByField[i]);
			statisticsByField[i].addNode(sumStatisticsEntries);
			statisticsByField[i].addNode(averageStatisticsEntries);
			statisticsByField[i].addNode(minStatisticsEntries);
			statisticsByField[i].addNode(maxStatisticsEntries);
		}
	}

	/** Keresés. */
	public void searchByField() {
		// One search field per label, each with its index as id, in label order; the search branch
		// relies on that order.
		searchByField = new BTextField[abdArray.length];
		for (int i = 0; i < abdArray.length; i++) {
			searchByField[i] = new BTextField(String.valueOf(i), abdArray[i] + " szerinti keresés.", "", "nev_keresese", context);
			searchByField[i].addMenuListener(this);
			findEntryMenu.addNode(searchByField[i]);
		}
	}

	/** A context nem, a contextThread megszakításkor visszaállítja a szál megszakítási jelzőjét. */
	public void context(String context) {
		try {
			Context.getTTSEngine().sayComplete(context, true);
		} catch (InterruptedException e) {
		}
	}

	public void contextThread(String context) {
		try {
			Context.getTTSEngine().sayComplete(context, true);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Starts speech without waiting for it to end and ignores any failure; used for the statistics
	 * results.
	 */
	public void contextSay(String context) {
		try {
			Context.getTTSEngine().say(context);
		} catch (Exception e) {
		}
	}

	/** Itt indul az "új adatbázis".ini létrehozása. */
	public void writeIniFile(String writePath) {
		// Writes the five labels typed for a new database, one per line, the format readingIniFile
		// reads back. bWriteIniFileError is reset first so that it reports this call only.
		bWriteIniFileError = false;
		try {
			BufferedWriter iniFile = new BufferedWriter(new FileWriter(writePath));
			iniFile.write(generalField0.getText() + "\n");
			iniFile.write(generalField1.getText() + "\n");
			iniFile.write(generalField2.getText() + "\n");
			iniFile.write(generalField3.getText() + "\n");
			iniFile.write(generalField4.getText() + "\n");
			iniFile.close();
		} catch (IOException e) {
			context("Hiba az állománnyal: " + e.getMessage());
			bWriteIniFileError = true;
		}
	}

	/** Az adatbázismappát és az alapértelmezett adatbázis nevét írja az mBase.ini-be. */
	public void writemBaseIni(String writePath) {
		// Writes the two lines mBaseConfig reads: the folder, then abdName. A write error is only
		// spoken.
		try {
			BufferedWriter iniFile = new BufferedWriter(new FileWriter(writePath));
			iniFile.write(addrBookPath + "\n");
			iniFile.write(abdName + "\n");
			iniFile.close();
		} catch (IOException e) {
			context("Hiba az állománnyal: " + e.getMessage());
		}
	}

	/** Statisztika. */
	public double sumStatisticsEntries(int column) {
		// Parses the chosen column of every entry after turning commas into points, so 2,5 counts
		// as 2.5. Entries that fail to parse go into a list shown through createBList and set
		// b_Statistics, and iRecordCounter counts the rest. The sum is rounded to four places.
		Vector resultVector = new Vector(10, 5);
		int bookSize = book.size();
		AddrBookEntry ABEntry = null;
		double summa = 0;
		iRecordCounter = 0;
		for (int i = 0; i < bookSize; i++) {
			try {
				ABEntry = (AddrBookEntry) book.elementAt(i);
				if (column == 0) fieldText = ABEntry.getName();
				else if (column == 1) fieldText = ABEntry.getLinePhone();
				else if (column == 2) fieldText = ABEntry.getMobilePhone();
				else if (column == 3) fieldText = ABEntry.getMailAddr();
				else if (column == 4) fieldText = ABEntry.getEMailAddr();
				summa = summa + Double.parseDouble(commaToPoint(fieldText));
				iRecordCounter++;
			} catch (NumberFormatException e) {
				resultVector.addElement(ABEntry);
				b_Statistics = true;
			}
		}
		if (b_Statistics) {
			createBList(resultVector);
		}
		return rounding(summa, 4);
	}

	/** Statisztika. */
	public double minStatisticsEntries(int column) {
		Vector resultVector = new Vector(10, 5);
		int bookSize = book.size();
		AddrBookEntry ABEntry = null;
		double min = 0;
		iRecordCounter = 0;
		for (int i = 0; i < bookSize; i++) {
			try {
				ABEntry = (AddrBookEntry) book.elementAt(i);
				if (column == 0) fieldText = ABEntry.getName();
				else if (column == 1) fieldText = ABEntry.getLinePhone();
				else if (column == 2) fieldText = ABEntry.getMobilePhone();
				else if (column == 3) fieldText = ABEntry.getMailAddr();
				else if (column == 4) fieldText = ABEntry.getEMailAddr();
				// Entry 0 seeds min, and later parsed values replace it when smaller; with values
				// 7, 3 and 9 the result is 3.
				if (i == 0) min = Double.parseDouble(commaToPoint(fieldText));
				else {
					if (min > Double.parseDouble(commaToPoint(fieldText))) min = Double.parseDouble(commaToPoint(fieldText));
				}
				iRecordCounter++;
			} catch (NumberFormatException e) {
				resultVector.addElement(ABEntry);
				b_Statistics = true;
			}
		}
		if (b_Statistics) {
			createBList(resultVector);
		}
		return min;
	}

	/** Statisztika. */
	public double maxStatisticsEntries(int column) {
		Vector resultVector = new Vector(10, 5);
		int bookSize = book.size();
		AddrBookEntry ABEntry = null;
		double max = 0;
		iRecordCounter = 0;
		for (int i = 0; i < bookSize; i++) {
			try {
				ABEntry = (AddrBookEntry) book.elementAt(i);
				if (column == 0) fieldText = ABEntry.getName();
				else if (column == 1) fieldText = ABEntry.getLinePhone();
				else if (column == 2) fieldText = ABEntry.getMobilePhone();
				else if (column == 3) fieldText = ABEntry.getMailAddr();
				else if (column == 4) fieldText = ABEntry.getEMailAddr();
				// Entry 0 seeds max, and later parsed values replace it when larger; with values
				// 7, 3 and 9 the result is 9.
				if (i == 0) max = Double.parseDouble(commaToPoint(fieldText));
				else {
					if (max < Double.parseDouble(commaToPoint(fieldText))) max = Double.parseDouble(commaToPoint(fieldText));
				}
				iRecordCounter++;
			} catch (NumberFormatException e) {
				resultVector.addElement(ABEntry);
				b_Statistics = true;
			}
		}
		if (b_Statistics) {
			createBList(resultVector);
		}
		return max;
	}

	/**
	 * Replaces every point with a comma for speech, so 6.25 becomes 6,25.
	 */
	private String pointToComma(String string) {
		String pointToComma = "";
		String part = "";
		int pos_f = string.length();

		for (int i = 0; i < pos_f; i++) {
			part = string.substring(i, i + 1);
			if (part.equals(".")) pointToComma = pointToComma + ",";
			else pointToComma = pointToComma + string.substring(i, i + 1);
		}
		return pointToComma;
	}

	/**
	 * The reverse, so that Double.parseDouble accepts decimal commas: 2,5 becomes 2.5. A value
	 * with both marks, such as 1.000,5, becomes 1.000.5 and fails to parse.
	 */
	private String commaToPoint(String string) {
		String commaToPoint = "";
		String part = "";
		int pos_f = string.length();
		for (int i = 0; i < pos_f; i++) {
			part = string.substring(i, i + 1);
			if (part.equals(",")) commaToPoint = commaToPoint + ".";
			else commaToPoint = commaToPoint + string.substring(i, i + 1);
		}
		return commaToPoint;
	}

	/** Adott precíziós kerekítés. */
	public static double rounding(double d, int precision) {
		// Scales by ten to the power of precision, rounds with Math.rint and scales back:
		// rounding(2.34567, 4) gives 23456.7, then 23457, then 2.3457. rint rounds exact halves to
		// the even neighbour, so rounding(2.5, 0) is 2.0.
		if (precision == 0) return Math.rint(d);
		double power = Math.pow(10, precision);
		return Math.rint(d * power) / power;
	}

	/** Üres mezők ellenőrzése. */
	public boolean generalField() {
		// Returns true when any of the five labels or the name is blank after trimming, and speaks
		// one message covering every blank one. The first blank field starts the message and each
		// later one is appended.
		b_Error = false;
		sMessage = "";
		if (generalField0.getText().trim().length() == 0) {
			sMessage = "Az első mező megnevezése hiányzik!";
			b_Error = true;
		}
		if (generalField1.getText().trim().length() == 0) {
			if (b_Error) sMessage = sMessage + "és a második mező megnevezése is hiányzik!";
			else {
				sMessage = "A második mező megnevezése hiányzik!";
				b_Error = true;
			}
		}
		if (generalField2.getText().trim().length() == 0) {
			if (b_Error) sMessage = sMessage + "és a harmadik mező megnevezése is hiányzik!";
			else {
				sMessage = "A harmadik mező megnevezése hiányzik!";
				b_Error = true;
			}
		}
		if (generalField3.getText().trim().length() == 0) {
			if (b_Error) sMessage = sMessage + "És a negyedik mező megnevezése is hiányzik!";
			else {
				sMessage = "A negyedik mező megnevezése hiányzik!";
				b_Error = true;
			}
		}
		if (generalField4.getText().trim().length() == 0) {
			if (b_Error) sMessage = sMessage + "És az ötödik mező megnevezése is hiányzik!";
			else {
				sMessage = "Az ötödik mező megnevezése hiányzik!";
				b_Error = true;
			}
		}
		if (generalFileName.getText().trim().length() == 0) {
			if (b_Error) sMessage = sMessage + "Az új adatbázis megnevezése is hiányzik.";
			else {
				sMessage = "Az új adatbázis megnevezése hiányzik.";
				b_Error = true;
			}
		}
		if (b_Error) context(sMessage);
		return b_Error;
	}

	/**
	 * Case-insensitive, trimmed comparison against every list item. Callers pass the name with a
	 * trailing dot to match the form of the list items.
	 */
	public boolean existFile(String compareName) {
		b_ExistFile = false;
		maxArrayIndex = listOfFiles.getChildCount();
		for (i = 0; i < maxArrayIndex; i++) {
			if (compareName.trim().toUpperCase().equals(listOfFiles.getItem(i).trim().toUpperCase())) b_ExistFile = true;
		}
		return b_ExistFile;
	}
}
