package io;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * File input and output.
 */
public class IO {

	/**
	 * True where the file does not exist yet; otherwise asks over parent whether to overwrite it.
	 */
	public static boolean confirmOverwrite(Component parent, File file) {
		if (!file.exists()) {
			return true;
		}
		return JOptionPane.showConfirmDialog(parent, "The file " + file.getPath() + " exists. Overwrite it?",
				"Overwrite file", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
