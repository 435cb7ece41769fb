package most;

import java.io.IOException;

import org.test.plugins.mBase.adatbaziskezeloo;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

/**
 * Example that plays the host program: it opens the plug-in on the storage card given as argument
 * and delivers the user's selections from standard input until the input ends or the plug-in
 * closes.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		Context.storageCardPath = args.length > 0 ? args[0] : ".";
		adatbaziskezeloo plugin = new adatbaziskezeloo(new BFrame());
		plugin.open();
		System.out.println("Szám: kiválasztás; szám és szöveg: beírás és Enter; <: vissza.");
		while (plugin.getFocus() != null) {
			MenuNode node = plugin.getFocus();
			System.out.println("[" + node.getDescription() + "]");
			for (int i = 0; i < node.getChildCount(); i++) {
				MenuNode child = node.getChild(i);
				String text = child instanceof BTextField ? " [" + ((BTextField) child).getText() + "]" : "";
				System.out.println((i + 1) + ". " + child.getDescription() + text);
			}
			String line = BFrame.input.readLine();
			if (line == null) break;
			String[] words = line.split(" ", 2);
			if (words[0].equals("<")) plugin.navigationEventOccured(new NavigationEvent(plugin, 12));
			else try {
				int i = Integer.parseInt(words[0]) - 1;
				if (words.length > 1) plugin.type(i, words[1]);
				else plugin.select(i);
			} catch (NumberFormatException e) {
				System.out.println("?");
			}
		}
	}
}
